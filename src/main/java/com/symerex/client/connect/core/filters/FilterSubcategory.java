/*
 * Holds a subcategory id, an optional display name and a link to its parent category. The link is
 * set only through setCategory. FilterSettings and the adapter read the category through
 * getCategory, so the link must be set before a subcategory is selected or shown.
 */
package com.symerex.client.connect.core.filters;

/**
 * Filterable subcategory, like a particular genre or content type.
 */

public class FilterSubcategory {
    public FilterSubcategory(String id, String name) {
        this.id = id;
        this.name = name;
    }
    public FilterSubcategory(String id) {
        this.id = id;
    }

    private String id;
    private String name;
    private String search_value;
    private FilterCategory mParentCategory;

    public String getSearchValue() {
        return search_value;
    }

    public void setCategory(FilterCategory cat) { mParentCategory = cat; }

    public String getId() { return id; }

    public void setDisplayName(String aName) { name = aName; }
    public String getDisplayName() { return name; }

    public FilterCategory getCategory() { return mParentCategory; }
}
