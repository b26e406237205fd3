/*
 * Describes one filter category: an id, a display name, a Type tag and an ordered list of
 * FilterSubcategory children that callers append to. FilterSettings keys selections by the Type,
 * so categories sharing a Type share one selection set. addSubcategory does not link the child
 * back; setCategory on the child is a separate call.
 */
package com.symerex.client.connect.core.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * Category that can be used to filter results.
 * Non-mutually exclusive subcategories are represented by
 * filter categories contains filter subcategories.
 */
public class FilterCategory {
    public enum Type {
        FILTER_CAT_CONTENT("filter_cat_content"),
        FILTER_CAT_AVAILABLE_ON("filter_cat_available_on"),
        FILTER_CAT_TV_GENRE("filter_cat_tv_genre"),
        FILTER_CAT_MUSIC_GENRE("filter_cat_music_genre"),
        FILTER_CAT_PARENTAL("filter_cat_parental");

        private final String mValue;

        Type(String value) {
            mValue = value;
        }

        public final String getValue() {
            return mValue;
        }

        /**
         * Overloads rather than overrides Object.equals, comparing the stored value with a raw
         * string; a null argument gives false.
         */
        public final boolean equals(String obj) {
            return mValue.equals(obj);
        }
    }

    private String id;
    private String name;
    private String search_key;
    public ArrayList<FilterSubcategory> subcategories;
    private Type mType;

    public FilterCategory(String id) {
        this.id = id;
        this.subcategories = new ArrayList<FilterSubcategory>();
    }

    public void addSubcategory(FilterSubcategory f) {
        this.subcategories.add(f);
    }

    /**
     * Returns the live list, which the adapter indexes by row position.
     */
    public List<FilterSubcategory> getSubcategories() {
        return subcategories;
    }

    public String getSearchKey() {
        return search_key;
    }

    public void setType(Type aType) { mType = aType; }

    public Type getType() {
        return mType;
    }

    public String getId() { return id; }

    public void setDisplayName(String aName) { name = aName; }
    public String getDisplayName() { return name; }
}
