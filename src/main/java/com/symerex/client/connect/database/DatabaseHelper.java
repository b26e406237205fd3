/*
 * Creates the widget SQLite database with a settings table and a data table whose columns come
 * from column enums; a version change drops both tables and rebuilds them empty.
 */
package com.symerex.client.connect.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_WIDGET_SETTINGS = "WidgetSettings";
    public static final String TABLE_WIDGET_DATA = "WidgetData";

    public static final String DATABASE_NAME = "symerex_widget.db";

    public DatabaseHelper(Context context) {
        // Schema version is 1; raising it runs onUpgrade, which discards every stored row.
        super(context.getApplicationContext(), DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL(getCreateTableSQL(TABLE_WIDGET_SETTINGS, SettingsTableColumn.values()));
        database.execSQL(getCreateTableSQL(TABLE_WIDGET_DATA, WidgetDataTableColumn.values()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Drop all old tables
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_WIDGET_SETTINGS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_WIDGET_DATA);

        // create new ones
        onCreate(database);
    }

    /**
     * Joins each column's name, from its toString, with its constraint, comma separated in array
     * order, e.g. "create table WidgetSettings (category_type text primary key, required_count
     * int, ...)".
     */
    private String getCreateTableSQL(String tableName, WidgetTableColumn[] columns) {

        StringBuilder createTableQuery = new StringBuilder();
        createTableQuery.append("create table ").append(tableName);
        createTableQuery.append(" (");

        for (int i = 0; i < columns.length; i++) {
            WidgetTableColumn column = columns[i];
            createTableQuery.append(column.toString()).append(" ").append(column.getConstraint());

            if (i < columns.length - 1) {
                createTableQuery.append(", ");
            }
        }

        createTableQuery.append(")");

        return createTableQuery.toString();
    }
}
