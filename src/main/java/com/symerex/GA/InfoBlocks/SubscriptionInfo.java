/*
 * Stores subscription info in dimension 71 and reads it back.
 */
package com.symerex.GA.InfoBlocks;

public final class SubscriptionInfo extends InfoBlockBase {

    public SubscriptionInfo() {
    }

    public SubscriptionInfo(final String subscriptionInfo) {
        addDimension(71, subscriptionInfo);
    }

    /**
     * Returns null when built with the no-argument constructor.
     */
    public final String getSubscriptionInfo(){
        return getDimension(71);
    }
}
