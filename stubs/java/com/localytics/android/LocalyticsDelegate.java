// Stand-in for the Localytics SDK (com.localytics.android), which no registry serves here:
// what campaigns (the in-tree WebViewCampaign) need of the SDK to tag their events.
package com.localytics.android;

import java.util.Map;

interface LocalyticsDelegate {

    void tagEvent(String eventName, Map<String, String> attributes);

    void upload();

    boolean isLoggingEnabled();
}
