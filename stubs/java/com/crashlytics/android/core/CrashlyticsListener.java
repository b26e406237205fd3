/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no registry serves here: hears that
 * the app crashed when it last ran.
 */
package com.crashlytics.android.core;

/**
 * Told once, at start, when the previous run of the app ended in a crash.
 */
public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
