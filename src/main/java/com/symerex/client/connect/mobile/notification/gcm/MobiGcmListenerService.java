/*
 * Receives GCM downstream messages and posts the bundle's "alert" text as a notification with id
 * 1. Messages from the sender named by FIREBASE_PROJECT_NUMBER are skipped; deletions and send
 * errors are only logged.
 */
package com.symerex.client.connect.mobile.notification.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.mobile.notification.NotificationSender;

/**
 * Service used to receive notifications from GCM.
 */
public class MobiGcmListenerService extends GcmListenerService {

    private static final String TAG = MobiGcmListenerService.class.getSimpleName();
    private static final String FIREBASE_PROJECT_NUMBER = "YOUR_FIREBASE_PROJECT_NUMBER";
    private static final String NOTIFICATION_ALERT_KEY = "alert";
    /**
     * With a fixed id, each GCM message replaces the previous GCM notification. These
     * notifications stay separate from the FCM ones, which use id 0.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Messages whose sender equals the constant, ignoring case, are dropped without logging or
        // notifying.
        if (!FIREBASE_PROJECT_NUMBER.equalsIgnoreCase(from)) {
            MobiLog.getLog().i(TAG, "Received: " + data.toString());
            // Without an "alert" key, the notification is still posted, with empty text.
            String alert = "";
            if (data.containsKey(NOTIFICATION_ALERT_KEY)) {
                alert = data.getString(NOTIFICATION_ALERT_KEY);
            }
            NotificationSender.sendNotification(this, alert, NOTIFICATION_ID);
        }
    }

    @Override
    public void onDeletedMessages() {
        MobiLog.getLog().i(TAG, "Deleted messages on server");
    }

    @Override
    public void onSendError(String msgId, String error) {
        MobiLog.getLog().i(TAG, "Send error: " + error);
    }
}
