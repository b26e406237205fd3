/*
 * Builds request fields that pair an access token with a request for a code.
 */
package com.symerex.client.rest.data;

public class AuthorizationCodePostData extends AuthTokenPostData {

    /**
     * grant_type is "access_token", while response_type "code" names what is asked for; scope and
     * token start empty.
     */
    public AuthorizationCodePostData() {
        this.grant_type = "access_token";
        this.response_type = "code";
        this.scope = "";
        this.access_token = "";
    }

    public String response_type;
    public String scope;
    public String access_token;
}
