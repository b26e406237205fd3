/*
 * Lists the two response table columns, each carrying its SQL name and type text, and
 * nameOfAllColumns returns response_type followed by expiration_time.
 */
package com.symerex.client.vending.db;

/**
 * Enumerates the columns that the response table has.
 */
enum ResponseTableColumn implements TableColumn {
    /**
     * response_type is the primary key, so each response type has one row paired with its numeric
     * expiration_time.
     */
    RESPONSE_TYPE("response_type", "string primary key"),
    EXPIRATION_TIME("expiration_time", "numeric");

    private ResponseTableColumn(String name, String constraint) {
        mName = name;
        mSqlConstraint = constraint;
    }

    private ResponseTableColumn(String name) {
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
        ResponseTableColumn[] cols = ResponseTableColumn.values();
        String[] result = new String[cols.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = cols[i].toString();
        }
        return result;
    }

    private String mName;

    private String mSqlConstraint;

}
