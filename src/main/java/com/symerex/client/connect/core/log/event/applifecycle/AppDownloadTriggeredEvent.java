/*
 * Defines an app-lifecycle TRACK event for a download trigger, whose payload stores the trigger
 * text, the trigger type, the trigger identifier and a content-info entry.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.DownloadTriggerType;

public class AppDownloadTriggeredEvent extends EventLog {

    public static final String CATEGORY = "APP_DOWNLOAD_TRIGGERED";

    public AppDownloadTriggeredEvent(final String downloadTrigger, final DownloadTriggerType downloadTriggerType, final String downloadTriggerIdentifier, final ContentInfo contentInfo) {
        super(EventConstants.Type.TRACK, EventConstants.Class.LIFECYCLE_APP, CATEGORY);
        // The content-info entry is read from MobiLog during construction. The trigger type is
        // keyed by its class's simple name; the other fields use fixed keys.
        setPayload(new EventPayload.Builder().downloadTrigger(downloadTrigger).downloadTriggerType(downloadTriggerType).downloadTriggerIdentifier(downloadTriggerIdentifier).contentInfo().build());
    }
}
