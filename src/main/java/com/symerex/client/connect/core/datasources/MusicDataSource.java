package com.symerex.client.connect.core.datasources;

import com.symerex.client.ondemand.SearchRequest;

/**
 * On-demand source for music: VOD media in the music category, sorted by ott_popularity and
 * availability start descending, then name ascending.
 */
class MusicDataSource extends OnDemandDataSource {
    protected MusicDataSource() {
        super(Type.MUSIC);
    }

    @Override
    public SearchRequest.Builder createRequestData() {
        return new SearchRequest.Builder()
                .ofType(SearchRequest.MediaType.VOD)
                .applyingFilter("category", "music")
                .sortBy("ott_popularity,start_of_availability,name", "desc,desc,asc");
    }
}
