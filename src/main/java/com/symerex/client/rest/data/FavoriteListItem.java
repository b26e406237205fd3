/*
 * Describes one favorite entry with ids, types and a creation time that defaults to 0.
 */
package com.symerex.client.rest.data;

public class FavoriteListItem{
    public String id = "";
    public String type = "";
    public String ref_id = "";
    public String ref_type = "";
    public long created_time = DefaultConstants.LONG_VALUE;
}
