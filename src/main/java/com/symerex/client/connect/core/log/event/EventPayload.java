/*
 * Holds the key-value map that forms an event's payload and fills it through a fluent Builder.
 * Each Builder method stores one entry: either a scalar such as a string, flag or number under a
 * fixed key, or an object under its class's simple name. Several methods take that object from the
 * MobiLog singleton rather than from arguments, so the payload reflects whatever MobiLog holds
 * when the builder runs. Readers get entries by key and can list the keys through a read-only
 * view.
 */
package com.symerex.client.connect.core.log.event;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;
import com.symerex.client.connect.core.log.event.payload.DownloadTriggerType;
import com.symerex.client.connect.core.log.event.payload.UnsubscribeFeedback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventPayload {

    /**
     * Putting the same key twice replaces the earlier value. HashMap gives the keys no fixed
     * order, which also applies to toString().
     */
    private final Map<String, Object> mPayloadContainer = new HashMap<>();

    /**
     * Private, so a payload can only be made through Builder.
     */
    private EventPayload() {}

    public Object get(final String key) {
        return mPayloadContainer.get(key);
    }

    /**
     * A read-only view of the live key set: it cannot change the map, but it reflects entries put
     * later.
     */
    public Set<String> getManifest() {
        return Collections.unmodifiableSet(mPayloadContainer.keySet());
    }

    @Override
    public String toString() {
        return mPayloadContainer.toString();
    }

    public static class Builder {

        /**
         * build() returns this same instance, so calls made on the Builder after build() still
         * change that payload.
         */
        private EventPayload payload;

        public Builder() {
            payload = new EventPayload();
        }

        /**
         * Keys the value by its runtime simple class name, so an UnsubscribeFeedback is stored
         * under "UnsubscribeFeedback". A null value throws NullPointerException at getClass().
         */
        private Builder put(final Object value) {
            return put(value.getClass().getSimpleName(), value);
        }

        private Builder put(final String key, final Object value) {
            payload.mPayloadContainer.put(key, value);
            return this;
        }

        public Builder pageLoadInfo() {
            return put(MobiLog.getLog().getPageLoadInfo());
        }

        public Builder catalogSection(final String catalogSection) {
            return put("CatalogSection", catalogSection);
        }

        public Builder filterMap(final Map<String, String> filterMap) {
            // Stored as one JSON string under FilterKVC rather than as a map, so an entry
            // genre=drama becomes {"genre":"drama"}.
            return put("FilterKVC", new JSONObject(filterMap).toString());
        }

        public Builder downloadTrigger(final String downloadTrigger) {
            return put("DownloadTrigger", downloadTrigger);
        }

        public Builder downloadTriggerType(final DownloadTriggerType downloadTriggerType) {
            return put(downloadTriggerType);
        }

        public Builder downloadTriggerIdentifier(final String downloadTriggerIdentifier) {
            return put("DownloadTriggerIdentifier", downloadTriggerIdentifier);
        }

        public Builder offerInfo() {
            return put(MobiLog.getLog().getOfferInfo());
        }

        public Builder orderValueAccrued(final String orderValueAccrued) {
            return put("OrderValueAccrued", orderValueAccrued);
        }

        public Builder orderValueLost(final String orderValueLost) {
            return put("OrderValueLost", orderValueLost);
        }

        public Builder unsubscribeFeedback(final List<String> unsubscribeReasonList) {
            final UnsubscribeFeedback unsubscribeFeedback = new UnsubscribeFeedback();
            // Wraps the caller's list without copying it, so later changes to that list still show
            // through. A null list throws NullPointerException here.
            unsubscribeFeedback.UnsubscribeReasonList = Collections.unmodifiableList(unsubscribeReasonList);
            return put(unsubscribeFeedback);
        }

        public Builder tileInfo() {
            return put(MobiLog.getLog().getTileInfo());
        }

        public Builder contentInfo() {
            return put(MobiLog.getLog().getContentInfo());
        }

        public Builder mediaInfo() {
            return put(MobiLog.getLog().getMediaInfo());
        }

        public Builder mediaPlayerInfo() {
            return put(MobiLog.getLog().getMediaPlayerInfo());
        }

        public Builder mediaStats() {
            return put(MobiLog.getLog().getMediaStats());
        }

        public Builder bufferingInfo() {
            return put(MobiLog.getLog().getBufferingInfo());
        }

        public Builder realtimeOffsetMillis(final long realTimeOffsetMillis) {
            return put("RealTimeOffsetMillis", realTimeOffsetMillis);
        }

        public Builder upgradeNeeded(final boolean isUpgradeNeeded) {
            return put("UpgradeNeeded", isUpgradeNeeded);
        }

        public Builder upgradeInfo() {
            return put(MobiLog.getLog().getUpgradeInfo());
        }

        public Builder upgradeConsent(final boolean userConsent) {
            return put("UpgradeConsent", userConsent);
        }

        public Builder appUsageDuration(final long appUsageDuration) {
            return put("AppUsageDuration", appUsageDuration);
        }

        public Builder authPlatform(final AuthPlatform authPlatform) {
            return put(authPlatform);
        }

        public Builder authService(final AuthService authService) {
            return put(authService);
        }

        public Builder authReferer(final String referer) {
            return put("AuthReferer", referer);
        }

        public Builder dialogInfo() {
            return put(MobiLog.getLog().getDialogInfo());
        }

        public Builder screenViewInfo() {
            return put(MobiLog.getLog().getScreenViewInfo());
        }

        public EventPayload build() {
            return payload;
        }
    }
}
