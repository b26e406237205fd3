/*
 * Groups the push types and the event kinds that notifications can be enabled for.
 */
package com.symerex.client.rest.data;

public class NotificationSettingsConstants {
    /**
     * These constants carry no string of their own, so name() gives "APN" or "GCM".
     */
    public enum PUSH_TYPE {
        APN,
        GCM
    }

    /**
     * Each constant carries a lowercase string, so FAVORITE.getValue() returns "favorite" while
     * FAVORITE.name() returns "FAVORITE".
     */
    public enum ENABLED_EVENTS {

        FAVORITE("favorite"),
        WATCHLIST("watchlist"),
        SUBSCRIPTION("subscription"),
        MARKETING("marketing");

        private final String mEnabledEvents;

        private ENABLED_EVENTS(final String enabledEvents) {
            mEnabledEvents = enabledEvents;
        }

        public final String getValue() {
            return mEnabledEvents;
        }
    }

}
