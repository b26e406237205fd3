/*
 * Holds account state as public fields, each starting at an empty string or false, so a new
 * instance never holds null.
 */
package com.symerex.client.rest.data;

public class Account {
    public String account_id = "";
    public boolean has_uv_access = DefaultConstants.BOOLEAN_VALUE;
    public String status = "";
    public boolean pin_enabled = DefaultConstants.BOOLEAN_VALUE;
    public boolean parental_control_enabled = DefaultConstants.BOOLEAN_VALUE;
}
