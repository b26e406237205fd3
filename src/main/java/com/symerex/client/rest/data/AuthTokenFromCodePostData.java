/*
 * Builds token request fields preset to the authorization-code grant.
 */
package com.symerex.client.rest.data;

public class AuthTokenFromCodePostData extends AuthTokenPostData {



    public String code;

    /**
     * The superclass constructor runs first and sets client_id to "", then grant_type is
     * overwritten.
     */
    public AuthTokenFromCodePostData() {
        this.grant_type = "authorization_code";
        this.code = "";
    }

}
