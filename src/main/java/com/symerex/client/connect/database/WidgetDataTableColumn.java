/*
 * Names the columns of the widget data table with their SQL types; toString yields the column
 * name, which the cache uses as ContentValues keys and in selections.
 */
package com.symerex.client.connect.database;

public enum WidgetDataTableColumn implements WidgetTableColumn {

    TYPE("type", "text"),
    INDEX("tile_order", "int"),
    DATA("data", "text");

    private String mName;
    private String mSqlConstraint;

    WidgetDataTableColumn(String value, String constraint) {
        mName = value;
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
     * Returns the column names in declaration order: type, tile_order, data.
     */
    public static String[] nameOfAllColumns() {
        WidgetDataTableColumn[] cols = values();
        String[] result = new String[cols.length];
        for (int i = 0; i < cols.length; i++) {
            result[i] = cols[i].toString();
        }
        return result;
    }
}
