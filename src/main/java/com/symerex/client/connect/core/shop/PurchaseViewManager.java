package com.symerex.client.connect.core.shop;

import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.vending.error.VendingException;

/**
 * Handle the payment view for a specific application
 *
 */
public class PurchaseViewManager extends BasePurchaseViewManager {
    
    /**
     * Process custom errors specific to this application
     */
    public static void processCustomError(int errorState, VendingException exception, ErrorAlert.DefaultErrorListener listener) {
    }

    /**
     * Create account errors
     */
    protected static int getFreeTrialSubscriptionError(VendingException exception, boolean isTrial) {
        // Minus one means no application-specific error applies to this exception.
        return -1;
    }


}
