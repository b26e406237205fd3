// Stand-in for Google Analytics of Play services (com.google.android.gms:play-services-analytics),
// which no registry serves here: hands out trackers and holds the opt-out and dry-run switches.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Entry point of the analytics library: one instance per process.
 */
public final class GoogleAnalytics {
    static final String TAG = "GAv4";

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    volatile boolean mAppOptOut;
    volatile boolean mDryRun;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A tracker that sends its hits to the given property.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /**
     * A tracker configured by an XML resource; its property is the string named "ga_trackingId".
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        String name = null;
        XmlResourceParser xml = mContext.getResources().getXml(configResId);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = "string".equals(xml.getName()) ? xml.getAttributeValue(null, "name") : null;
                } else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name)) {
                    // Only ga_trackingId is read; the real library also applies the file's other
                    // settings, such as ga_sampleFrequency and ga_anonymizeIp.
                    trackingId = xml.getText().trim();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Error reading tracker configuration: " + e);
        } finally {
            xml.close();
        }
        return newTracker(trackingId);
    }

    /**
     * When set, trackers drop every hit.
     */
    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    /**
     * When set, hits are only logged as a dry run, not dispatched.
     */
    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }
}
