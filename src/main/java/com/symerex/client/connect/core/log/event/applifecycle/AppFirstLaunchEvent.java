/*
 * Defines an app-lifecycle TRACK event for the first launch, recording the same three
 * download-trigger fields as the download-triggered event but no content information.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.payload.DownloadTriggerType;

public class AppFirstLaunchEvent extends EventLog {

    public static final String CATEGORY = "APP_FIRST_LAUNCH";

    public AppFirstLaunchEvent(final String downloadTrigger, final DownloadTriggerType downloadTriggerType, final String downloadTriggerIdentifier) {
        super(EventConstants.Type.TRACK, EventConstants.Class.LIFECYCLE_APP, CATEGORY);
        // A null trigger type throws NullPointerException inside the Builder, because its key
        // comes from getClass().
        setPayload(new EventPayload.Builder().downloadTrigger(downloadTrigger).downloadTriggerType(downloadTriggerType).downloadTriggerIdentifier(downloadTriggerIdentifier).build());
    }
}
