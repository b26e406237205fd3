/*
 * Logs that a favorite was set in a catalog section, as a "BROWSE" tracking event whose payload
 * adds the builder's content info to the section.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class SetFavoriteEvent extends EventLog {

    public static final String CATEGORY = "SEL_FAVORITE_SET";

    public SetFavoriteEvent(String catalogSection) {
        super("TRACK", "BROWSE", CATEGORY);
        setPayload(new EventPayload.Builder().catalogSection(catalogSection).
                contentInfo().build());
    }

}
