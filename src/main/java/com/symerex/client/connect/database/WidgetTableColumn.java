package com.symerex.client.connect.database;

/**
 * Helper for database schema creation. Implemented by {@link com.symerex.client.connect.database.WidgetDataTableColumn}
 * and {@link SettingsTableColumn}
 */
public interface WidgetTableColumn {
    /**
     * SQL type text used for this column when the schema is created.
     */
    String getConstraint();
}
