/*
 * Sends a "BROWSE" tracking event with the SEL_FAVORITE_UNSET category. Unlike the set event, its
 * payload carries only the catalog section and no content info.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

// Event on browse page when a favorite is removed
public class UnsetFavoriteEvent extends EventLog {

    public static final String CATEGORY = "SEL_FAVORITE_UNSET";

    public UnsetFavoriteEvent(String catalogSection) {
        super("TRACK", "BROWSE", CATEGORY);
        setPayload(new EventPayload.Builder().catalogSection(catalogSection).build());
    }

}
