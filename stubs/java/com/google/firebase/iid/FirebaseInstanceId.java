/*
 * Stand-in for Firebase Instance ID (firebase-iid), which no registry serves here: hands out this
 * app instance's registration token.
 */
package com.google.firebase.iid;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * The app instance's id: its token is made on first request and kept while the process lives.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        // A random local token, lost with the process, whereas Firebase's comes from its servers
        // and persists.
        if (mToken == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            mToken = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return mToken;
    }
}
