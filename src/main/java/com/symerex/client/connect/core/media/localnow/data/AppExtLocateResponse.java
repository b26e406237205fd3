/*
 * Pairs a locate request and response; LocalNowDataModel reads only the request's coordinates and
 * zipcode.
 */
package com.symerex.client.connect.core.media.localnow.data;

public class AppExtLocateResponse {
    public LocateRequest request = new LocateRequest();
    public LocateResponse response = new LocateResponse();
}
