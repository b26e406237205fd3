/*
 * Gives per-profile operations on the recents, search-keyword and favorites tables of the shared
 * DBHelper database. Every method first calls open(), which stores the helper's writable database
 * in the shared database field. Writers then run inside a transaction that is marked successful
 * only after the statement completes, and finally ends it through endTransactionIfActive, so a
 * failure rolls the change back. Row conversion is left to DBMapper and FavoritesDBMapper. Errors
 * are caught and logged, and callers see them only as false, null, or an empty or partial list.
 */
package com.symerex.client.personalization.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symerex.client.personalization.RecentsEvent;
import com.symerex.client.rest.data.FavoriteListItem;
import com.symerex.client.util.MobiUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSource {
    private final Logger mLogger = LoggerFactory.getLogger(DataSource.class);
    // Database fields
    private SQLiteDatabase database;
    /**
     * Comes from DBHelper.getInstance, so every DataSource shares one helper and the same database
     * object.
     */
    private DBHelper dbHelper;

    public DataSource(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * getWritableDatabase returns the helper's cached database once it is open, so calling this at
     * the start of each operation reuses it; the first call may run onCreate or onUpgrade.
     */
    public SQLiteDatabase open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        return database;
    }

    public void close() {
        // Closes the helper's database, which all DataSource instances share; the next open()
        // reopens it.
        dbHelper.close();
    }

    /**
     * Ends a transaction only if one is running, which covers the case where open() failed and
     * database is still null, and the case where the database was closed.
     */
    private void endTransactionIfActive() {
        if (database != null && database.isOpen() && database.inTransaction()) {
            database.endTransaction();
        }
    }

    public synchronized void clearTable(String tableName) {
        mLogger.debug("Clearing SQL table: {}", tableName);
        try {
            open();
            database.beginTransaction();

            // A where clause of "1" matches every row; the table itself is kept.
            database.delete(tableName, "1", null );

            database.setTransactionSuccessful();
        }
        catch(SQLException | android.database.SQLException e) {
            mLogger.error("Error Clearing Table: {} exception ={}", tableName, e);
        }
        finally {
            // endTransaction runs on failure once a transaction has begun; without
            // setTransactionSuccessful the delete is rolled back.
            endTransactionIfActive();
        }
    }

    // -------------------------------------------------------------------------------
    // Recents
    // -------------------------------------------------------------------------------
    public synchronized boolean insertRecentsEvent(String profileId, RecentsEvent event, int conflictAlgorithm) {
        // Returns false only when an exception is thrown. conflictAlgorithm is one of the
        // SQLiteDatabase CONFLICT_ constants and decides what happens when the new row collides
        // with an existing key.
        boolean ret = true;

        try {
            open();
            database.beginTransaction();

            ContentValues values = DBMapper.toDbValues(profileId, event);
            database.insertWithOnConflict(DBHelper.TABLE_RECENTS, null, values, conflictAlgorithm);

            database.setTransactionSuccessful();
        }
        catch (SQLException | android.database.SQLException e) {
            ret = false;
            e.printStackTrace(System.err);
        }
        finally {
            endTransactionIfActive();
        }

        return ret;
    }

    public synchronized boolean removeRecentsEvent(String profileId, String refId) {
        boolean ret = true;

        try {
            open();
            database.beginTransaction();

            String whereClause = RecentsTableColumn.REF_ID.toString() + " = ?" +
                    " and " + RecentsTableColumn.PROFILE_ID.toString() + " = ?";
            // Arguments follow placeholder order, ref id first and then profile id; String.valueOf
            // turns a null id into the text "null" instead of binding NULL.
            String[] whereArgs = new String[]{ String.valueOf(refId), String.valueOf(profileId) };

            database.delete(DBHelper.TABLE_RECENTS, whereClause, whereArgs);
            database.setTransactionSuccessful();
        }
        catch (SQLException | android.database.SQLException e) {
            ret = false;
            e.printStackTrace(System.err);
        }
        finally {
            endTransactionIfActive();
        }

        return ret;
    }

    public List<RecentsEvent> getAllRecentsEventsByProfileId(String profileId) {
        Cursor cursor = null;
        List<RecentsEvent> list = new ArrayList<>();

        try {
            open();
            String whereClause = RecentsTableColumn.PROFILE_ID.toString() + " = ?";
            String[] whereArgs = new String[]{ profileId };

            // Newest rows first by CREATED.
            cursor = database.query(DBHelper.TABLE_RECENTS, RecentsTableColumn.nameOfAllColumns(),
                    whereClause, whereArgs, null, null, RecentsTableColumn.CREATED.toString() + " DESC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                RecentsEvent ev = DBMapper.toRecentsEvent(cursor);
                // Keeps a row only while its stored position is below its duration, with 0 as the
                // fallback passed to parseLong: position 1200 of 3600 is listed, and 3600 of 3600
                // is dropped.
                Long stream = MobiUtil.parseLong(ev.getData().current_stream_position, 0L);
                Long duration = MobiUtil.parseLong(ev.getData().duration, 0L);
                if (stream < duration) {
                    list.add(ev);
                }

                cursor.moveToNext();
            }

            cursor.close();

        }
        catch (SQLException | android.database.SQLException e) {
            e.printStackTrace(System.err);
            mLogger.error("Exception reading recents: {}", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After an exception, whatever rows were read before it are returned.
        return list;
    }

    public List<RecentsEvent> getAllRecentsEventsByCategory(String profileId, String category, boolean showFinishedItems) {
        Cursor cursor = null;
        List<RecentsEvent> list = new ArrayList<>();

        // An empty category list returns an empty list without touching the database.
        List<String> categoryList = MobiUtil.CSVToList(category);
        if (MobiUtil.isEmpty(categoryList)) {
            return list;
        }

        try {
            open();
            // Matches the "true"/"false" text that DBMapper writes to COMPLETED, so one call
            // returns only finished or only unfinished rows, never both.
            String showFinishedItemsStr = String.valueOf(showFinishedItems);
            // category alternatives are grouped so the profile and completed filters apply to all of them
            String whereClause = RecentsTableColumn.PROFILE_ID.toString() + " = ?" + " and " +
                    RecentsTableColumn.COMPLETED.toString() + " = ? and (";
            // Appends one "CATEGORY = ? or " per category; the next line cuts the trailing " or "
            // and closes the group. In terms of the column constants, two categories give
            // "PROFILE_ID = ? and COMPLETED = ? and (CATEGORY = ? or CATEGORY = ?)".
            for (int count = categoryList.size(); count > 0; count--) {
                whereClause += RecentsTableColumn.CATEGORY.toString() + " = ?" + " or ";
            }
            whereClause = whereClause.substring(0, whereClause.lastIndexOf(" or ")) + ")";

            // Arguments are added in placeholder order: profile, completed text, then each
            // category.
            List<String> whereArgsList = new ArrayList<>();
            whereArgsList.add(profileId);
            whereArgsList.add(showFinishedItemsStr);
            for (String catStr : categoryList) {
                whereArgsList.add(catStr);
            }

            // query needs a String[], while toArray() gives Object[], so the copy changes the
            // element type.
            String[] whereArgs = Arrays.copyOf(whereArgsList.toArray(), whereArgsList.toArray().length, String[].class);

            cursor = database.query(DBHelper.TABLE_RECENTS, RecentsTableColumn.nameOfAllColumns(),
                    whereClause, whereArgs, null, null, RecentsTableColumn.CREATED.toString() + " DESC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                RecentsEvent ev = DBMapper.toRecentsEvent(cursor);
                // Same position-below-duration filter as getAllRecentsEventsByProfileId, so a row
                // with showFinishedItems true is still dropped once its position reaches its
                // duration.
                Long stream = MobiUtil.parseLong(ev.getData().current_stream_position, 0L);
                Long duration = MobiUtil.parseLong(ev.getData().duration, 0L);
                if (stream < duration) {
                    list.add(ev);
                }

                cursor.moveToNext();
            }

            cursor.close();

        }
        catch (SQLException | android.database.SQLException e) {
            e.printStackTrace(System.err);
            mLogger.error("Exception reading recents: {}", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public synchronized boolean removeAllRecentsEventsByProfileId(String profileId) {
        boolean ret = true;

        try {
            open();
            database.beginTransaction();

            String whereClause = RecentsTableColumn.PROFILE_ID.toString() + " = ?";
            String[] whereArgs = new String[]{ String.valueOf(profileId) };

            database.delete(DBHelper.TABLE_RECENTS, whereClause, whereArgs);
            database.setTransactionSuccessful();
        }
        catch (SQLException | android.database.SQLException e) {
            ret = false;
            e.printStackTrace(System.err);
        }
        finally {
            endTransactionIfActive();
        }

        return ret;
    }

    public synchronized boolean removeAllRecentsEventsByCreationTime(long time) {
        boolean ret = true;

        try {
            open();
            database.beginTransaction();

            // The time is written into the clause instead of being bound. Only rows with CREATED
            // strictly before it are deleted, and rows whose CREATED is NULL never match.
            String whereClause = RecentsTableColumn.CREATED.toString() + " < " + time;

            database.delete(DBHelper.TABLE_RECENTS, whereClause, null);
            database.setTransactionSuccessful();
        }
        catch (SQLException | android.database.SQLException e) {
            ret = false;
            e.printStackTrace(System.err);
        }
        finally {
            endTransactionIfActive();
        }

        return ret;
    }

    public RecentsEvent getRecentsEventByRefId(String profileId, String refId) {
        RecentsEvent event = null;
        Cursor cursor = null;

        try {
            open();
            String whereClause = RecentsTableColumn.REF_ID.toString() + " = ?" +
                    " and " + RecentsTableColumn.PROFILE_ID.toString() + " = ?";
            String[] whereArgs = new String[]{ String.valueOf(refId), String.valueOf(profileId) };

            // Sorted by CREATED ascending, so when several rows share the ref id and profile, the
            // oldest one is returned; the result is null when none match or on error.
            cursor = database.query(DBHelper.TABLE_RECENTS, RecentsTableColumn.nameOfAllColumns(),
                    whereClause, whereArgs, null, null, RecentsTableColumn.CREATED.toString());

            cursor.moveToFirst();
            //should be only one event by refId. not sure if duplicates should exist per ref_id
            if (!cursor.isAfterLast()) {
                event = DBMapper.toRecentsEvent(cursor);
            }
        }
        catch (SQLException | android.database.SQLException e) {
            e.printStackTrace(System.err);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return event;
    }


    // -------------------------------------------------------------------------------
    // Search recent Keyword
    // -------------------------------------------------------------------------------

    public synchronized boolean insertSearchKeyword(String profileId, String keyword) {
        boolean result;

        try {
            open();
            database.beginTransaction();

            ContentValues values = DBMapper.toSearchKeywordDbValues(profileId, keyword);
            // On a conflict with a unique or primary key, replace deletes the old row and inserts
            // the new one, which also refreshes MODIFIED.
            long insertIndex = database.insertWithOnConflict(DBHelper.TABLE_SEARCH_KEYWORD, null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);

            database.setTransactionSuccessful();

            // insertWithOnConflict reports failure as -1 rather than throwing, so -1 maps to
            // false.
            result = insertIndex != -1;

        } catch (SQLException | android.database.SQLException e) {
            result = false;
            e.printStackTrace(System.err);
            mLogger.warn("Exception thrown:{}", e);
        } finally {
            endTransactionIfActive();
        }

        return result;
    }

    public List<String> getSearchedKeywords(String profileId) {

        List<String> searchedKeywordList;
        Cursor cursor = null;

        try {
            open();
            cursor = database.query(DBHelper.TABLE_SEARCH_KEYWORD, SearchRecentTableColumn.nameOfAllColumns(),
                    SearchRecentTableColumn.PROFILE_ID.toString() + " =? ", new String[]{profileId},
                    null, null, SearchRecentTableColumn.MODIFIED.toString() + " DESC ");

            // No rows gives null, not an empty list, and so does any exception; callers must
            // handle null.
            if(cursor.getCount() <= 0) {
                return null;
            }

            searchedKeywordList = new ArrayList<>();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                searchedKeywordList.add(cursor.getString(cursor.getColumnIndex(SearchRecentTableColumn.KEYWORD.toString())));
                cursor.moveToNext();
            }

        } catch (SQLException | android.database.SQLException e) {
            e.printStackTrace(System.err);
            mLogger.warn("Exception thrown:{}", e);
            return null;
        }
        finally {
            // Also runs on the early returns, so the cursor is closed on every path.
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        return searchedKeywordList;
    }

    public synchronized boolean clearSearchedKeywords(String profileId) {
        boolean result = false;

        try {
            open();
            database.beginTransaction();

            int deletedRecords = database.delete(DBHelper.TABLE_SEARCH_KEYWORD,
                            SearchRecentTableColumn.PROFILE_ID.toString() + " =? ",
                            new String[] {profileId});

            // True only when at least one keyword was removed; a profile with no keywords gives
            // false, yet the transaction still commits.
            result = deletedRecords > 0;
            database.setTransactionSuccessful();

        } catch (SQLException | android.database.SQLException e) {
            e.printStackTrace(System.err);
            mLogger.warn("Exception thrown:{}", e);
            return result;
        } finally {
            endTransactionIfActive();
        }

        return result;
    }

    /**
     * Keeps only a profile's maxKeywordCount most recently modified keywords: the subquery picks
     * the newest N keyword texts for that profile, and every other keyword row of that profile is
     * deleted. With 12 stored and a limit of 10, the two oldest go; a limit of 0 deletes them all,
     * and SQLite treats a negative LIMIT as no limit, so nothing is deleted.
     */
    public synchronized void maintainSearchKeywordCount(String profileId, int maxKeywordCount) {

        StringBuilder query = new StringBuilder()
                .append("DELETE FROM ")
                .append(DBHelper.TABLE_SEARCH_KEYWORD)
                .append(" WHERE ").append(SearchRecentTableColumn.PROFILE_ID).append(" = ?")
                .append(" AND ")
                .append(SearchRecentTableColumn.KEYWORD.toString())
                .append(" NOT IN ")
                .append(" (SELECT ")
                .append(SearchRecentTableColumn.KEYWORD.toString())
                .append(" FROM ")
                .append(DBHelper.TABLE_SEARCH_KEYWORD)
                .append(" WHERE ").append(SearchRecentTableColumn.PROFILE_ID.toString()).append(" = ?")
                .append(" ORDER BY ")
                .append(SearchRecentTableColumn.MODIFIED.toString())
                .append(" DESC LIMIT ").append(maxKeywordCount).append(" )");
        try {
            open();
            database.beginTransaction();
            // Both placeholders, the one in the outer delete and the one in the subquery, take the
            // same profile id.
            database.execSQL(query.toString(), new Object[]{ String.valueOf(profileId), String.valueOf(profileId) });
            database.setTransactionSuccessful();
        } catch (SQLException | android.database.SQLException e) {
            e.printStackTrace(System.err);
            mLogger.warn("Exception thrown:{}", e);
        } finally {
            endTransactionIfActive();
        }
    }


    // -------------------------------------------------------------------------------
    // Favorites List
    // -------------------------------------------------------------------------------
    public synchronized List<FavoriteListItem> getAllFavorites(String profileId) {
        mLogger.debug("Retrieving all favorites from DB.");
        Cursor cursor = null;
        List<FavoriteListItem> list = new ArrayList<>();

        try {
            open();
            // Concatenating the enum relies on its toString, which gives the column name.
            String selection = FavoritesTableColumn.PROFILE_ID + " = ?";
            String[] selectionArgs = new String[]{ String.valueOf(profileId) };
            // Newest favorites first by created_time.
            cursor = database.query(DBHelper.TABLE_FAVORITES, FavoritesTableColumn.nameOfAllColumns(),
                    selection, selectionArgs, null, null, FavoritesTableColumn.CREATED_TIME.toString() + " DESC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(FavoritesDBMapper.fromDBCursor(cursor));
                cursor.moveToNext();
            }
        }
        catch (SQLException | android.database.SQLException e) {
            mLogger.warn("Exception thrown while retrieving all Favorited items: {}", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public synchronized boolean insertFavoriteItem(String profileId, FavoriteListItem itemToInsert) {
        boolean result = false;

        try {
            open();
            database.beginTransaction();
            ContentValues values = FavoritesDBMapper.toDbValues(profileId, itemToInsert);
            // REF_ID alone is the table's primary key, so replace overwrites any favorite with the
            // same ref id, even one stored under another profile. The result is true when a row id
            // comes back.
            result = database.insertWithOnConflict(DBHelper.TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
            database.setTransactionSuccessful();
        }
        catch (SQLException | android.database.SQLException e) {
            mLogger.warn("Exception thrown while inserting a Favorites item: {}", e);
        }
        finally {
            endTransactionIfActive();
        }

        return result;
    }

    public FavoriteListItem getFavoriteItem(String profileId, String refId) {
        FavoriteListItem item = null;
        Cursor cursor = null;

        try {
            open();
            String selection = FavoritesTableColumn.REF_ID.toString() + " = ?" +
                    " and " + FavoritesTableColumn.PROFILE_ID.toString() + " = ?";
            String[] selectionArgs = new String[]{ String.valueOf(refId), String.valueOf(profileId) };

            // With REF_ID alone as primary key, at most one row can match; a ref id stored under
            // another profile gives null.
            cursor = database.query(DBHelper.TABLE_FAVORITES, FavoritesTableColumn.nameOfAllColumns(),
                    selection, selectionArgs, null, null, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                item = FavoritesDBMapper.fromDBCursor(cursor);
            }
        }
        catch (SQLException | android.database.SQLException e) {
            mLogger.warn("Exception thrown while retrieving a Favorited item: {}", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return item;
    }

    public synchronized boolean removeFavoriteItem(String profileId, String refId) {
        boolean result = false;

        try {
            open();
            database.beginTransaction();

            String whereClause = FavoritesTableColumn.REF_ID.toString() + " = ?" +
                    " and " + FavoritesTableColumn.PROFILE_ID.toString() + " = ?";
            String[] whereArgs = new String[]{ String.valueOf(refId), String.valueOf(profileId) };

            database.delete(DBHelper.TABLE_FAVORITES, whereClause, whereArgs);
            database.setTransactionSuccessful();
            // Set once the delete has run, so it is true even when no row matched.
            result = true;
        }
        catch (SQLException | android.database.SQLException e) {
            mLogger.warn("Exception thrown while removing a Favorited item: {}", e);
        }
        finally {
            endTransactionIfActive();
        }

        return result;
    }
}
