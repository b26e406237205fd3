package com.symerex.client.connect.core.aggregator.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the JSON response object of the channel listing.
 */
public class ChannelListingResponse {
    /**
     * Defaults to empty strings and lists so fields the JSON leaves out are not null.
     */
    public String tile_name = "";
    public String tile_description = "";

    /** List of channels */
    public List<Tile> tile_items = new ArrayList<>();

}
