/*
 * Creates and versions the SQLite file behind VendingDataSource, which holds an offer table, a
 * main purchase table, three purchase tables named by adding a suffix to purchase_, and a response
 * table. Android calls onCreate the first time the file is opened, and onUpgrade whenever the
 * stored version is below DATABASE_VERSION. onUpgrade drops all six tables and rebuilds them
 * through onCreate, so every version change discards the stored data. The offer and response
 * schemas come from the local builder and the purchase schemas from DatabaseUtil.
 */
package com.symerex.client.vending.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symerex.client.util.DatabaseUtil;
import com.symerex.client.vending.constants.VendingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database helper managing the offer, purchase and response tables.
 */
class VendingDbHelper extends SQLiteOpenHelper
{
    private final Logger mLogger = LoggerFactory.getLogger(VendingDbHelper.class);

    /**
     * Raising this number makes the next open run onUpgrade, which wipes and recreates every
     * table.
     */
    private static final int DATABASE_VERSION = 12;

    // file name of db
    private static final String DATABASE_NAME = "symerex_vending.db";

    // table names
    public static final String TABLE_OFFER = "offer";
    public static final String TABLE_PURCHASE = "purchase";

    // purchase
    public static final String TABLE_PURCHASE_ = "purchase_";

    // response data
    public static final String TABLE_RESPONSE = "response";

    /**
     * Constructor starts the symerex vending db helper.
     * @param context - the application context.
     */
    public VendingDbHelper(Context context) {
        super(context,
                DATABASE_NAME,
                null,
                DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // creating the tables
        database.execSQL(getCreateTableSQL(TABLE_OFFER, OfferTableColumn.values()));
        // All four purchase tables share one column set taken from PurchaseTableColumn, which is
        // why the data source can read any of them with the same mapper.
        database.execSQL(DatabaseUtil.getCreateTableSQL(TABLE_PURCHASE, PurchaseTableColumn.class));
        database.execSQL(DatabaseUtil.getCreateTableSQL(TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.CONTENT.getValue(), PurchaseTableColumn.class));
        database.execSQL(DatabaseUtil.getCreateTableSQL(TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.MHD.getValue(), PurchaseTableColumn.class));
        database.execSQL(DatabaseUtil.getCreateTableSQL(TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.EXPIRED_TRIAL.getValue(), PurchaseTableColumn.class));
        database.execSQL(getCreateTableSQL(TABLE_RESPONSE, ResponseTableColumn.values()));
    }

    /**
     * Gets the create table SQL string.
     * @param tableName table name
     * @param columns a list of table columns
     * @return a SQL string
     */
    private String getCreateTableSQL(String tableName, TableColumn[] columns) {
        mLogger.info("table created for" + tableName);
        StringBuilder createTableQuery = new StringBuilder();
        createTableQuery.append("create table ").append(tableName);
        createTableQuery.append(" (");

        // Columns are joined with ", " in the order given. For example, columns a and b with
        // constraints "text" and "integer" give "create table offer (a text, b integer)".
        for (int i = 0; i < columns.length; i++) {
            TableColumn column = columns[i];
            createTableQuery.append(column.toString()).append(" ").append(column.getConstraint());
            if (i < (columns.length - 1)) {
                createTableQuery.append(", ");
            }
        }

        createTableQuery.append(")");
        return createTableQuery.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // DROP TABLE IF EXISTS ignores tables that are missing, so the upgrade succeeds even when
        // some of the six tables were never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.CONTENT.getValue());
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.MHD.getValue());
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASE_+VendingConstants.PURCHASE_TABLE.EXPIRED_TRIAL.getValue());
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RESPONSE);
        onCreate(database);
    }

    /**
     * Builds the SQL to add a column to a database table.
     * @param tableName table name
     * @param column table column
     * @return the alter table SQL string
     */
    public String getAlterTableSQL(String tableName, TableColumn column) {
        // Only an empty name is rejected. The result has the form "alter table <name> add column
        // <column> <constraint>", with the column part built the same way as one column of the
        // create statement.
        if (tableName.isEmpty()) {
            throw new IllegalArgumentException("Error in table name");
        }

        mLogger.info("table upgraded for" + tableName);
        StringBuilder alterTableQuery = new StringBuilder();
        alterTableQuery.append("alter table ");
        alterTableQuery.append(tableName);
        alterTableQuery.append(" add column ");
        alterTableQuery.append(column.toString()).append(" ").append(column.getConstraint());
        return alterTableQuery.toString();
    }
}
