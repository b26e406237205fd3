package com.symerex.client.connect.core.filters;

/**
 * Enum contains filter IDs used in the system.
 * To modify filter id , update values in the following enums to point to the new id.
 */
public enum FilterType {
    /**
     * The values are matched against subcategory ids, e.g. ALL's value marks the "All" row in the
     * filter adapter and settings.
     */
    MY_PACKS("filter_my_packs"), FREE("filter_free"), PREMIUM("filter_premium"), DRM_TABLET("filter_tablet"), ALL("filter_all"),
    RATING_KIDS("filter_rating_kids"),RATING_FAMILY("filter_rating_family"), RATING_TEENS("filter_rating_teens"), RATING_ADULT("filter_rating_adult"), RATING_NO_RATING("filter_rating_no_rating");

    private final String mValue;

    FilterType(String value) {
        mValue = value;
    }

    public final String getValue() {
        return mValue;
    }

    /**
     * Overloads rather than overrides Object.equals and only compares this constant's value with
     * the given string.
     */
    public final boolean equals(String obj) {
        return mValue.equals(obj);
    }
}
