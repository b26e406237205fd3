package com.symerex.client.connect.core.log.event.subscription;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

/**
 * Shares the SUBSCRIPTION class with SubscribeEvent, under its own UNSUBSCRIBE category, and
 * carries the lost value as orderValueLost.
 */
public class UnsubscribeEvent extends EventLog {
    public static final String CATEGORY = "UNSUBSCRIBE";

    public UnsubscribeEvent(String valueLost) {
        super("TRACK", "SUBSCRIPTION", CATEGORY);

        setPayload(new EventPayload.Builder()
                .offerInfo()
                .orderValueLost(valueLost)
                .build());
    }
}
