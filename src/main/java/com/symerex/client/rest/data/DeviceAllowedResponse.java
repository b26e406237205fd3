/*
 * Holds three device counts as primitive ints starting at zero.
 */
package com.symerex.client.rest.data;

public class DeviceAllowedResponse {
    public int allowed = DefaultConstants.INTEGER_VALUE;
    public int registered = DefaultConstants.INTEGER_VALUE;
    public int max = DefaultConstants.INTEGER_VALUE;
}
