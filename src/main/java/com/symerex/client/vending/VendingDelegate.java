/*
 * Hands purchasing and unsubscribing of an offer to an outside implementation, which reports
 * through DelegateTransactionCallback, and returns an offer's purchase data directly.
 */
package com.symerex.client.vending;

import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasedData;

public interface VendingDelegate {
    void purchaseOffer(final OfferData offerData, final DelegateTransactionCallback callback);

    void unsubscribeFromOffer(final OfferData offerData, final DelegateTransactionCallback callback);

    PurchasedData getPurchaseDataForOffer(final OfferData offerData);
}
