/*
 * Implements every LocalyticsInterface method with an empty body, so code holding this
 * implementation can make any analytics call and nothing is recorded, logged or forwarded.
 */
package com.symerex.client.connect.core.localytics;

import android.os.Bundle;

import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.OnDemandItem;

public class NoOpLocalytics implements LocalyticsInterface {
    @Override
    public void subscriptionEvent(boolean isUnsubscribing, boolean isTrial, String offerName, String billingPeriod) {
    }
    @Override
    public void setCustomerId(String customerId) {
    }
    @Override
    public void setPushRegistrationId(String registrationId) {
    }
    @Override
    public void displayPushNotification(Bundle data) {
    }
    @Override
    public void setOptedOut(boolean newOptOut) {
    }
    @Override
    public void appReadyEvent() {
    }
    /**
     * Null channel, show or item arguments are accepted without checks because nothing is read.
     */
    @Override
    public void videoSummaryEvent(long timeWatched, String viewedContentType, String viewedMediaType, Channel viewedChannel, Program viewedShow, OnDemandItem viewedVod) {
    }
}
