/*
 * Sets up the on-demand data source of type CLIP, whose search asks for VOD items in the clip and
 * feature formats within the tv, news and sports categories.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.ondemand.SearchRequest;

/**
 * Main Clips DataSource class to load clips from the On Demand
 */

class ClipsDataSource extends OnDemandDataSource {

    protected ClipsDataSource() {
        super(Type.CLIP);
    }

    /**
     * Sorts by start_of_availability descending, then by name ascending; the builder is returned
     * unbuilt, so callers can still add to it.
     */
    public SearchRequest.Builder createRequestData() {
        return new SearchRequest.Builder()
                             .ofType(SearchRequest.MediaType.VOD)
                             .applyingFilter("em_format_ssi", "clip,feature")
                             .applyingFilter("category", "tv,news,sports")
                             .sortBy("start_of_availability,name", "desc,asc");
    }
}
