/*
 * Defines an app-lifecycle TRACK event for the user's answer about an upgrade, pairing MobiLog's
 * current upgrade information with the consent flag stored under UpgradeConsent.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventPayload;

public class AppUpgradeConsentEvent extends EventLog {

    public static final String CATEGORY = "APP_UPGRADE_CONSENT";

    public AppUpgradeConsentEvent(final boolean userConsent) {
        super(EventConstants.Type.TRACK, EventConstants.Class.LIFECYCLE_APP, CATEGORY);
        setPayload(new EventPayload.Builder().upgradeInfo().upgradeConsent(userConsent).build());
    }
}
