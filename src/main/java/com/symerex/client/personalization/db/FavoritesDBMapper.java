/*
 * Maps favorites-table rows to FavoriteListItem objects and back, using the column names from
 * FavoritesTableColumn and the cursor readers inherited from DBMapper.
 */
package com.symerex.client.personalization.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.symerex.client.rest.data.FavoriteListItem;

public class FavoritesDBMapper extends DBMapper {
    public static FavoriteListItem fromDBCursor(final Cursor cursor) {
        FavoriteListItem item = new FavoriteListItem();

        item.id = getString(cursor, FavoritesTableColumn.ID);
        item.type = getString(cursor, FavoritesTableColumn.TYPE);
        item.ref_id = getString(cursor, FavoritesTableColumn.REF_ID);
        item.ref_type = getString(cursor, FavoritesTableColumn.REF_TYPE);
        // An unset created_time comes back as -1 from getLong.
        item.created_time = getLong(cursor, FavoritesTableColumn.CREATED_TIME);

        return item;
    }

    public static ContentValues toDbValues(String profileId, FavoriteListItem item) {
        ContentValues values = new ContentValues();

        values.put(FavoritesTableColumn.ID.toString(), item.id);
        values.put(FavoritesTableColumn.TYPE.toString(), item.type);
        values.put(FavoritesTableColumn.REF_ID.toString(), item.ref_id);
        values.put(FavoritesTableColumn.REF_TYPE.toString(), item.ref_type);
        values.put(FavoritesTableColumn.CREATED_TIME.toString(), item.created_time);
        // The profile id gets its own column, but fromDBCursor never puts it back on the item.
        values.put(FavoritesTableColumn.PROFILE_ID.toString(), profileId);

        return values;
    }
}
