// Stand-in for the Localytics SDK (com.localytics.android), which no registry serves here: keeps
// the tagged events with the customer id until an upload, which writes them to the log as no
// Localytics server is reachable; shows Localytics push messages as notifications.
package com.localytics.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Localytics {
    private static final String TAG = "Localytics";
    private static final String PUSH_CHANNEL_ID = "localytics";

    static volatile Context sAppContext;
    private static volatile boolean sLoggingEnabled;
    private static volatile boolean sOptedOut;
    private static volatile String sCustomerId;
    private static volatile MessagingListenerV2 sMessagingListener;
    private static final List<String> sPendingEvents = new ArrayList<String>();

    static final LocalyticsDelegate DELEGATE = new LocalyticsDelegate() {
        @Override
        public void tagEvent(String eventName, Map<String, String> attributes) {
            if (sOptedOut) {
                return;
            }
            String event = eventName + " " + (attributes != null ? attributes : "{}") + " customer=" + sCustomerId
                    + " at " + System.currentTimeMillis();
            synchronized (sPendingEvents) {
                sPendingEvents.add(event);
            }
            Log.v("Event tagged: " + event);
        }

        @Override
        public void upload() {
            List<String> events;
            synchronized (sPendingEvents) {
                events = new ArrayList<String>(sPendingEvents);
                sPendingEvents.clear();
            }
            for (String event : events) {
                android.util.Log.i(TAG, "Upload: " + event);
            }
        }

        @Override
        public boolean isLoggingEnabled() {
            return sLoggingEnabled;
        }
    };

    private Localytics() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    public static void setMessagingListener(MessagingListenerV2 listener) {
        sMessagingListener = listener;
    }

    public static void tagEvent(String eventName) {
        DELEGATE.tagEvent(eventName, null);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        DELEGATE.tagEvent(eventName, attributes);
    }

    public static void setCustomerId(String customerId) {
        sCustomerId = customerId;
    }

    public static void setPushRegistrationId(String registrationId) {
        // The id is only written to the verbose log in this stub; the Localytics SDK sends it to
        // its servers so that Localytics push messages can reach this device.
        Log.v("Push registration id set: " + registrationId);
    }

    /**
     * An opted-out user's events are dropped, and those not yet uploaded are discarded.
     */
    public static void setOptedOut(boolean optedOut) {
        sOptedOut = optedOut;
        if (optedOut) {
            synchronized (sPendingEvents) {
                sPendingEvents.clear();
            }
        }
    }

    /**
     * Shows the "message" of a Localytics push as a notification that opens the app, after the
     * messaging listener has had its say.
     */
    public static void displayPushNotification(Bundle data) {
        Context context = sAppContext;
        String message = data != null ? data.getString("message") : null;
        if (context == null || message == null) {
            Log.v("Push not shown: " + (context == null ? "not integrated" : "no message"));
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        MessagingListenerV2 listener = sMessagingListener;
        if (listener != null) {
            builder = listener.localyticsWillShowPushNotification(builder, new PushCampaign());
        }
        if (builder != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(message.hashCode(), builder.build());
        }
    }

    /**
     * The SDK's own log: verbose lines only while logging is enabled.
     */
    static final class Log {
        static int v(String message) {
            return sLoggingEnabled ? android.util.Log.v(TAG, message) : 0;
        }

        static int e(String message, Throwable throwable) {
            return android.util.Log.e(TAG, message, throwable);
        }
    }
}
