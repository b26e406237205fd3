/*
 * Stand-in for Google Play services Instance ID (play-services-iid), which no registry serves
 * here: hands out registration tokens and keeps them in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * The app's instance id: one token per sender and scope, made on first request and kept.
 */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.stand_in";
    private static InstanceID sInstance;

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context);
        }
        return sInstance;
    }

    /**
     * The token that lets the sender (authorizedEntity) reach this app in the scope.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = authorizedEntity + "|" + scope;
        String token = mPrefs.getString(key, null);
        // The token is made locally from 32 random bytes and kept in the app's private
        // preferences, whereas Play services gets it from Google's servers, so no server knows
        // this one.
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            mPrefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
