/*
 * Locate inputs; latitude, longitude and zipcode are sent as query values, and all fields default
 * to empty strings.
 */
package com.symerex.client.connect.core.media.localnow.data;

public class LocateRequest {
    public String application = "";
    public String latitude = "";
    public String longitude = "";
    public String zipcode = "";
    public String ipa = "";

}
