/*
 * Carries an error code, detail and message as strings that start empty, the same shape as
 * AccountPinErrorResponse.
 */
package com.symerex.client.rest.data;

public class ProfileErrorResponse {
    public String error_code = "";
    public String error_detail = "";
    public String error_message = "";
}
