/*
 * Outcome callback for purchase and cancel calls: plain success, or failure carrying a
 * VendingException.
 */
package com.symerex.client.vending.subscriptions;

import com.symerex.client.vending.error.VendingException;

public interface TransactionCallback {
    void onSuccess();

    void onFailure( VendingException exception );
}
