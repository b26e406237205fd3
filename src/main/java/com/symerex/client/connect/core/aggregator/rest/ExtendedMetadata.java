package com.symerex.client.connect.core.aggregator.rest;

/**
 * Class to store the extended metadata attributes of each Tile
 */
public class ExtendedMetadata {
    /**
     * A name and value pair; Tile.getExtendedProperty matches names ignoring case.
     */
    public String field_name = "";
    public String field_value = "";
}
