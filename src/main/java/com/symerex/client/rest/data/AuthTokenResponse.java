/*
 * Holds token response fields, each set from DefaultConstants so that no field starts null.
 */
package com.symerex.client.rest.data;

public class AuthTokenResponse {


    public String token_type;
    public String access_token;
    public String scope;
    /**
     * A boxed Long that defaults to 0, so an unset lifetime reads as zero rather than null.
     */
    public Long expires_in;
    public String refresh_token;


    public AuthTokenResponse() {
        token_type = DefaultConstants.STRING_VALUE;
        access_token = DefaultConstants.STRING_VALUE;
        scope = DefaultConstants.STRING_VALUE;
        expires_in = DefaultConstants.LONG_VALUE;
        refresh_token = DefaultConstants.STRING_VALUE;
    }

}
