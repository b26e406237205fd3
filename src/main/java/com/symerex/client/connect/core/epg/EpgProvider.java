/*
 * A placeholder content provider. Every operation is a no-op, so the authority exists for the sync
 * framework while reads return nothing and writes change nothing.
 */
package com.symerex.client.connect.core.epg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Holds the authority that the daily guide sync adapter syncs ({@code Login.AUTHORITY_EPG}). The
 * guide data itself lives in the guide database, so the provider serves no rows.
 */
public class EpgProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; there is nothing to load.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Callers get a null cursor, never an empty one, and must check for it.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows affected; update does the same.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
