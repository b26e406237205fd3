package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

/*
 Logs the last visible element of any section in a horizontal scrolling page.
 */
public class ViewLastVisibleIndexEvent extends EventLog {

    public static final String CATEGORY = "VIEW_LAST_VISIBLE_LIST_INDEX";

    /**
     * The payload pairs the catalog section with page-load info.
     */
    public ViewLastVisibleIndexEvent(String catalogSection) {
        super("TRACK", "BROWSE", CATEGORY);
        setPayload(new EventPayload.Builder().
                catalogSection(catalogSection).pageLoadInfo().build());
    }

}
