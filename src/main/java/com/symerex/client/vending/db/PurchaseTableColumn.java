/*
 * Lists the purchase table's columns under the DatabaseUtil.TableColumn contract. Each constant
 * gives its SQL column name and type text, and nameOfAllColumns returns the names in declaration
 * order.
 */
package com.symerex.client.vending.db;

import com.symerex.client.util.DatabaseUtil;

/**
 * Enumerates the columns that the purchase table has.
 */
enum PurchaseTableColumn implements DatabaseUtil.TableColumn {
    ID("id"),
    TYPE("type"),
    /**
     * The primary key is offer_id, not id, so the table holds one row per offer.
     */
    OFFER_ID("offer_id","text primary key"),
    OFFER_TYPE("offer_type"),
    CREATED_TIME("created_time", "numeric"),
    REMAINING_DURATION("remaining_duration", "numeric"),
    STATUS("status"),
    HAS_TRIAL("has_trial", "integer"),
    SHORT_DESCRIPTION("short_description"),
    TRIAL_REMAINING_DURATION("trial_remaining_duration", "numeric"),
    TRIAL_START_TIME("trial_start_time", "numeric"),
    TRIAL_END_TIME("trial_end_time", "numeric"),
    SKU_IDS("sku_ids", "text");
       
    private PurchaseTableColumn(String name, String constraint) {
        mName = name;
        mSqlConstraint = constraint;
    }

    /**
     * Columns declared with only a name, such as id, type or status, get the type text "text" by
     * default.
     */
    private PurchaseTableColumn(String name) {
        mName = name;
        mSqlConstraint = "text";
    }

    @Override
    public final String toString() {
        return mName;
    }

    @Override
    public final String getConstraint() {
        return mSqlConstraint;
    }

    public static String[] nameOfAllColumns() {
        PurchaseTableColumn[] cols = PurchaseTableColumn.values();
        String[] result = new String[cols.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = cols[i].toString();
        }
        return result;
    }

    private String mName;
    
    private String mSqlConstraint;

}
