package com.symerex.client.ondemand;

import com.symerex.client.rest.MobiRestConnector;

import java.util.List;

/**
 * A request object that will be used to store inventory id's to be processed by the {@link OnDemand#getInventories(InventoryRequest inventoryRequest)}.
 */
public class InventoryRequest {

    private List<String> mInventoryIds;
    /**
     * Requests start with the connector's default cache time, and only code in this package can
     * change it.
     */
    private String mCacheExpireTime = MobiRestConnector.CACHE_TIME_DEFAULT;

    /**
     * Constructor of {@link InventoryRequest}.
     *
     * @param inventoryIds {@link List<String>} of inventory identifiers.
     */
    public InventoryRequest(List<String> inventoryIds) {
        // The list is kept as given, not copied, so changes the caller makes later are seen by the
        // request; an empty or null list makes getSeries and getInventories emit an error.
        this.mInventoryIds = inventoryIds;
    }

    /**
     * Cache expire time for the request.
     *
     * @param cacheExpireTime the cache expire time.
     */
    void setCacheExpireTime(String cacheExpireTime) {
        mCacheExpireTime = cacheExpireTime;
    }

    /**
     * Cache expire time for the request.
     *
     * @return the cache expire time.
     */
    String getCacheExpireTime() {
        return mCacheExpireTime;
    }

    /**
     * Inventory id's list object.
     *
     * @return the mInventoryIds
     */
    List<String> getInventoryIds() {
        return mInventoryIds;
    }
}
