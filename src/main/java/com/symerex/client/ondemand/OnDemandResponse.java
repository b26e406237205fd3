package com.symerex.client.ondemand;

import java.util.ArrayList;
import java.util.List;

/**
 * Container to hold list OnDemand items as well as meta-data for the container. That can be handy when
 * we want to perform paging because on server each query's page is limited to a hard maximum
 * size, however if there are more items then they have be retrieved via next query with proper
 * offset.
 */
public class OnDemandResponse {

    /**
     * {@link List} list of OnDemand items returned by the response
     */
    private List<? extends BaseOnDemandItem> mItems;
    /**
     * Boolean value indicates if there are more data available on server
     */
    private boolean mHasMoreData;
    /**
     * Int value indicates the total number of results returned by the request
     */
    private int mTotalResults;

    /**
     * Constructor of OnDemandResponse.
     * It sets empty array list to mItems {@link List}
     */
    public OnDemandResponse() {
        // The default response has an empty list, no more data and a total of 0.
        this(new ArrayList<BaseOnDemandItem>());
    }

    /**
     * Constructor of OnDemandResponse.
     *
     * @param items set items
     */
    public OnDemandResponse(final List<? extends BaseOnDemandItem> items) {
        this(items, false);
    }

    /**
     * Constructor of OnDemandResponse.
     *
     * @param items        set items
     * @param hasMoreData  indicate if more data exist on server
     */
    public OnDemandResponse(final List<? extends BaseOnDemandItem> items, final boolean hasMoreData) {
        // The total defaults to 0, so lookups by id report no total even when they have items.
        this(items, hasMoreData, 0);
    }

    /**
     * Constructor of OnDemandResponse.
     *
     * @param items         set items
     * @param hasMoreData   indicate if more data exist on server
     * @param totalResults  set total results
     */
    public OnDemandResponse(final List<? extends BaseOnDemandItem> items, final boolean hasMoreData, int totalResults) {
        // The list is stored as given, without a copy, so later changes to it show up in getItems.
        this.mItems = items;
        this.mHasMoreData = hasMoreData;
        this.mTotalResults = totalResults;
    }

    /**
     * Get all items for this response
     *
     * @return list of items
     */
    public List<? extends BaseOnDemandItem> getItems() {
        return mItems;
    }

    /**
     * Check if more can be fetched from search with offset for the page
     *
     * @return boolean to indicate if more can be fetched
     */
    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /**
     * Return the total number of results for the request
     *
     * @return integer indicating total # results on server for the request
     */
    public int getTotalResults() {
        return mTotalResults;
    }
}
