/*
 * Logs an up-next interaction as a "BROWSE" tracking event. It takes no arguments; its payload
 * comes only from the builder's content, media, media-stats and offer parts.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class UpNextInteractionEvent extends EventLog {

    public static final String CATEGORY = "SEL_UP_NEXT";

    public UpNextInteractionEvent() {
        super("TRACK", "BROWSE", CATEGORY);
        MobiLog.getLog();
        setPayload(new EventPayload.Builder().contentInfo().mediaInfo().mediaStats().offerInfo().build());
    }
}
