/*
 * Columns of the widget settings table, one row per tile category, each pairing a SQL column name
 * with its type and constraint.
 */
package com.symerex.client.connect.database;

/**
 * Constants for Data in Widget Settings table<br/>
 *
 */
public enum SettingsTableColumn implements WidgetTableColumn {

    /**
     * Primary key, so a second insert for the same category with CONFLICT_IGNORE leaves the
     * existing row unchanged.
     */
    TYPE("category_type", "text primary key"),
    REQUIRED_COUNT("required_count", "int"),
    CURRENT_INDEX("current_index", "int"),
    EXPIRATION_TIME("expiration_time", "long"),
    DATA_SIZE("available_data_size", "int");

    private String mName;
    private String mSqlConstraint;

    SettingsTableColumn(String name, String sqlConstraint) {
        mName = name;
        mSqlConstraint = sqlConstraint;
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
     * Returns the column names in declaration order.
     */
    public static String[] nameOfAllColumns() {
        SettingsTableColumn[] cols = SettingsTableColumn.values();
        String[] allColumns = new String[cols.length];

        for (int i = 0; i < cols.length; i++) {
            allColumns[i] = cols[i].toString();
        }

        return allColumns;
    }
}
