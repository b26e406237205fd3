/*
 * Receives Firebase Cloud Messaging callbacks. Only messages that carry a notification payload are
 * shown, through NotificationSender with id 0. Data-only messages, send errors and server-side
 * deletions are just logged.
 */
package com.symerex.client.connect.mobile.notification.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.mobile.notification.NotificationSender;

public class MobiFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MobiFirebaseMessagingService.class.getSimpleName();
    /**
     * A fixed id means each new message replaces the previous one on screen instead of adding
     * another. It also differs from the GCM service's id 1.
     */
    private static final int NOTIFICATION_ID = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MobiLog.getLog().d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            MobiLog.getLog().d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            NotificationSender.sendNotification(this, remoteMessage.getNotification().getBody(), NOTIFICATION_ID);
        }
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        MobiLog.getLog().i(TAG, "Send error: " + msgId);
    }

    @Override
    public void onDeletedMessages() {
        MobiLog.getLog().i(TAG, "Deleted messages on server");
    }
}
