/*
 * Stand-in for Firebase Analytics (firebase-analytics), which no registry serves here: keeps the
 * events that the app logs and its session settings; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics: records each event (name and parameters) while collection is enabled.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private final List<Bundle> mEvents = new ArrayList<Bundle>();
    private boolean mCollectionEnabled = true;
    private long mMinimumSessionDuration = 10000L;
    private long mSessionTimeoutDuration = 1800000L;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Records an event. A name must start with a letter, hold only letters, digits and '_' and be
     * at most 40 characters; other names are dropped.
     */
    public synchronized void logEvent(String name, Bundle params) {
        // Only the pattern is checked in this stub; Firebase also rejects names with reserved
        // prefixes such as "firebase_", "google_" and "ga_".
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            Log.w(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        if (!mCollectionEnabled) {
            return;
        }
        Bundle event = params != null ? new Bundle(params) : new Bundle();
        event.putString("_name", name);
        // Events stay in this list for the life of the process; Firebase uploads them instead.
        mEvents.add(event);
        Log.i(TAG, "event " + name + " " + (params != null ? params.keySet() : "[]"));
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public synchronized void setMinimumSessionDuration(long milliseconds) {
        mMinimumSessionDuration = milliseconds;
    }

    public synchronized void setSessionTimeoutDuration(long milliseconds) {
        mSessionTimeoutDuration = milliseconds;
    }
}
