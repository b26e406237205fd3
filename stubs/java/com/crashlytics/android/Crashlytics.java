/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no registry serves here: the kit that
 * the app starts with Fabric and whose static calls reach its crash reporter (CrashlyticsCore).
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

import java.util.Collection;
import java.util.Collections;

/**
 * Crash reporting: keys, user id and log lines go to the crash reporter of the started kit; before
 * Fabric has started it they are dropped.
 */
public class Crashlytics extends Kit<Void> implements KitGroup {

    private static final String TAG = "Crashlytics";
    private static Crashlytics sInstance;

    private final CrashlyticsCore mCore;

    private Crashlytics(CrashlyticsCore core) {
        mCore = core;
    }

    @Override
    protected void onStart() {
        synchronized (Crashlytics.class) {
            sInstance = this;
        }
    }

    @Override
    public Collection<? extends Kit> getKits() {
        // The library's kit groups Answers and Beta with the core; this stub groups only the core.
        return Collections.singletonList(mCore);
    }

    private static synchronized CrashlyticsCore core() {
        // The library throws IllegalStateException here when Fabric has not started the kit; this
        // stub logs a warning and its callers drop the value.
        if (sInstance == null) {
            Log.w(TAG, "Crashlytics must be started with Fabric.with() first");
            return null;
        }
        return sInstance.mCore;
    }

    public static void setString(String key, String value) {
        CrashlyticsCore core = core();
        if (core != null) {
            core.setString(key, value);
        }
    }

    public static void setUserIdentifier(String identifier) {
        CrashlyticsCore core = core();
        if (core != null) {
            core.setUserIdentifier(identifier);
        }
    }

    public static void log(int priority, String tag, String msg) {
        CrashlyticsCore core = core();
        if (core != null) {
            core.log(priority, tag, msg);
        }
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder() {
        }

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore != null ? mCore : new CrashlyticsCore.Builder().build());
        }
    }
}
