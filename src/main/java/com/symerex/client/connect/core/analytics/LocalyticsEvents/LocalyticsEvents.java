/*
 * Sends the same kinds of analytics events to Localytics through Localytics.tagEvent with
 * string-to-string attribute maps. Unlike the Firebase counterpart, one videoSummaryEvent covers
 * both live and on-demand playback by choosing a branch from which arguments are non-null. Values
 * go into the maps as given, without any validation step, and the attribute keys are spaced forms
 * of the Firebase keys.
 */
package com.symerex.client.connect.core.analytics.LocalyticsEvents;

import com.localytics.android.Localytics;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.OnDemandItem;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsEvents {

    /**
     * Event names as tagged in Localytics; DATA holds attribute keys and the fixed values placed
     * under some of them.
     */
    public static final class EVENTS {
        public static final String VIDEO_SUMMARY = "Video Summary";
        public static final String SUBSCRIPTION  = "Subscription";
        public static final String APP_READY     = "App Ready";

        public static final class DATA {
            public static final String VIDEO_DURATION                   = "Duration";
            public static final String CHANNEL_NAME                     = "Channel Name";
            public static final String PROGRAM_NAME                     = "Program Name";
            public static final String VIDEO_TITLE                      = "Content Title";
            public static final String MEDIA_TYPE                       = "Media Type";
            public static final String GENRES                           = "Genre List";
            public static final String NOT_AVAILABLE                    = "N/A";
            public static final String PROVIDER_NAME                    = "Provider Name";
            public static final String PROVIDER_ID                      = "Provider Id";
            public static final String SUBSCRIBED_STATUS                = "Subscribe status";
            public static final String OFFER_TRIAL                      = "Trial Offer";
            public static final String OFFER_NAME                       = "Offer Name";
            public static final String BILLING_PERIOD                   = "Billing Period";
            public static final String OFFER_PRICE                      = "Offer Price";
            public static final String OFFER_TRIAL_VALUE                = "13.00";
            public static final String OFFER_PREMIUM_SUBSCRIPTION_VALUE = "5.00";
            public static final String SUBSCRIBED                       = "Subscribed";
            public static final String UNSUBSCRIBED                     = "Unsubscribed";
        }
    }

    /**
     * Builds one Video Summary event for either live or VOD playback. Every one of the eight keys
     * is always put; those belonging to the branch not taken keep NOT_AVAILABLE. For example a
     * live call yields Provider Name and Provider Id of "N/A", while a call with every source null
     * yields "N/A" for all five derived fields.
     */
    public static void videoSummaryEvent(long videoSeconds, String videoTitle, String mediaType,
                                         Channel curChannel, Program curProgram, OnDemandItem curVod) {
        String program    = EVENTS.DATA.NOT_AVAILABLE;
        String channelName= EVENTS.DATA.NOT_AVAILABLE;
        String network    = EVENTS.DATA.NOT_AVAILABLE;
        String provider   = EVENTS.DATA.NOT_AVAILABLE;
        String genresList = EVENTS.DATA.NOT_AVAILABLE;

        Map<String,String> vidData = new HashMap<>();
        // The live branch wins whenever both channel and program are present, even if curVod is
        // also given.
        if(curChannel != null && curProgram != null) {
            program = curProgram.getName();
            channelName = curChannel.getName();
            genresList = curChannel.getCategories() != null ? curChannel.getCategories().toString() : EVENTS.DATA.NOT_AVAILABLE;
        } else if(curVod != null && curVod.getData() != null) {
            network = curVod.getData().network;
            provider = curVod.getData().provider_id;
            // getData() is already known to be non-null at this point. A missing genre_list falls
            // back to NOT_AVAILABLE.
            genresList = curVod.getData().genre_list != null ? curVod.getData().genre_list.toString() : EVENTS.DATA.NOT_AVAILABLE;
        }

        // Title and media type are stored as passed, so a null argument becomes a null map value.
        vidData.put(EVENTS.DATA.VIDEO_DURATION, String.valueOf(videoSeconds));
        vidData.put(EVENTS.DATA.VIDEO_TITLE, videoTitle);
        vidData.put(EVENTS.DATA.MEDIA_TYPE, mediaType);
        vidData.put(EVENTS.DATA.GENRES, genresList);
        vidData.put(EVENTS.DATA.CHANNEL_NAME, channelName);
        vidData.put(EVENTS.DATA.PROGRAM_NAME, program);
        vidData.put(EVENTS.DATA.PROVIDER_NAME, network);
        vidData.put(EVENTS.DATA.PROVIDER_ID, provider);
        Localytics.tagEvent(LocalyticsEvents.EVENTS.VIDEO_SUMMARY, vidData);
    }

    /**
     * Same attribute set and price choice as the Firebase subscription event, but with values put
     * directly into the map.
     */
    public static void subscriptionEvent(final boolean isUnsubscribing, boolean isTrial, String offerName, String billingPeriod) {
        Map<String,String> dataMap = new HashMap<>();
        String actionValue = isUnsubscribing ? EVENTS.DATA.UNSUBSCRIBED : EVENTS.DATA.SUBSCRIBED;
        dataMap.put(LocalyticsEvents.EVENTS.DATA.SUBSCRIBED_STATUS, actionValue);
        dataMap.put(LocalyticsEvents.EVENTS.DATA.OFFER_TRIAL, new Boolean(isTrial).toString());
        dataMap.put(LocalyticsEvents.EVENTS.DATA.OFFER_NAME, offerName);
        dataMap.put(LocalyticsEvents.EVENTS.DATA.BILLING_PERIOD, billingPeriod);
        // Trial picks OFFER_TRIAL_VALUE, any other case OFFER_PREMIUM_SUBSCRIPTION_VALUE.
        String priceValue = isTrial ? LocalyticsEvents.EVENTS.DATA.OFFER_TRIAL_VALUE : LocalyticsEvents.EVENTS.DATA.OFFER_PREMIUM_SUBSCRIPTION_VALUE;
        dataMap.put(LocalyticsEvents.EVENTS.DATA.OFFER_PRICE, priceValue);
        Localytics.tagEvent(LocalyticsEvents.EVENTS.SUBSCRIPTION, dataMap);
    }

    public static void appReadyEvent() {
        // Tagged with no attributes.
        Localytics.tagEvent(LocalyticsEvents.EVENTS.APP_READY);
    }

}
