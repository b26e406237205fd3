/*
 * Pairs the all-experiences request and response; both halves start out non-null.
 */
package com.symerex.client.connect.core.media.localnow.data;

public class AppExtAllExpResponse {
    public AllExpRequest request = new AllExpRequest();
    public AllExpResponse response = new AllExpResponse();
}
