/*
 * Owns the single SQLite database that holds recents, search keywords and favorites, and builds
 * each table from the values of its column enum, taking each column's name from toString and its
 * constraint from getConstraint. The first writable open runs onCreate. Any change in
 * DATABASE_VERSION makes the next open run onUpgrade, which drops all three tables and recreates
 * them empty.
 */
package com.symerex.client.personalization.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process; the context
     * passed on later calls is not used.
     */
    private static DBHelper sInstance = null;

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file, so raising it
     * makes the next open call onUpgrade and wipes all stored rows.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "symerex_personal.db";

    private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";

    public static final String TEXT_CONSTRAINT = "text";
    public static final String NUMERIC_CONSTRAINT = "Numeric";
    public static final String TEXT_PRIMARY_KEY_CONSTRAINT = "text primary key";

    public static final String TABLE_RECENTS = "recents";
    public static final String TABLE_SEARCH_KEYWORD = "search_keywords";
    public static final String TABLE_FAVORITES = "favorites";

    public static DBHelper getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DBHelper(ctx);
        }

        return sInstance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateTableSQL(TABLE_RECENTS, RecentsTableColumn.values()));
        db.execSQL(getCreateTableSQL(TABLE_SEARCH_KEYWORD, SearchRecentTableColumn.values()));
        db.execSQL(getCreateTableSQL(TABLE_FAVORITES, FavoritesTableColumn.values()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped whatever oldVersion and newVersion are, so no data survives an
        // upgrade; onCreate then builds the current schema.
        db.execSQL(DROP_TABLE_IF_EXISTS + TABLE_RECENTS);
        db.execSQL(DROP_TABLE_IF_EXISTS + TABLE_SEARCH_KEYWORD);
        db.execSQL(DROP_TABLE_IF_EXISTS + TABLE_FAVORITES);

        onCreate(db);
    }


    /**
     * Joins the columns in enum declaration order as name plus constraint, separated by commas;
     * for FavoritesTableColumn it yields "create table favorites (id text, type text, ref_id text
     * primary key, ref_type text, created_time Numeric, profile_id text)".
     */
    private String getCreateTableSQL(String tableName, TableColumn[] tableColumns) {
        StringBuilder createTableQuery = new StringBuilder();

        createTableQuery.append("create table ").append(tableName);
        createTableQuery.append(" (");

        for (int i = 0; i < tableColumns.length; i++) {
            TableColumn column = tableColumns[i];
            createTableQuery.append(column.toString()).append(" ").append(column.getConstraint());

            if (i < tableColumns.length - 1) {
                createTableQuery.append(", ");
            }
        }

        createTableQuery.append(")");

        return createTableQuery.toString();
    }

    /**
     * Builds one add-column statement, e.g. "alter table favorites add column ref_type text"; an
     * empty table name is rejected with IllegalArgumentException.
     */
    private String getAlterTableSQL(String tableName, TableColumn column) {

        if (tableName.isEmpty())
            throw new IllegalArgumentException("Error in table name");

        StringBuilder alterTableQuery = new StringBuilder();
        alterTableQuery.append("alter table ").append(tableName);
        alterTableQuery.append(" add column ").append(column.toString()).append(" ").append(column.getConstraint());

        return alterTableQuery.toString();
    }


}
