/*
 * Translates between rows of the recents and search-keyword tables and app objects: cursor rows
 * become RecentsEvent objects, and events or keywords become ContentValues keyed by the column
 * enums' names. The protected cursor readers look up each column by name, so they work with any
 * projection that includes that column, and FavoritesDBMapper reuses them. DataSource calls these
 * mappers for every read and write.
 */
package com.symerex.client.personalization.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.symerex.client.personalization.RecentsEvent;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.util.ServerClock;

public class DBMapper {

    /**
     * Converts db record into RecentsEvent
     */
    public static RecentsEvent toRecentsEvent(Cursor cursor) {
        RecentsListItem recentsItem = new RecentsListItem();

        recentsItem.ref_id                    = getString(cursor, RecentsTableColumn.REF_ID);
        recentsItem.ref_type                  = getString(cursor, RecentsTableColumn.REF_TYPE);
        recentsItem.current_stream_position   = getString(cursor, RecentsTableColumn.STREAM_POS);
        recentsItem.duration                  = getString(cursor, RecentsTableColumn.DURATION);
        recentsItem.creation_time             = getLong(cursor, RecentsTableColumn.CREATED);
        // COMPLETED is stored as the text "true" or "false" by toDbValues, so it is parsed here
        // rather than read as a number; null or any other text gives false.
        recentsItem.completed                 = Boolean.parseBoolean(getString(cursor, RecentsTableColumn.COMPLETED));
        recentsItem.category                  = getString(cursor, RecentsTableColumn.CATEGORY);
        recentsItem.em_format                 = getString(cursor, RecentsTableColumn.EM_FORMAT);

        recentsItem.percent_completed         = getString(cursor, RecentsTableColumn.PERCENTAGE_COMPLETED);

        RecentsEvent event = new RecentsEvent(recentsItem);

        // Marks the event only when the stored flag is positive; otherwise the event keeps
        // whatever state its constructor gives it.
        if (getBoolean(cursor, RecentsTableColumn.SERVER_CONFIRMED)) {
            event.onServerConfirmed();
        }

        return event;
    }

    /**
     * Maps RecentsEvent into ContentValues for writing to database
     */
    public static ContentValues toDbValues(String profileId, RecentsEvent rEvent) {
        ContentValues values = new ContentValues();
        RecentsListItem eventItem = rEvent.getData();


        // Put as a Boolean, which Android binds as the integer 1 or 0; getBoolean reads it back
        // with its greater-than-zero test.
        values.put(RecentsTableColumn.SERVER_CONFIRMED.toString(), rEvent.isServerConfirmed());
        values.put(RecentsTableColumn.REF_ID.toString(), eventItem.ref_id);
        values.put(RecentsTableColumn.REF_TYPE.toString(), eventItem.ref_type);
        values.put(RecentsTableColumn.STREAM_POS.toString(), eventItem.current_stream_position);
        values.put(RecentsTableColumn.DURATION.toString(), eventItem.duration);
        // Written so queries can filter per profile, but toRecentsEvent never reads it back into
        // the event.
        values.put(RecentsTableColumn.PROFILE_ID.toString(), profileId);
        values.put(RecentsTableColumn.CREATED.toString(), eventItem.creation_time);
        // Stored as text so it matches the string argument DataSource binds when it filters by
        // completion.
        values.put(RecentsTableColumn.COMPLETED.toString(), String.valueOf(eventItem.completed));
        values.put(RecentsTableColumn.CATEGORY.toString(), eventItem.category);
        values.put(RecentsTableColumn.EM_FORMAT.toString(), eventItem.em_format);
        values.put(RecentsTableColumn.PERCENTAGE_COMPLETED.toString(), eventItem.percent_completed);

        return values;
    }

    public static ContentValues toSearchKeywordDbValues(String profileId, String keyword) {
        ContentValues values = new ContentValues();

        values.put(SearchRecentTableColumn.PROFILE_ID.toString(), profileId);
        values.put(SearchRecentTableColumn.KEYWORD.toString(), keyword);
        // MODIFIED gets the current server time in milliseconds, so a keyword rewritten with
        // replace moves to the top of the newest-first order that DataSource uses for listing and
        // trimming.
        values.put(SearchRecentTableColumn.MODIFIED.toString(), ServerClock.getInstance().getCurrentServerTimeMillis());

        return values;
    }

    protected static boolean getBoolean(final Cursor cursor, final TableColumn column) {
        // Any positive stored integer counts as true.
        return cursor.getInt(cursor.getColumnIndex(column.toString())) > 0;
    }

    protected static String getString(final Cursor cursor, final TableColumn column) {
        return cursor.getString(cursor.getColumnIndex(column.toString()));
    }

    /**
     * Returns -1 for SQL NULL instead of reading a value, so callers can tell an unset time from a
     * real one; getInteger follows the same rule for int columns.
     */
    protected static long getLong(final Cursor cursor, final TableColumn column) {
        final int index = cursor.getColumnIndex(column.toString());
        if (cursor.isNull(index)) {
            return -1;
        }
        return cursor.getLong(index);
    }

    protected static int getInteger(final Cursor cursor, final TableColumn column) {
        final int index = cursor.getColumnIndex(column.toString());
        if (cursor.isNull(index)) {
            return -1;
        }
        return cursor.getInt(index);
    }

}
