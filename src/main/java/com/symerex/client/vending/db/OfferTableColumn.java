/*
 * Lists the offer table's columns, with each constant holding its SQL column name and the type or
 * constraint text for that column. toString yields the column name, so a constant can be used
 * directly where a name is needed, and getConstraint supplies the type text. nameOfAllColumns
 * turns the whole list into an array of names in declaration order.
 */
package com.symerex.client.vending.db;

/**
 * Enumerates the columns that the offer table has.
 */
enum OfferTableColumn implements TableColumn {
    /**
     * offer_id is the only primary key, so the table keeps one row per offer.
     */
    OFFER_ID("offer_id", "text primary key"),
    VID("vid", "text"),
    OFFER_TYPE("offer_type", "text"),
    PURCHASE_TYPE("purchase_type", "text"),
    NAME("name", "text"),
    DESCRIPTION("description", "text"),
    SHORT_DESCRIPTION("short_description", "text"),
    TERMS_AND_CONDITION("terms_and_condition", "text"),
    AVAILABILITY_START_DATE("availability_start_date", "text"),
    AVAILABILITY_END_DATE("availability_end_date", "text"),
    BILLING_TYPE("billing_type", "text"),
    PRICE("price", "text"),
    CURRENCY_CODE("currency_code", "text"),
    BILLING_PERIOD("billing_period", "text"),
    BILLING_CYCLE("billing_cycle", "INTEGER"),
    BILLING_DESCRIPTION("billing_description", "text"),
    TRIAL_TYPE("trial_type", "text"),
    TRIAL_BILLING_PERIOD("trial_billing_period", "text"),
    TRIAL_BILLING_CYCLE("trial_billing_cycle", "INTEGER"),
    TRIAL_DESCRIPTION("trial_description", "text"),
    TRIAL_PRICE("trial_price", "text"),
    TRIAL_CURRENCY_CODE("trial_currency_code","text"),
    VIEWING_WINDOW("viewing_window", "text"),
    ACTIVATION_WINDOW("activation_window", "text"),
    IN_APP_BILLING("in_app_billing", "text"),
    POINT_OF_SALE_BILLING("point_of_sale_billing", "text"),
    EXTERNAL_PRODUCT_ID("external_product_id", "text"),
    EXTERNAL_CAMPAIGN_ID("external_campaign_id", "text"),
    QUALITY("quality", "text"),
    SKU("sku", "text"),
    RIGHTS_DESTINATION("rights_destination", "text"),
    THIRDPARTY_CATALOG_ID("thirdparty_catalog_id", "text"),
    THIRDPARTY_CATALOG_NAME("thirdparty_catalog_name", "text"),
    THUMBNAIL_ID("thumbnail_id", "text"),
    THUMBNAIL_FORMATS("thumbnail_formats", "text"),
    DISPLAY_POSITION("display_position", "numeric"),
    /**
     * The column name used in SQL is extended_properties_list and does not follow the constant's
     * own name.
     */
    EXTERNAL_PROPERTIES_LIST("extended_properties_list", "text");

    private OfferTableColumn(String name, String constraint) {
        mName = name;
        mSqlConstraint = constraint;
    }

    @Override
    public final String toString() {
        return mName;
    }

    @Override
    public final String getConstraint() {
        return mSqlConstraint;
    }

    /**
     * Builds a new array on each call by mapping values() through toString, so its length equals
     * the number of constants, index 0 is offer_id and the last entry is extended_properties_list.
     */
    public static String[] nameOfAllColumns() {
        OfferTableColumn[] cols = OfferTableColumn.values();
        String[] result = new String[cols.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = cols[i].toString();
        }
        return result;
    }

    /**
     * Set once by the constructor and never reassigned afterwards.
     */
    private String mName;

    private String mSqlConstraint;
}
