/*
 * Lists series from the on-demand search, sorted by series_name in ascending order; paging and
 * conversion come from OnDemandDataSource.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.ondemand.SearchRequest;

class SeriesDataSource extends OnDemandDataSource {

    protected SeriesDataSource() {
        super(Type.SERIES);
    }

    @Override
    public SearchRequest.Builder createRequestData() {
        return new SearchRequest.Builder()
                .ofType(SearchRequest.MediaType.SERIES)
                .sortBy("series_name", "asc");
    }
}
