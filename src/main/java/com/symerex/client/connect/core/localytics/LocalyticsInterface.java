/*
 * Declares the analytics calls the app can make: subscription, app-ready and video-summary events,
 * customer and push-registration identifiers, push display and opt-out. NoOpLocalytics and
 * RealLocalytics implement it.
 */
package com.symerex.client.connect.core.localytics;

import android.os.Bundle;

import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.OnDemandItem;

public interface LocalyticsInterface {
    public void subscriptionEvent(boolean isUnsubscribing, boolean isTrial, String offerName, String billingPeriod);
    public void setCustomerId(String customerId);
    public void setPushRegistrationId(String registrationId);
    public void displayPushNotification(Bundle data);
    public void setOptedOut(boolean newOptOut);
    public void appReadyEvent();
    public void videoSummaryEvent(long timeWatched, String viewedContentType, String viewedMediaType, Channel viewedChannel, Program viewedShow, OnDemandItem viewedVod);
}
