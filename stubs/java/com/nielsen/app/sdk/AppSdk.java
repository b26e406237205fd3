/*
 * Stand-in for the Nielsen App SDK (com.nielsen.app.sdk), which no registry serves here. Nothing
 * is measured or sent: the SDK records what the app tells it (the channel playing, its metadata,
 * the ID3 tags seen) while it is enabled and the user has not opted out. The calls are static and
 * act on the instance made last, of which there is one per app.
 */
package com.nielsen.app.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The measurement SDK.
 */
public class AppSdk {

    private static final String TAG = "AppSdk";
    /** Event codes given to the notifier. */
    private static final int EVENT_STARTED = 0;
    private static final int EVENT_INVALID_CONFIG = 1;
    /** The links of the opt-out page; userOptOut takes them. */
    private static final String OPT_OUT_LINK = "nielsenappsdk://1";
    private static final String OPT_IN_LINK = "nielsenappsdk://0";
    /** The opt-out page, which the backend stand-in serves. */
    private static final String OPT_OUT_PAGE = "https://nielsen.service.example/optout";

    private static AppSdk sInstance;

    private final boolean mValid;
    private boolean mDisabled;
    private boolean mOptedOut;
    private String mPlaying;
    private String mMetadata;
    private final List<String> mId3Tags = new ArrayList<String>();

    private AppSdk(boolean valid) {
        mValid = valid;
    }

    /**
     * Makes the SDK from the app's configuration (JSON with at least "appId").
     */
    public static synchronized AppSdk getInstance(Context context, String config, IAppNotifier notifier) {
        String problem = null;
        try {
            if (config == null || new JSONObject(config).optString("appId").isEmpty()) {
                problem = "no appId in the configuration";
            }
        } catch (JSONException e) {
            problem = "configuration is not JSON: " + e.getMessage();
        }
        sInstance = new AppSdk(problem == null);
        if (notifier != null) {
            notifier.onAppSdkEvent(System.currentTimeMillis(), problem == null ? EVENT_STARTED : EVENT_INVALID_CONFIG,
                    problem == null ? "AppSdk started" : problem);
        }
        return sInstance;
    }

    public static synchronized boolean isValid() {
        return sInstance != null && sInstance.mValid;
    }

    public static synchronized void appDisableApi(boolean disabled) {
        if (sInstance != null) {
            sInstance.mDisabled = disabled;
            if (disabled) {
                sInstance.mPlaying = null;
            }
        }
    }

    /**
     * The web page that offers opting out and back in (its links are OPT_OUT_LINK and OPT_IN_LINK),
     * for the user's present state; null while the SDK is invalid or disabled.
     */
    public static synchronized String userOptOutURLString() {
        if (sInstance == null || !sInstance.mValid || sInstance.mDisabled) {
            return null;
        }
        return OPT_OUT_PAGE + (sInstance.mOptedOut ? "?state=opted_out" : "?state=measured");
    }

    /**
     * Takes a link of the opt-out page; false for anything else.
     */
    public static synchronized boolean userOptOut(String link) {
        if (sInstance == null || !(OPT_OUT_LINK.equals(link) || OPT_IN_LINK.equals(link))) {
            return false;
        }
        sInstance.mOptedOut = OPT_OUT_LINK.equals(link);
        if (sInstance.mOptedOut) {
            sInstance.mPlaying = null;
        }
        return true;
    }

    public static synchronized void play(String channelInfo) {
        if (measuring()) {
            sInstance.mPlaying = channelInfo;
            Log.i(TAG, "play " + channelInfo);
        }
    }

    public static synchronized void loadMetadata(String metadata) {
        if (measuring()) {
            sInstance.mMetadata = metadata;
            Log.i(TAG, "loadMetadata " + metadata);
        }
    }

    public static synchronized void stop() {
        if (measuring()) {
            sInstance.mPlaying = null;
            Log.i(TAG, "stop");
        }
    }

    public static synchronized void sendID3(String id3) {
        if (measuring() && sInstance.mPlaying != null) {
            // The tags only pile up here and nothing is sent, whereas the Nielsen SDK reports them
            // for measurement.
            sInstance.mId3Tags.add(id3);
            Log.i(TAG, "sendID3 " + id3);
        }
    }

    private static boolean measuring() {
        return sInstance != null && sInstance.mValid && !sInstance.mDisabled && !sInstance.mOptedOut;
    }
}
