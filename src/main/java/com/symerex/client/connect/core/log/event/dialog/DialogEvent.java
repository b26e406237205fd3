/*
 * Builds a dialog tracking event whose payload carries only dialog info, tagged with the fixed
 * TRACK and BROWSE strings and the DIALOG category.
 */
package com.symerex.client.connect.core.log.event.dialog;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class DialogEvent extends EventLog {

    public static final String CATEGORY = "DIALOG";

    public DialogEvent() {
        super("TRACK", "BROWSE", CATEGORY);

        // payload
        EventPayload eventPayload = new EventPayload.Builder()
                .dialogInfo()
                .build();
        setPayload(eventPayload);
    }

}
