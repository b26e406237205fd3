/*
 * Holder for a purchase outcome; success defaults to false and price to empty.
 */
package com.symerex.client.connect.core.log.event.payload;

public class PurchaseInfo {

    public boolean purchaseSuccess = false;
    public String Price = "";

}
