/*
 * Logs that the content filters were reset in a catalog section, as a "BROWSE" tracking event
 * whose payload holds only that section.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class ContentFilterResetEvent extends EventLog {

    public static final String CATEGORY = "SEL_CONTENT_FILTER_RESET";

    public ContentFilterResetEvent(String catalogSection) {
        super("TRACK", "BROWSE", CATEGORY);
        setPayload(new EventPayload.Builder().catalogSection(catalogSection).build());
    }

}
