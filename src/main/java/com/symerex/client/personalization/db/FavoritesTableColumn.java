/*
 * Defines the favorites table's columns, each with its SQL name and type constraint; declaration
 * order sets both the CREATE TABLE column order and the query projection order.
 */
package com.symerex.client.personalization.db;

public enum FavoritesTableColumn implements TableColumn {

    ID("id", DBHelper.TEXT_CONSTRAINT),
    TYPE("type", DBHelper.TEXT_CONSTRAINT),
    /**
     * ref_id alone is the primary key, which allows one row per ref id across all profiles.
     */
    REF_ID("ref_id", DBHelper.TEXT_PRIMARY_KEY_CONSTRAINT),
    REF_TYPE("ref_type", DBHelper.TEXT_CONSTRAINT),
    CREATED_TIME("created_time", DBHelper.NUMERIC_CONSTRAINT),
    PROFILE_ID("profile_id", DBHelper.TEXT_CONSTRAINT);


    private String mName;
    private String mSqlConstraint;

    private FavoritesTableColumn(String name, String sqlConstraint) {
        mName = name;
        mSqlConstraint = sqlConstraint;
    }

    @Override
    public final String getConstraint() {
        return mSqlConstraint;
    }

    @Override
    public final String toString() {
        return mName;
    }

    /**
     * Builds a new array of column names in declaration order, used as a query projection.
     */
    public static String[] nameOfAllColumns() {
        FavoritesTableColumn[] columns = FavoritesTableColumn.values();
        String[] nameArray = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            nameArray[i] = columns[i].toString();
        }
        return nameArray;
    }
}
