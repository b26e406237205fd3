/*
 * Records purchase success as custom dimension 18.
 */
package com.symerex.GA.InfoBlocks;

public final class PurchaseInfo extends InfoBlockBase {

    public final void setPurchaseSuccess(final String purchaseSuccess) {
        addDimension(18, purchaseSuccess);
    }
}
