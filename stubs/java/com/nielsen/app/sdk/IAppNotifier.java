/*
 * Stand-in for the Nielsen App SDK (com.nielsen.app.sdk), which no registry serves here: hears of
 * the SDK's events.
 */
package com.nielsen.app.sdk;

/**
 * Told of each event of the SDK: when, its code and a description.
 */
public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
