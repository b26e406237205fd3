/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging), which no registry serves here: the
 * service that delivers a message given to it to the app.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the app's messaging service. Each intent that starts it is one event: a message (its
 * extras, see RemoteMessage), or, by its "message_type" extra, "deleted_messages" or
 * "send_error" (with "message_id" and "error").
 */
public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The callbacks run on the main thread inside onStartCommand here, whereas Firebase runs
        // them on a background thread; a "send_event" type also reaches onMessageReceived, as this
        // stub has no onMessageSent.
        try {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras != null) {
                String type = extras.getString("message_type");
                if ("deleted_messages".equals(type)) {
                    onDeletedMessages();
                } else if ("send_error".equals(type)) {
                    onSendError(extras.getString("message_id"), new Exception(extras.getString("error")));
                } else {
                    onMessageReceived(new RemoteMessage(extras));
                }
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
