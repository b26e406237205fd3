/*
 * Logs a subscription as a TRACK event of class SUBSCRIPTION and category SUBSCRIBE, whose payload
 * holds offer info plus the accrued order value given as a string.
 */
package com.symerex.client.connect.core.log.event.subscription;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class SubscribeEvent extends EventLog {
    public static final String CATEGORY = "SUBSCRIBE";

    public SubscribeEvent(String valueAccrued) {
        super("TRACK", "SUBSCRIPTION", CATEGORY);

        setPayload(new EventPayload.Builder()
                .offerInfo()
                .orderValueAccrued(valueAccrued)
                .build());
    }
}
