/*
 * Stand-in for Google Play services Cast (play-services-cast): the metadata of a media item.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * Named values that describe a media item.
 */
public class MediaMetadata {

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    private final Bundle mValues = new Bundle();

    public MediaMetadata() {
    }

    /**
     * Any key is stored as given, whereas Play services throws when a predefined key does not hold
     * a string value.
     */
    public void putString(String key, String value) {
        mValues.putString(key, value);
    }

    public String getString(String key) {
        return mValues.getString(key);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("MediaMetadata{");
        for (String key : mValues.keySet()) {
            text.append(key.substring(key.lastIndexOf('.') + 1)).append('=').append(mValues.get(key)).append(' ');
        }
        return text.append('}').toString();
    }
}
