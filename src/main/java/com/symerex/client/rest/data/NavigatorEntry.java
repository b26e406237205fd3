/*
 * Holds one entry name, a count and a filter string.
 */
package com.symerex.client.rest.data;

public class NavigatorEntry {

    public String name = "";
    public int count = DefaultConstants.INTEGER_VALUE;
    public String filter = "";


}
