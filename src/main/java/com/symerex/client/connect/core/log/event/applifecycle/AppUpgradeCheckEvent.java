/*
 * Defines an app-lifecycle TRACK event recording, under UpgradeNeeded, whether an upgrade is
 * needed, together with the upgrade information MobiLog holds when the event is constructed.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventPayload;

public class AppUpgradeCheckEvent extends EventLog {

    public static final String CATEGORY = "APP_UPGRADE_CHECK";

    public AppUpgradeCheckEvent(final boolean isUpgradeNeeded) {
        super(EventConstants.Type.TRACK, EventConstants.Class.LIFECYCLE_APP, CATEGORY);
        setPayload(new EventPayload.Builder().upgradeNeeded(isUpgradeNeeded).upgradeInfo().build());
    }
}
