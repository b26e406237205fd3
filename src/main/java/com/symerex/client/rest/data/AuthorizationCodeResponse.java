/*
 * Holds a single code string, empty until filled in.
 */
package com.symerex.client.rest.data;

public class AuthorizationCodeResponse {

    public String code = "";


}
