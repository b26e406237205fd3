/*
 * Defines an app-lifecycle TRACK event with a single payload entry, AppUsageDuration. The passed
 * long is boxed with no unit conversion or range check, so zero or negative values pass through
 * unchanged.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventPayload;

public class AppUsageDurationEvent extends EventLog {

    public static final String CATEGORY = "APP_USAGE_DURATION";

    public AppUsageDurationEvent(final long appUsageDuration) {
        super(EventConstants.Type.TRACK, EventConstants.Class.LIFECYCLE_APP, CATEGORY);
        setPayload(new EventPayload.Builder().appUsageDuration(appUsageDuration).build());
    }
}
