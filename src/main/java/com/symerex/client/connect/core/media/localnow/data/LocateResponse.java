/*
 * Locate result: the matched experience and a zipcode, both non-null by default.
 */
package com.symerex.client.connect.core.media.localnow.data;

public class LocateResponse {
    public Experience experience = new Experience();
    public String zipcode = "";
}
