// Stand-in for the Localytics SDK (com.localytics.android), which no registry serves here:
// messaging listener that changes nothing, to override as needed.
package com.localytics.android;

import android.support.v4.app.NotificationCompat;

public class MessagingListenerV2Adapter implements MessagingListenerV2 {

    @Override
    public NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder builder, PushCampaign campaign) {
        return builder;
    }
}
