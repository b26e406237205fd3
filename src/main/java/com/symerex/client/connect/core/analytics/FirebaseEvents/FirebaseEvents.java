/*
 * Builds Firebase Analytics event bundles for video playback summaries (on-demand and live),
 * subscription changes and app readiness, and logs each one through
 * AppManager.getFirebaseAnalytics(). The nested constant classes hold the event names, the
 * parameter keys and a few fixed parameter values. Both summary methods start from the same
 * four-key bundle made by getVideoSummaryBasicParams and then add keys for their own source. Every
 * string value in these bundles first passes through FirebaseLogger.getValidValue.
 */
package com.symerex.client.connect.core.analytics.FirebaseEvents;

import android.os.Bundle;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.logger.FirebaseLogger;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.OnDemandItem;

public class FirebaseEvents {

    /**
     * Event names as logged to Firebase; the nested DATA class holds parameter keys plus the fixed
     * values placed under some of them.
     */
    public static final class EVENTS {
        public static final String VOD_SUMMARY_EVENT    = "VodSummaryEvent";
        public static final String LIVE_SUMMARY_EVENT   = "LiveSummaryEvent";
        public static final String USER_PROFILE         = "UserProfile";
        public static final String SUBSCRIPTION         = "Subscription";
        public static final String APP_READY            = "AppReady";
        public static final String INITIALIZE_FIREBASE  = "InitializeFirebase";

        public static final class DATA {
            public static final String VIDEO_DURATION                   = "Duration";
            public static final String CHANNEL_NAME                     = "ChannelName";
            public static final String PROGRAM_NAME                     = "ProgramName";
            public static final String VIDEO_TITLE                      = "ContentTitle";
            public static final String MEDIA_TYPE                       = "MediaType";
            public static final String GENRES                           = "GenreList";
            /**
             * Stored as the genre value when a VOD item or channel has no genre list.
             */
            public static final String NOT_AVAILABLE                    = "N/A";
            public static final String PROVIDER_NAME                    = "ProviderName";
            public static final String PROVIDER_ID                      = "ProviderId";
            public static final String SUBSCRIBED_STATUS                = "SubscribeStatus";
            public static final String OFFER_TRIAL                      = "TrialOffer";
            public static final String OFFER_NAME                       = "OfferName";
            public static final String BILLING_PERIOD                   = "BillingPeriod";
            public static final String OFFER_PRICE                      = "OfferPrice";
            /**
             * Fixed price strings chosen by the trial flag in subscriptionEvent and sent under
             * OFFER_PRICE.
             */
            public static final String OFFER_TRIAL_VALUE                = "13.00";
            public static final String OFFER_PREMIUM_SUBSCRIPTION_VALUE = "5.00";
            public static final String SUBSCRIBED                       = "Subscribed";
            public static final String UNSUBSCRIBED                     = "Unsubscribed";
        }
    }

    /**
     * Logs a VOD summary: the shared duration, title, media type and genre keys plus provider name
     * (from the item's network field) and provider id. curVod and its getData() result are
     * dereferenced without a check, so both must be non-null.
     */
    public static void vodSummaryEvent(long videoSeconds, String videoTitle, String mediaType, OnDemandItem curVod) {

        String network    = curVod.getData().network;
        String provider   = curVod.getData().provider_id;
        // getData() is already known to be non-null at this point. A missing genre_list falls
        // back to NOT_AVAILABLE.
        String  genresList = curVod.getData().genre_list != null ?
                    curVod.getData().genre_list.toString() : FirebaseEvents.EVENTS.DATA.NOT_AVAILABLE;

        // The genre value is either genre_list.toString() or NOT_AVAILABLE before it reaches the
        // shared builder.
        Bundle params = getVideoSummaryBasicParams(videoSeconds, videoTitle, mediaType, genresList);

        params.putString(FirebaseEvents.EVENTS.DATA.PROVIDER_NAME, FirebaseLogger.getValidValue(network));
        params.putString(FirebaseEvents.EVENTS.DATA.PROVIDER_ID, FirebaseLogger.getValidValue(provider));

        AppManager.getFirebaseAnalytics().logEvent(EVENTS.VOD_SUMMARY_EVENT, params);
    }

    /**
     * Logs a live summary with the shared keys plus channel and program names. curChannel and
     * curProgram are dereferenced directly and must be non-null; genres come from the channel's
     * categories, or NOT_AVAILABLE when those are null.
     */
    public static void liveSummaryEvent(long videoSeconds, String videoTitle, String mediaType,
                                        Channel curChannel, Program curProgram) {

        String program    = curProgram.getName();
        String channelName= curChannel.getName();
        String  genresList = curChannel.getCategories() != null ?
                curChannel.getCategories().toString() : FirebaseEvents.EVENTS.DATA.NOT_AVAILABLE;

        Bundle params = getVideoSummaryBasicParams(videoSeconds, videoTitle, mediaType, genresList);

        params.putString(FirebaseEvents.EVENTS.DATA.CHANNEL_NAME, FirebaseLogger.getValidValue(channelName));
        params.putString(FirebaseEvents.EVENTS.DATA.PROGRAM_NAME, FirebaseLogger.getValidValue(program));

        AppManager.getFirebaseAnalytics().logEvent(EVENTS.LIVE_SUMMARY_EVENT, params);

    }

    /**
     * Creates a fresh Bundle holding the four keys common to both summary events. The duration is
     * turned into text before validation, so 125 seconds is stored as "125".
     */
    private static Bundle getVideoSummaryBasicParams(long videoSeconds, String videoTitle,
                                              String mediaType, String genres) {

        Bundle params = new Bundle();

        params.putString(FirebaseEvents.EVENTS.DATA.VIDEO_DURATION,
                FirebaseLogger.getValidValue(String.valueOf(videoSeconds)));
        params.putString(FirebaseEvents.EVENTS.DATA.VIDEO_TITLE,
                FirebaseLogger.getValidValue(videoTitle));
        params.putString(FirebaseEvents.EVENTS.DATA.MEDIA_TYPE,
                FirebaseLogger.getValidValue(mediaType));
        params.putString(FirebaseEvents.EVENTS.DATA.GENRES,
                FirebaseLogger.getValidValue(genres));

        return params;
    }

    /**
     * Logs a subscribe or unsubscribe action with trial flag, offer name, billing period and a
     * price picked from the fixed constants. For example isUnsubscribing=false, isTrial=true gives
     * SubscribeStatus "Subscribed", TrialOffer "true" and OfferPrice OFFER_TRIAL_VALUE.
     */
    public static void subscriptionEvent(boolean isUnsubscribing, boolean isTrial, String offerName,
                                         String billingPeriod) {

        Bundle params = new Bundle();

        String actionValue = isUnsubscribing ? EVENTS.DATA.UNSUBSCRIBED : EVENTS.DATA.SUBSCRIBED;
        params.putString(FirebaseEvents.EVENTS.DATA.SUBSCRIBED_STATUS,
                FirebaseLogger.getValidValue(actionValue));
        params.putString(FirebaseEvents.EVENTS.DATA.OFFER_TRIAL,
                FirebaseLogger.getValidValue(new Boolean(isTrial).toString()));
        params.putString(FirebaseEvents.EVENTS.DATA.OFFER_NAME,
                FirebaseLogger.getValidValue(offerName));
        params.putString(FirebaseEvents.EVENTS.DATA.BILLING_PERIOD,
                FirebaseLogger.getValidValue(billingPeriod));
        // The price depends only on isTrial, not on offerName or billingPeriod.
        String priceValue = isTrial ? FirebaseEvents.EVENTS.DATA.OFFER_TRIAL_VALUE :
                FirebaseEvents.EVENTS.DATA.OFFER_PREMIUM_SUBSCRIPTION_VALUE;
        params.putString(FirebaseEvents.EVENTS.DATA.OFFER_PRICE,
                FirebaseLogger.getValidValue(priceValue));

        AppManager.getFirebaseAnalytics().logEvent(EVENTS.SUBSCRIPTION, params);

    }

    public static void appReadyEvent() {

        // A null bundle logs the event with no parameters.
        AppManager.getFirebaseAnalytics().logEvent(FirebaseEvents.EVENTS.APP_READY, null);

    }

}
