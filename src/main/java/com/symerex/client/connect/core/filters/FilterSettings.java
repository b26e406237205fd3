/*
 * Maps each category Type to the set of selected subcategory ids. The map given to the constructor
 * is kept as is, so the caller's map changes with every select, clear and deselect; getCopy is the
 * way to get an independent snapshot. Each subcategory is filed under its parent category's Type,
 * so getCategory must return a category. Deselecting can leave an empty set behind, which is why
 * the queries test for non-empty sets rather than key presence.
 */
package com.symerex.client.connect.core.filters;

import java.util.HashMap;
import java.util.HashSet;

/**
 * FilterSettings holds the selected filter subcategory ids per filter category type.
 */
public class FilterSettings {

    HashMap<FilterCategory.Type, HashSet<String>> mSelectedFilters;

    public FilterSettings(HashMap<FilterCategory.Type, HashSet<String>> selectedFilter) {
        mSelectedFilters = selectedFilter;
    }

    public HashMap<FilterCategory.Type, HashSet<String>> getSelectedFilterMap() { return mSelectedFilters; }

    public void selectFilterSubcategory(FilterSubcategory filter) {
        FilterCategory.Type type = filter.getCategory().getType();

        // Only selected a valid filter
        if(!FilterType.ALL.getValue().equals(filter.getId())) {
            if (mSelectedFilters.containsKey(type)) {
                mSelectedFilters.get(type).add(filter.getId());
            } else {
                HashSet<String> selectedFilterValue = new HashSet<String>();
                selectedFilterValue.add(filter.getId());
                mSelectedFilters.put(type, selectedFilterValue);
            }
        }
    }

    /**
     * Removes the id but keeps the set, even when it becomes empty.
     */
    public void deselectFilterSubcategory(FilterSubcategory filter) {
        FilterCategory.Type categoryType = filter.getCategory().getType();
        if(mSelectedFilters.containsKey(categoryType)) {
            HashSet<String> filterKeyPairs = mSelectedFilters.get(categoryType);
            filterKeyPairs.remove(filter.getId());
        }
    }

    public boolean isSelected(FilterSubcategory filter) {
        HashSet<String> set = mSelectedFilters.get(filter.getCategory().getType());
        return set != null && set.contains(filter.getId());
    }

    public boolean isCategorySelected(FilterCategory filter) {
        HashSet<String> set = mSelectedFilters.get(filter.getType());
        return set != null && !set.isEmpty();
    }

    /**
     * Removes the Type's entry entirely, unlike deselecting each id.
     */
    public void clearCategory(FilterCategory filter) {
        mSelectedFilters.remove(filter.getType());
    }

    /**
     * Each set is copied so edits to the copy do not touch this instance.
     */
    public FilterSettings getCopy() {
        HashMap<FilterCategory.Type, HashSet<String>> clone = new HashMap<FilterCategory.Type, HashSet<String>>();
        for(FilterCategory.Type key : mSelectedFilters.keySet()) {
            HashSet<String> subset = new HashSet<String>(mSelectedFilters.get(key));
            clone.put(key, subset);
        }
        return new FilterSettings(clone);
    }

    /**
     * Overloads rather than overrides equals. An empty set is not the same as a missing key:
     * {CONTENT: []} against {} gives 1 versus 0 keys, so false.
     */
    public boolean equals(FilterSettings filtersettings) {

        // The size of keySet must be same
        HashMap<FilterCategory.Type, HashSet<String>> filterSettingsMap = filtersettings.getSelectedFilterMap();
        if(filterSettingsMap.keySet().size() == mSelectedFilters.keySet().size()) {

            for(FilterCategory.Type currentCategoryType : filterSettingsMap.keySet()) {

                // FilterCategory.Type must be same
                if(mSelectedFilters.containsKey(currentCategoryType)) {

                    // The size of subCategoryList must be same
                    HashSet<String> subCategoryList = filterSettingsMap.get(currentCategoryType);
                    HashSet<String> currentSubCategoryList = mSelectedFilters.get(currentCategoryType);
                    if (subCategoryList.size() != currentSubCategoryList.size()) return false;

                    // The currentSubCategoryList must contain subCategoryList
                    for (String subCategory : mSelectedFilters.get(currentCategoryType)) {
                        if (!subCategoryList.contains(subCategory)) return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Category grouping is lost; an id present under two Types appears once.
     */
    public HashSet<String> toFlattenedFilterSet() {
        HashSet<String> set = new HashSet<String>();
        for(HashSet<String> subset : mSelectedFilters.values()) {
            set.addAll(subset);
        }
        return set;
    }

    /**
     * Checks for selected filters
     * @return true if there are any filters selected
     */
    public boolean hasSelectedFilters() {
        for(HashSet<String> subset : mSelectedFilters.values()) {
            if (subset != null && subset.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears all filters
     */
    public void clearAll() {
        // Clears the shared map passed to the constructor.
        mSelectedFilters.clear();
    }


}
