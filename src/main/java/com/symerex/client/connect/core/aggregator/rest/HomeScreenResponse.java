package com.symerex.client.connect.core.aggregator.rest;

import java.util.Collections;
import java.util.List;

/**
 * Class represents the Top level JSON object for the base data model for the
 * aggregator response.
 */
public class HomeScreenResponse {
    /**
     * Defaults to an immutable empty list, so code must replace the list, never add to it.
     */
    public List<Tiles> tiles = Collections.emptyList();

    /**
     * Class to represent JSON object chunk representing the tiles data model.
     */
    public static class Tiles {
        public String tile_name = "";
        public String tile_description = "";
        /**
         * These defaults are immutable too; adding to them throws.
         */
        public List<Tile> tile_items = Collections.emptyList();
        public String tile_query = "";
        public List<ExtendedMetadata> extended_metadata_attributes = Collections.emptyList();
    }
}
