package com.symerex.client.connect.core.log.event.subscription;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

/**
 * Shares the SUBSCRIBE category and SUBSCRIPTION class with SubscribeEvent, and the lost value
 * also goes into orderValueAccrued, so the two events carry the same attributes.
 */
public class UnsubscribeEvent extends EventLog {
    public static final String CATEGORY = "SUBSCRIBE";

    public UnsubscribeEvent(String valueLost) {
        super("TRACK", "SUBSCRIPTION", CATEGORY);

        setPayload(new EventPayload.Builder()
                .offerInfo()
                .orderValueAccrued(valueLost)
                .build());
    }
}
