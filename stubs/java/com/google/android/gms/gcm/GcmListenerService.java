/*
 * Stand-in for Google Play services GCM (play-services-gcm), which no registry serves here: the
 * service that delivers a push message given to it to the app.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Base of the app's push listener. Each intent that starts it is one event: a message (extras:
 * "from" and the data), or, by its "message_type" extra, "deleted_messages" or "send_error"
 * (with "message_id" and "error").
 */
public abstract class GcmListenerService extends Service {

    static final String EXTRA_FROM = "from";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String EXTRA_MESSAGE_ID = "message_id";
    static final String EXTRA_ERROR = "error";

    public GcmListenerService() {
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String msgId, String error) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The callbacks run on the main thread inside onStartCommand here, whereas Play services
        // runs them on a background thread; a "send_event" message type also lands in
        // onMessageReceived, as this stub has no onMessageSent.
        try {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras != null) {
                String type = extras.getString(EXTRA_MESSAGE_TYPE);
                if ("deleted_messages".equals(type)) {
                    onDeletedMessages();
                } else if ("send_error".equals(type)) {
                    onSendError(extras.getString(EXTRA_MESSAGE_ID), extras.getString(EXTRA_ERROR));
                } else {
                    String from = extras.getString(EXTRA_FROM);
                    Bundle data = new Bundle(extras);
                    data.remove(EXTRA_FROM);
                    data.remove(EXTRA_MESSAGE_TYPE);
                    onMessageReceived(from, data);
                }
            }
        } finally {
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
