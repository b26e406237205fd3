/*
 * Content provider that exposes the widget database through two paths, one per table; insert,
 * update and delete go straight to SQLite and then notify observers of the URI, while bulk insert
 * runs in one transaction without notifying. Querying the data path does not read the table as
 * asked: for each tile row in the settings table it selects a batch of data rows starting at that
 * tile's current index, wrapping around the tile's data size, then stores the advanced index.
 * Repeated queries therefore rotate through each tile's items, driven by the type, current index,
 * required count and data size kept in the settings rows.
 */
package com.symerex.client.connect.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.symerex.client.util.MobiUtil;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetContentProvider extends ContentProvider {

    private static final Logger mLogger = LoggerFactory.getLogger(WidgetContentProvider.class.
            getSimpleName());

    /**
     * Match codes returned by sURIMatcher; each selects the table a call acts on.
     */
    private static final int SETTINGS = 30;
    private static final int CATEGORY = 10;

    private static final String BASE_URL = "content://";
    private static final String table_widget_data = "WidgetData";
    private static final String table_widget_settings = "WidgetSettings";
    /**
     * Both content URIs are this authority plus a table name as the single path segment.
     */
    private static final String AUTHORITY = "com.symerex.client.uscctv.widget.contentprovider";

    public static final Uri CONTENT_URI_WIDGET_DATA =
            Uri.parse(BASE_URL + AUTHORITY + "/" + table_widget_data);

    public static final Uri CONTENT_URI_SETTINGS =
            Uri.parse(BASE_URL + AUTHORITY + "/" + table_widget_settings);

    /**
     * URIs matching neither path give NO_MATCH, which every operation rejects with
     * IllegalArgumentException.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, table_widget_data, CATEGORY);
        sURIMatcher.addURI(AUTHORITY, table_widget_settings, SETTINGS);
    }

    // database
    private DatabaseHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // The helper only opens the database when a read or write call first asks for it.
        mDbHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        long id = 0;
        Uri insertUri;
        switch (uriType) {
            case CATEGORY:
                id = sqlDB.insert(table_widget_data, null, values);
                insertUri = Uri.parse(table_widget_settings + "/" + id);
                break;
            case SETTINGS:
                // With CONFLICT_IGNORE, a row whose category already exists is skipped and SQLite
                // returns -1 as the id.
                id = sqlDB.insertWithOnConflict(table_widget_settings, null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                insertUri = Uri.parse(table_widget_settings + "/" + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers registered on the requested URI are told the data changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return insertUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB;
        Cursor cursor;

        switch (uriType) {

            case CATEGORY:

                // This path ignores projection, selection, arguments and sort order and returns
                // the rotating batch for all tiles.
                cursor = getWidgetDataForDisplay();
                break;
            case SETTINGS:

                sqlDB = mDbHelper.getWritableDatabase();
                queryBuilder.setTables(table_widget_settings);
                // Settings queries pass the caller's projection, selection and sort order straight
                // through.
                cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
            case CATEGORY:
                rowsDeleted = sqlDB.delete(table_widget_data,selection,selectionArgs);
                break;
            case SETTINGS:
                rowsDeleted = sqlDB.delete(table_widget_settings,selection,selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
            case CATEGORY:
                rowsUpdated = sqlDB.update(table_widget_data, values, selection, selectionArgs);
                break;
            case SETTINGS:
                rowsUpdated = sqlDB.update(table_widget_settings, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Returns how many rows went in; a failed or ignored insert returns -1 and is not counted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int dataInsertedCount = 0;
        try {
            switch (uriType) {
                case CATEGORY:

                    queryBuilder.setTables(table_widget_data);

                    // One transaction for the whole batch; it commits only if
                    // setTransactionSuccessful is reached, otherwise endTransaction rolls
                    // everything back.
                    sqlDB.beginTransaction();

                    for (ContentValues value : values) {
                        dataInsertedCount += sqlDB.insert(table_widget_data, null, value) != -1 ? 1
                                : 0;
                    }

                    sqlDB.setTransactionSuccessful();
                    break;
                case SETTINGS:

                    sqlDB.beginTransaction();

                    for (ContentValues value : values) {
                        dataInsertedCount +=
                                sqlDB.insertWithOnConflict(table_widget_settings, null, value,
                                        SQLiteDatabase.CONFLICT_IGNORE) != -1 ? 1 : 0;
                    }

                    sqlDB.setTransactionSuccessful();
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } finally {
            // Ending in finally closes the transaction even when an insert throws.
            sqlDB.endTransaction();
        }

        return dataInsertedCount;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either path.
        return null;
    }

    /**
     * Advances the stored current index of each tile, so that the next query returns the
     * following set of items for that tile.
     *
     * @return return merge cursor which contains data of all the tiles to be displayed
     */
    private Cursor getWidgetDataForDisplay() {

        // Index reads and index updates happen in one transaction, so each tile's batch and its
        // new index commit together.
        SQLiteDatabase sqlDB = mDbHelper.getReadableDatabase();
        Cursor returnVal;
        try {
            sqlDB.beginTransaction();

            // Get settings data for all of the tiles
            Cursor tileListCursor = sqlDB.query(table_widget_settings, null, null, null, null, null,
                    null);
            mLogger.debug("data for {} tiles will get updated on widget", tileListCursor.getCount());
            // With no settings rows there is nothing to rotate, and the caller gets null instead
            // of a cursor.
            if (tileListCursor.getCount() == 0) {
                tileListCursor.close();
                return null;
            }
            tileListCursor.moveToFirst();
            int tileCursorIndex = 0;
            // One slot per tile; slots for tiles skipped below stay null, and MergeCursor skips
            // null cursors.
            Cursor[] tileDataList = new Cursor[tileListCursor.getCount()];

            // Iterate over these tiles data and get current data for each tile
            while (!tileListCursor.isAfterLast()) {

                String tileType =
                        tileListCursor.getString(tileListCursor.getColumnIndex(SettingsTableColumn.
                                TYPE.toString()));
                int currentIndex =
                        tileListCursor.getInt(tileListCursor.getColumnIndex(SettingsTableColumn.
                                CURRENT_INDEX.toString()));
                int requiredCount =
                        tileListCursor.getInt(tileListCursor.getColumnIndex(SettingsTableColumn.
                                REQUIRED_COUNT.toString()));
                int totalDataSize =
                        tileListCursor.getInt(tileListCursor.getColumnIndex(SettingsTableColumn.
                                DATA_SIZE.toString()));

                mLogger.debug("{} tile having current-index at:{}, total-data-size: {}, "
                                + "required-count: {}", tileType, currentIndex, totalDataSize,
                        requiredCount);

                // A tile with no stored data is skipped, which also keeps the modulo below from
                // dividing by zero.
                if (totalDataSize <= 0) {
                    tileListCursor.moveToNext();
                    continue;
                }

                // Generate list of current indices to be fetched from db as string e.g for a
                // total size of 10 if the current index is 8 and requiredCount is 3 then
                // fetch data for [8,9,0]. Assign the value to nextDataIndicesCSVList by
                // separating indices with ,
                String[] nextDataIndices = new String[requiredCount];
                for (int i = 0; i < nextDataIndices.length; i++) {
                    nextDataIndices[i] = String.valueOf((currentIndex + i) % totalDataSize);
                }
                // The computed indices are joined into a CSV and placed directly in the IN clause;
                // only the tile type is bound as an argument.
                String nextDataIndicesCSVList = MobiUtil.listToCSV(Arrays.asList(nextDataIndices));

                // Get the actual data for this tile from db and add it in an array of category
                //data
                mLogger.debug("for {} tile loading data with index {} ", tileType,
                        nextDataIndices);
                tileDataList[tileCursorIndex] =
                        sqlDB.rawQuery("SELECT * FROM " + table_widget_data + " WHERE "
                                + WidgetDataTableColumn.TYPE + " = ? AND "
                                + WidgetDataTableColumn.INDEX + " IN " + "(" + nextDataIndicesCSVList
                                + ")", new String[]{tileType});
                tileCursorIndex++;

                // Now update the db value corresponding to next index which will be used the
                // next time this tile's data is queried
                mLogger.debug("Updating current index for {} tile to {}", tileType,
                        (currentIndex + requiredCount) % totalDataSize);
                ContentValues values = new ContentValues();
                // The next start is the index after this batch, wrapped: current 8, required 3,
                // size 10 gives (8 + 3) % 10 = 1.
                values.put(SettingsTableColumn.CURRENT_INDEX.toString(),
                        (currentIndex + requiredCount) % totalDataSize);
                sqlDB.update(table_widget_settings, values,
                        SettingsTableColumn.TYPE.toString() + " =? ", new String[]{tileType});

                tileListCursor.moveToNext();
            }
            tileListCursor.close();
            // return merge cursor
            returnVal = new MergeCursor(tileDataList);

            // Marking success commits every index update made in the loop.
            sqlDB.setTransactionSuccessful();
        } finally {
            sqlDB.endTransaction();
        }

        return returnVal;
    }

    /**
     * Closes the current helper and creates a new one, so later calls open the database again.
     */
    public void resetDatabase() {

        if (mDbHelper != null) {
            mDbHelper.close();
        }

        mDbHelper = new DatabaseHelper(getContext());
    }
}
