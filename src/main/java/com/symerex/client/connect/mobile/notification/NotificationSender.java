/*
 * Builds and posts one tap-to-open notification whose intent brings up MainActivity with a
 * "goto_featured" extra set to true. On Android O and later it first registers a
 * default-importance channel named after the app and attaches it to the builder. It then sets the
 * icon, a fixed title, the caller's message, auto-cancel, the default notification sound and the
 * tap intent. It posts the notification under the caller's id, so a later call with the same id
 * replaces the earlier one. If the notification service is unavailable, it only logs.
 */
package com.symerex.client.connect.mobile.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;

/**
 * Common notification utility.
 */
public final class NotificationSender {

    private static final String TAG = NotificationManager.class.getSimpleName();

    public static void sendNotification(Context context, String message, int notificationId) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP makes a tap return to an existing MainActivity by closing the activities above
        // it, rather than stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("goto_featured", true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = context.getString(R.string.app_name);
        // The id comes only from the app name, so every call targets the same channel. For
        // example, an app name of "Connect" gives "channel_Connect".
        String channelId = "channel_" + appName;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        // Notification channels exist only from API 26. On older versions no channel is created
        // and none is set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Notifications channel for " + appName;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Configure the notification channel
            NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
            channel.setDescription(description);

            // Register the channel with the system
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            } else {
                MobiLog.getLog().d(TAG, "NOTIFICATION_SERVICE is null");
            }
            notificationBuilder.setChannelId(channelId);
        }

        // Request code 0 and FLAG_CANCEL_CURRENT cancel any earlier pending intent with the same
        // code, so the tap always delivers this newly built intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSmallIcon(R.drawable.icon_notification);
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.gcm_trial_notification_header));
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        } else {
            MobiLog.getLog().d(TAG, "NOTIFICATION_SERVICE is null");
        }
    }
}
