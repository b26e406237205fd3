/*
 * Maps each ContentDataSource.Type to a new instance of its concrete data source. Each source
 * keeps its own paging state: the offset starts at 0, max results at 100, and the offset goes up
 * by one for each item getData emits. Every call therefore returns a source that starts at the
 * first page. UNKNOWN is the only enum value without a case, and a null type throws
 * NullPointerException from the switch.
 */
package com.symerex.client.connect.core.datasources;

public class ContentDataSourceFactory {

    /**
     * Builds a new object on each call, so two callers never share an offset or pending flag.
     */
    public static ContentDataSource createSource(ContentDataSource.Type dataType) {
        ContentDataSource source;
        switch (dataType) {
            case NETWORK:
                source = new NetworksDataSource();
                break;
            case CHANNEL:
                source = new ChannelsDataSource();
                break;
            case SERIES:
                source = new SeriesDataSource();
                break;
            case CLIP:
                source = new ClipsDataSource();
                break;
            case MUSIC:
                source = new MusicDataSource();
                break;
            case MOVIE:
                source = new MoviesDataSource();
                break;
            case VOD:
                source = new VodDataSource();
                break;
            case RECOMMENDATION:
                source = new RecommendationDataSource();
                break;
            case RECENTLY_WATCHED:
                source = new RecentlyWatchedDataSource();
                break;
            case FAVORITES:
                source = new FavoritesDataSource();
                break;
            case AGGREGATOR_LIST:
                source = new AggregatorDataSource();
                break;
            case MARKETING:
                source = new MarketingDataSource();
                break;
            case SEARCH_RESULT:
                source = new SearchResultDataSource();
                break;
            case FULL_SEARCH_QUERY:
                source = new FullSearchQueryDataSource();
                break;
            case RELATED_CONTENT:
                source = new RelatedDataSource();
                break;
            case LIVE:
                source = new LiveProgramDataSource();
                break;
            case OFFER:
                source = new OfferDataSource();
                break;
            // Only UNKNOWN reaches this branch, since every other Type has its own case.
            default:
                throw new IllegalArgumentException(
                        "ContentDataSourceFactory -> createSource() is called with illegal data type: " + dataType.name());
        }
        return source;
    }

}
