/*
 * Defines an app-lifecycle TRACK event with category APP_LAUNCH; unlike its sibling events, its
 * constructor sets no payload.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventConstants;

public class AppLaunchEvent extends EventLog {

    public static final String CATEGORY = "APP_LAUNCH";

    public AppLaunchEvent() {
        super(EventConstants.Type.TRACK, EventConstants.Class.LIFECYCLE_APP, CATEGORY);
    }
}
