// Stand-in for the Localytics SDK (com.localytics.android), which no registry serves here:
// the campaign of a push message, handed to the messaging listener.
package com.localytics.android;

/**
 * Campaign of a push message about to be shown.
 */
public class PushCampaign extends Campaign {

    PushCampaign() {
    }
}
