// Stand-in for the Localytics SDK (com.localytics.android), which no registry serves here:
// base of the marketing campaigns (the in-tree WebViewCampaign and push campaigns).
package com.localytics.android;

/**
 * A marketing campaign. schemaVersion is the campaign schema of the server, 0 when unset.
 */
public abstract class Campaign {
    protected long schemaVersion;

    public Campaign() {
    }
}
