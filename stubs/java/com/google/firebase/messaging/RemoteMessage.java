/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging), which no registry serves here: a
 * message as the app's messaging service gets it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * A received message: its sender ("from") and, when its extras carry a "notification" bundle, the
 * notification to show (its "body").
 */
public final class RemoteMessage {

    private final Bundle mExtras;
    private Notification mNotification;

    RemoteMessage(Bundle extras) {
        mExtras = extras;
    }

    public String getFrom() {
        return mExtras.getString("from");
    }

    public Notification getNotification() {
        // This stub reads a nested "notification" bundle, whereas Firebase builds the notification
        // from the message's own "gcm.n." keys, such as "gcm.n.body".
        Bundle notification = mExtras.getBundle("notification");
        if (mNotification == null && notification != null) {
            mNotification = new Notification(notification);
        }
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        private Notification(Bundle notification) {
            mBody = notification.getString("body");
        }

        public String getBody() {
            return mBody;
        }
    }
}
