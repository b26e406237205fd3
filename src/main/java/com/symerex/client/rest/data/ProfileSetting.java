/*
 * Holds one key and value pair, both starting empty.
 */
package com.symerex.client.rest.data;

public class ProfileSetting {

    public String key = "";
    public String value  = "";

    public ProfileSetting() {
    }
}
