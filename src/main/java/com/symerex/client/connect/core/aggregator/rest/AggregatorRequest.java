/*
 * Holds an immutable pair describing one aggregator request: its request type and the tile
 * identifier, both fixed at construction.
 */
package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.connect.core.Constants;

/**
 *  Wrapper to store internal app information about requests made to aggregator
 */
public class AggregatorRequest {
    private final Constants.AggregatorRequestType mRequestType;
    private final String mTileIdentifier;

    public AggregatorRequest(Constants.AggregatorRequestType requestType, String identifier){
        this.mRequestType = requestType;
        // The identifier is stored as given, with no null check.
        this.mTileIdentifier = identifier;
    }

    public Constants.AggregatorRequestType getRequestType() {
        return mRequestType;
    }

    public String getTileIdentifier() {
        return mTileIdentifier;
    }

}
