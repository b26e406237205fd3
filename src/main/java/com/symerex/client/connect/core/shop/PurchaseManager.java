/*
 * Lazily creates and returns one shared PurchaseManager; the private constructor stops other
 * classes from creating instances.
 */
package com.symerex.client.connect.core.shop;

public class PurchaseManager extends BasePurchaseManager {
    private static PurchaseManager mInstance = null;

    private PurchaseManager() {

    }

    public static PurchaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new PurchaseManager();
        }

        return mInstance;
    }
}
