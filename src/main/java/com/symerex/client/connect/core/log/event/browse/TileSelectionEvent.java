/*
 * Logs a tile selection in a catalog section as a "BROWSE" tracking event; its payload chains the
 * section with the builder's tile info and content info.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class TileSelectionEvent extends EventLog {

    public static final String CATEGORY = "SEL_TILE";

    public TileSelectionEvent(String catalogSection) {
        super("TRACK", "BROWSE", CATEGORY);

        setPayload(new EventPayload.Builder().
                catalogSection(catalogSection).tileInfo().contentInfo().build());
    }

}
