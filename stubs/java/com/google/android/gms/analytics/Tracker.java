// Stand-in for Google Analytics of Play services (com.google.android.gms:play-services-analytics),
// which no registry serves here: a tracker that merges its own parameters into each hit it is
// sent and records the hit in the log, as no analytics server is reachable.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends hits to one analytics property. Parameters set on the tracker go with every later hit.
 */
public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mParams = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mParams.put("&tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    /**
     * Sets a parameter of all later hits; a null value removes it.
     */
    public void set(String key, String value) {
        synchronized (mParams) {
            if (value == null) {
                mParams.remove(key);
            } else {
                mParams.put(key, value);
            }
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Sends one hit made by a HitBuilders builder. Nothing is sent while the app is opted out.
     */
    public void send(Map<String, String> params) {
        if (mAnalytics.mAppOptOut || params == null) {
            return;
        }
        Map<String, String> hit = new TreeMap<String, String>();
        synchronized (mParams) {
            hit.putAll(mParams);
        }
        hit.putAll(params);
        // Logged in either case; the real tracker queues the hit for dispatch unless dry run is
        // set.
        Log.i(GoogleAnalytics.TAG, (mAnalytics.mDryRun ? "Dry run hit: " : "Hit: ") + hit);
    }
}
