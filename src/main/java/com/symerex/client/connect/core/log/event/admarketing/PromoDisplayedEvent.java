/*
 * Defines a MARKETING-class TRACK event with category PROMO_DISPLAYED, whose payload holds only
 * the page-load information MobiLog has when the event is constructed.
 */
package com.symerex.client.connect.core.log.event.admarketing;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventPayload;

public final class PromoDisplayedEvent extends EventLog {

    public static final String CATEGORY = "PROMO_DISPLAYED";

    public PromoDisplayedEvent() {
        super(EventConstants.Type.TRACK, EventConstants.Class.MARKETING, CATEGORY);
        setPayload(new EventPayload.Builder().pageLoadInfo().build());
    }
}
