/*
 * Holds a network's display name and thumbnail URI, both fixed at construction. The no-argument
 * form uses empty strings and serves as the placeholder header and the fallback when the metadata
 * lookup fails.
 */
package com.symerex.client.connect.mobile.newdetails;

/**
 * Stores network metadata
 */
public class NetworkMetadata {

    private String mNetworkName;
    private String mNetworkThumbnailUri;

    public NetworkMetadata(String networkName, String networkThumbnailUri) {
        mNetworkName = networkName;
        mNetworkThumbnailUri = networkThumbnailUri;
    }

    public NetworkMetadata() {
        this("", "");
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public String getNetworkThumbnailUri() {
        return mNetworkThumbnailUri;
    }
}
