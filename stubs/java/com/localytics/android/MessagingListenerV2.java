// Stand-in for the Localytics SDK (com.localytics.android), which no registry serves here:
// listener that may change a push notification before it is shown.
package com.localytics.android;

import android.support.v4.app.NotificationCompat;

public interface MessagingListenerV2 {

    /**
     * @return the builder to show, or null to show nothing
     */
    NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder builder, PushCampaign campaign);
}
