/*
 * Signals whether initialization succeeded or failed with a vending error.
 */
package com.symerex.client.vending;

import com.symerex.client.vending.error.VendingException;

public interface InitCallback {

    void onSuccess();
    void onFailure(VendingException exception);
}
