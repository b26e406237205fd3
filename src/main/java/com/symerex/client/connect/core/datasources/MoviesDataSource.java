/*
 * On-demand source for movies, supplying only the search request: VOD media whose em_format_ssi is
 * clip or feature and whose category is movies, sorted by availability start and air date
 * descending, then name ascending.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.ondemand.SearchRequest;

class MoviesDataSource extends OnDemandDataSource {
    protected MoviesDataSource() {
        super(Type.MOVIE);
    }

    @Override
    public SearchRequest.Builder createRequestData() {
        return new SearchRequest.Builder()
                .ofType(SearchRequest.MediaType.VOD)
                .applyingFilter("em_format_ssi", "clip,feature")
                .applyingFilter("category", "movies")
                .sortBy("start_of_availability,original_air_date,name", "desc,desc,asc");
    }
}
