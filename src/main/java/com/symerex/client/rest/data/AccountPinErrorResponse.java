/*
 * Carries an error code, detail and message as public strings, each starting empty.
 */
package com.symerex.client.rest.data;

public class AccountPinErrorResponse {
    public String error_code = "";
    public String error_detail = "";
    public String error_message = "";
}
