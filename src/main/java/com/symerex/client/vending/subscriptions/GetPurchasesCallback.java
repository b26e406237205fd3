/*
 * Callback receiving either a string-keyed map of PurchasedDetails or a VendingException on
 * failure.
 */
package com.symerex.client.vending.subscriptions;

import com.symerex.client.vending.error.VendingException;

import java.util.HashMap;

public interface GetPurchasesCallback {
    void onSuccess( HashMap<String, PurchasedDetails> purchases );

    void onFailure( VendingException exception );
}
