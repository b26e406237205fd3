/*
 * Holds the grant type and client id shared by the token request subclasses.
 */
package com.symerex.client.rest.data;

public class AuthTokenPostData {


    public String grant_type;
    public String client_id;

    /**
     * Subclass constructors rely on this running first and then replace grant_type.
     */
    public AuthTokenPostData() {
        grant_type = "";
        client_id = "";
    }

}
