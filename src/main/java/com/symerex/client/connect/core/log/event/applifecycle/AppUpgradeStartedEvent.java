/*
 * Defines an app-lifecycle TRACK event marking the start of an upgrade, with a payload holding
 * only MobiLog's upgrade information as read in the constructor.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventPayload;

public class AppUpgradeStartedEvent extends EventLog {

    public static final String CATEGORY = "APP_UPGRADE_STARTED";

    public AppUpgradeStartedEvent() {
        super(EventConstants.Type.TRACK, EventConstants.Class.LIFECYCLE_APP, CATEGORY);
        setPayload(new EventPayload.Builder().upgradeInfo().build());
    }
}
