/*
 * Forwards each LocalyticsInterface call to the Localytics library after first logging a debug
 * line through MobiLog. Each line names only the method, never the argument values. Calls go out
 * either directly through Localytics static methods or through the LocalyticsEvents helper. No
 * arguments are checked or changed here, so null handling is left to the called code.
 */
package com.symerex.client.connect.core.localytics;

import android.os.Bundle;

import com.localytics.android.Localytics;
import com.symerex.client.connect.core.analytics.LocalyticsEvents.LocalyticsEvents;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.OnDemandItem;

public class RealLocalytics implements LocalyticsInterface {
    /**
     * Tags every debug line written by this class; it holds the simple class name.
     */
    public static final String TAG = RealLocalytics.class.getSimpleName();

    @Override
    public void subscriptionEvent(boolean isUnsubscribing, boolean isTrial, String offerName, String billingPeriod) {
        MobiLog.getLog().d(TAG, "subscriptionEvent: method called");
        // Subscription, app-ready and video-summary events are passed to LocalyticsEvents with
        // their arguments unchanged, while identifier, push and opt-out calls go straight to
        // Localytics.
        LocalyticsEvents.subscriptionEvent(isUnsubscribing,isTrial,offerName,billingPeriod);
    }
    @Override
    public void setCustomerId(String customerId) {
        MobiLog.getLog().d(TAG, "setCustomerId: method called");
        Localytics.setCustomerId(customerId);
    }
    @Override
    public void setPushRegistrationId(String registrationId) {
        MobiLog.getLog().d(TAG, "setPushRegistrationId: method called");
        Localytics.setPushRegistrationId(registrationId);
    }
    @Override
    public void displayPushNotification(Bundle data) {
        MobiLog.getLog().d(TAG, "displayPushNotification: method called");
        Localytics.displayPushNotification(data);
    }
    @Override
    public void setOptedOut(boolean newOptOut) {
        MobiLog.getLog().d(TAG, "setOptedOut: method called");
        Localytics.setOptedOut(newOptOut);
    }
    @Override
    public void appReadyEvent() {
        MobiLog.getLog().d(TAG, "appReadyEvent: method called");
        LocalyticsEvents.appReadyEvent();
    }
    @Override
    public void videoSummaryEvent(long timeWatched, String viewedContentType, String viewedMediaType, Channel viewedChannel, Program viewedShow, OnDemandItem viewedVod) {
        MobiLog.getLog().d(TAG, "videoSummaryEvent: method called");
        LocalyticsEvents.videoSummaryEvent(timeWatched, viewedContentType, viewedMediaType, viewedChannel, viewedShow, viewedVod);
    }
}
