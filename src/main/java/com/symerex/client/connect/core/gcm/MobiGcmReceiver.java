package com.symerex.client.connect.core.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmReceiver;
import com.symerex.client.connect.core.AppManager;

/**
 * Receiving push notifications
 */
public class MobiGcmReceiver extends GcmReceiver {


    /**
     * The key to extract the information about the service from inside message extras
     */
    public static final String NOTIFICATION_LOCALYTICS_KEY = "ll";

    /**
     * Only payloads with the "ll" key are passed on; other messages are dropped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras returns null for an intent without extras, and such an intent is then
        // ignored.
        Bundle messagePayload = intent.getExtras();

        // only process those push notification messages that are created by Localytics
        if (messagePayload != null && messagePayload.containsKey(NOTIFICATION_LOCALYTICS_KEY)) {
            AppManager.getLocalytics().displayPushNotification(messagePayload);
        }

    }
}
