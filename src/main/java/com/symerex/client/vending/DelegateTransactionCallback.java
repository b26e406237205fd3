/*
 * Reports the outcome of a delegated transaction: either the resulting purchase data or a vending
 * error.
 */
package com.symerex.client.vending;

import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.error.VendingException;

public interface DelegateTransactionCallback {

    void onSuccess(PurchasedData purchasedData);

    void onFailure(VendingException exception);
}
