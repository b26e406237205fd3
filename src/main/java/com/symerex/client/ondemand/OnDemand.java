package com.symerex.client.ondemand;

import com.symerex.client.rest.GuideAPIv2;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHit;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.SearchSuggestionResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.SuggestionData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.VideoOnDemandResponse;
import com.symerex.client.rest.data.sharedref.SharedRefSearchHit;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;

/**
 * Main API for accessing content that is primarily on demand (supports that, but not all OnDemand
 * items belong to Series).
 */
public class OnDemand {

    private final Logger mLogger = LoggerFactory.getLogger(OnDemand.class);
    private GuideAPIv2 mGuideApi;
    private GuideAPIv2 mGuideApiSecure;
    private final static String EM_FORMAT_SSI = "em_format_ssi";
    private final static String EM_FORMAT_EPISODE = "episode";
    private final static String EM_FORMAT_SEGMENT = "segment";
    private final static String EM_FORMAT_CLIP = "clip";
    private final static String EM_FORMAT_FEATURE = "feature";

    private static final String REF_TYPE_SERIES = "series";
    private static final String REF_TYPE_VOD = "vod";
    private static final String ERROR_INVALID_REQUEST = "Request parameters are invalid";
    private static final String ERROR_NO_INVENTORY = "Get request resulted in no inventories";

    /**
     * Different types of content that might be returned by request to {@link OnDemand}
     */
    public enum ContentType {
        /**
         * Item is a Series
         */
        SERIES,
        /**
         * Item is an Episode
         */
        EPISODE,
        /**
         * Item is a Segment
         */
        SEGMENT,
        /**
         * Item is a Clip
         */
        CLIP,
        /**
         * Item is a Feature
         */
        FEATURE,
        /**
         * Item is a Program
         */
        PROGRAM,
        /**
         * Item is a SharedRef SearchHit.
         */
        SHARED_REF_SEARCH_HIT;
    }

    /**
     * Constructor of {@link OnDemand}.
     *
     * @param guideAPI       Guide API to access SymeRex backend
     * @param guideApiSecure Secure Guide API to access SymeRex backend
     */
    public OnDemand(GuideAPIv2 guideAPI, GuideAPIv2 guideApiSecure) {
        // Asserts only run when assertions are enabled; otherwise a null API is accepted here and
        // fails on first use.
        assert guideAPI != null;
        assert guideApiSecure != null;
        this.mGuideApi = guideAPI;
        this.mGuideApiSecure = guideApiSecure;
    }

    /**
     * Which version of search will be used. By default uses Search V5.1 API.
     */
    public enum SearchMode {
        SEARCH_V5,
        SEARCH_V5_1
    }

    /**
     * Setting SEARCH_V5 here forces every search and suggestion call onto the V5 endpoints,
     * whatever each request asks for.
     */
    public SearchMode mSearchMode = SearchMode.SEARCH_V5_1;

    public void setSearchMode(SearchMode searchMode) {
        mSearchMode = searchMode;
    }

    //  Recommendation APIs

    /**
     * Fetches a group of recommended content for the parameters given in the request.
     *
     * @param getRecommendationRequest {@link SearchRequest} Required parameters:
     *                                 <br>Profile ID of the user to obtain the recommendations.
     *                                 <br>Length.
     *                                 Optional parameters:
     *                                 <br>Authentication Bearer.
     *                                 <br>Offset.
     *                                 <br>Facets.
     *                                 <br>Recommendation Types.
     * @return OnDemandResponse observable containing items and number of total results
     */
    public Observable<OnDemandResponse> getRecommendation(final SearchRequest getRecommendationRequest) {
        // Recommendations return only ids and types, so each page is followed by a second lookup
        // of the hit details.
        return mGuideApiSecure
                .getRecommendations(getRecommendationRequest.getProfileID(),
                        getRecommendationRequest.getAuthBearer(),
                        getRecommendationRequest.getRecommendationTypes(),
                        getRecommendationRequest.getFacets(),
                        getRecommendationRequest.getOffset(),
                        getRecommendationRequest.getLength())
                .flatMap(new Func1<SearchResponse, Observable<OnDemandResponse>>() {
                    @Override
                    public Observable<OnDemandResponse> call(final SearchResponse searchResponse) {
                        // The Single from fetchSearchHitDetails is turned into an Observable so it
                        // can be flat-mapped into this stream.
                        return fetchSearchHitDetails(getRecommendationRequest, searchResponse).toObservable();
                    }
                });

    }

    /**
     * An empty id list yields an empty stream with no network call. Each lookup runs on its own
     * new thread, and a failure becomes an empty response, so one failed lookup does not fail the
     * merged result.
     */
    private Observable<OnDemandResponse> createSearchHitDetailsObservable(final List<String> hitRefIds, boolean isSeries) {
        return hitRefIds.isEmpty() ? Observable.empty() : (isSeries
                ? OnDemand.this.getSeries(new InventoryRequest(hitRefIds))
                : OnDemand.this.getInventories(new InventoryRequest(hitRefIds)))
                .subscribeOn(Schedulers.newThread())
                .onErrorReturn(new Func1<Throwable, OnDemandResponse>() {
                    @Override
                    public OnDemandResponse call(final Throwable throwable) {
                        return new OnDemandResponse();
                    }
                });
    }


    /**
     * This search API is a convenient at-a-glance view of search results grouped by navigator across databases.
     *
     * @param getSearchResultsRequest {@link SearchRequest} Required parameters:
     *                                <br>Search String.
     *                                <br>Length.
     *                                <br>Ref Types.
     *                                Optional parameters:
     *                                <br>Sort By.
     *                                <br>Sort Direction.
     *                                <br>Offset.
     *                                <br>Facets.
     *                                <br>Filter Expression.
     * @return list of navigators
     */
    public Observable<List<Navigator>> searchNetworks(final SearchRequest getSearchResultsRequest) {
        // An empty ref types list is rejected before any request is made.
        return getSearchResultsRequest.getRefTypesList().size() == 0 ? Observable.<List<Navigator>>error(new Exception(ERROR_INVALID_REQUEST)) :
                performSearch(getSearchResultsRequest)
                        .map(new Func1<SearchResponse, List<Navigator>>() {
                            public List<Navigator> call(SearchResponse searchResponse) {
                                // A missing or empty navigator list is replaced with an empty
                                // list, so subscribers never get null.
                                return MobiUtil.hasFirstItem(searchResponse.navigators) ? searchResponse.navigators : new ArrayList<Navigator>();
                            }
                        });
    }

    /**
     * Return hits associated with search request
     *
     * @param getSearchResultsRequest {@link SearchRequest} object containing required parameters to search
     * @return list of hits associated with search request
     */
    public Observable<List<SearchHit>> searchHits(final SearchRequest getSearchResultsRequest) {
        return getSearchResultsRequest.getRefTypesList().size() == 0 ? Observable.<List<SearchHit>>error(new Exception(ERROR_INVALID_REQUEST)) :
                performSearch(getSearchResultsRequest)
                        .map(new Func1<SearchResponse, List<SearchHit>>() {
                            public List<SearchHit> call(SearchResponse searchResponse) {
                                return MobiUtil.hasFirstItem(searchResponse.hits) ? searchResponse.hits : new ArrayList<SearchHit>();
                            }
                        });
    }

    /**
     * This search API is a convenient at-a-glance view of search results grouped by navigator across databases.
     *
     * @param getSearchResultsRequest {@link SearchRequest} Required parameters:
     *                                <br>Search String.
     *                                <br>Length.
     *                                <br>Ref Types.
     *                                Optional parameters:
     *                                <br>Sort By.
     *                                <br>Sort Direction.
     *                                <br>Offset.
     *                                <br>Facets.
     *                                <br>Filter Expression.
     * @return SearchResponse
     */
    protected Observable<SearchResponse> performSearch(final SearchRequest getSearchResultsRequest) {

        // Shared grouping takes precedence over the version choice. Otherwise V5.1 is used only
        // when neither the global mode nor the request asks for V5.
        return getSearchResultsRequest.allowSharedEpisodes() ?
                mGuideApi.searchWithSharedGrouping(
                        getSearchResultsRequest.getCacheExpireTime(),
                        getSearchResultsRequest.getSearchString(),
                        getSearchResultsRequest.getRefTypes(),
                        getSearchResultsRequest.getSortBy(),
                        getSearchResultsRequest.getSortDirection(),
                        getSearchResultsRequest.getOffset(),
                        getSearchResultsRequest.getLength(),
                        getSearchResultsRequest.getFacets(),
                        getSearchResultsRequest.getFilter()) : (mSearchMode != SearchMode.SEARCH_V5 && !getSearchResultsRequest.shouldUseV5() ? mGuideApi.search(
                getSearchResultsRequest.getCacheExpireTime(),
                getSearchResultsRequest.getSearchString(),
                getSearchResultsRequest.getRefTypes(),
                getSearchResultsRequest.getSortBy(),
                getSearchResultsRequest.getSortDirection(),
                getSearchResultsRequest.getOffset(),
                getSearchResultsRequest.getLength(),
                getSearchResultsRequest.getFacets(),
                getSearchResultsRequest.getFilter()) : mGuideApi.searchV5(
                getSearchResultsRequest.getCacheExpireTime(),
                getSearchResultsRequest.getSearchString(),
                getSearchResultsRequest.getRefTypes(),
                getSearchResultsRequest.getSortBy(),
                getSearchResultsRequest.getSortDirection(),
                getSearchResultsRequest.getOffset(),
                getSearchResultsRequest.getLength(),
                getSearchResultsRequest.getFacets(),
                getSearchResultsRequest.getFilter()));
    }


    /**
     * Search suggestions for a given search string. Note: Search Suggestions APIs is an alternative
     * API that can be used for auto-complete functionality.
     * If the search string could not be found then returns an empty list
     *
     * @param searchRequest Required fields should be set:
     *                      <br>useV5 - should elastic search version be used
     *                      <br>Search String.
     *                      <br>Limit.
     *                      <br>Ref Types.
     * @return list of suggestions
     */
    public Observable<List<String>> getSearchSuggestions(final SearchRequest searchRequest) {

        // A missing or empty suggestion list becomes an empty list, and only the names of the
        // suggestions are kept.
        return searchSuggestions(
                searchRequest.shouldUseV5(),
                searchRequest.getSearchString(),
                searchRequest.getLength(),
                searchRequest.getRefTypes()).map(new Func1<SearchSuggestionResponse, List<String>>() {
            @Override
            public List<String> call(SearchSuggestionResponse searchSuggestionResponse) {
                List<String> suggestions;
                if (MobiUtil.hasFirstItem(searchSuggestionResponse.search_suggestions)) {
                    suggestions = new ArrayList<>();
                    for (SuggestionData data : searchSuggestionResponse.search_suggestions) {
                        suggestions.add(data.name);
                    }
                } else {
                    suggestions = new ArrayList<>();
                }
                return suggestions;
            }
        });
    }


    /**
     * Search suggestions for a given search string. Note: Search Suggestions APIs is an alternative
     * API that can be used for auto-complete functionality.
     * If the search string could not be found then returns an empty list
     *
     * @param useV5           should elastic search version be used
     * @param searchString    Search string.
     * @param searchStringLength Number of hits to return.
     * @param refTypes        Ref Types.
     * @return directly observable search suggestion response
     */
    private Observable<SearchSuggestionResponse> searchSuggestions(Boolean useV5, final String searchString, final int searchStringLength, final String refTypes) {

        // V5 is used when either the global mode or the caller's flag selects it. The Boolean is
        // unboxed here, so a null flag throws.
        return mSearchMode != SearchMode.SEARCH_V5 && !useV5 ? mGuideApi.searchSuggestions(searchString, searchStringLength, refTypes) :
                mGuideApi.searchSuggestionsV5(searchString, searchStringLength, refTypes);
    }


    protected Observable<SearchDetailsResponse> performSearchDetails(final SearchRequest getSearchResultsRequest) {

        // The branch order and the version rule match performSearch, and region filtering is added
        // as well.
        return getSearchResultsRequest.allowSharedEpisodes() ? mGuideApi.searchDetailsWithSharedGrouping(getSearchResultsRequest.getCacheExpireTime(),
                getSearchResultsRequest.getSearchString(),
                getSearchResultsRequest.getRefTypes(),
                getSearchResultsRequest.getSortBy(),
                getSearchResultsRequest.getSortDirection(),
                getSearchResultsRequest.getOffset(),
                getSearchResultsRequest.getLength(),
                getSearchResultsRequest.getFacets(),
                getSearchResultsRequest.getFilter(),
                getSearchResultsRequest.getRegions()) : (mSearchMode != SearchMode.SEARCH_V5 && !getSearchResultsRequest.shouldUseV5() ? mGuideApi.searchDetails(
                getSearchResultsRequest.getCacheExpireTime(),
                getSearchResultsRequest.getSearchString(),
                getSearchResultsRequest.getRefTypes(),
                getSearchResultsRequest.getSortBy(),
                getSearchResultsRequest.getSortDirection(),
                getSearchResultsRequest.getOffset(),
                getSearchResultsRequest.getLength(),
                getSearchResultsRequest.getFacets(),
                getSearchResultsRequest.getFilter(),
                getSearchResultsRequest.getRegions()) : mGuideApi
                .searchDetailsV5(
                        getSearchResultsRequest.getCacheExpireTime(),
                        getSearchResultsRequest.getSearchString(),
                        getSearchResultsRequest.getRefTypes(),
                        getSearchResultsRequest.getSortBy(),
                        getSearchResultsRequest.getSortDirection(),
                        getSearchResultsRequest.getOffset(),
                        getSearchResultsRequest.getLength(),
                        getSearchResultsRequest.getFacets(),
                        getSearchResultsRequest.getFilter(),
                        getSearchResultsRequest.getRegions()));
    }


    /**
     * Search API that returns detailed search results information for SeriesData, Programs and VOD/Channel EPG Alias objects.
     * Can provide results across multiple types.
     *
     * @param cacheExpireTime Optional parameter, the desired cache expiry time.
     *                        The default cache time is used if omitted.
     * @param fullQueryString Full Query string containing all request parmas
     * @param useV5           should elastic search version be used
     * @return directly observable search details response
     */
    private Observable<SearchDetailsResponse> performSearchDetails(final String cacheExpireTime, final String fullQueryString, final boolean useV5) {

        // A null cache time falls back to the connector default, but an empty string is passed on
        // unchanged.
        String cacheTime = cacheExpireTime == null ? MobiRestConnector.CACHE_TIME_DEFAULT : cacheExpireTime;

        return mSearchMode != SearchMode.SEARCH_V5 && !useV5 ? mGuideApi.searchDetails(cacheTime,
                GuideAPIv2.SEARCH_DETAILS + fullQueryString) : mGuideApi.searchDetailsV5(cacheTime,
                GuideAPIv2.SEARCH_DETAILS_V5 + fullQueryString);
    }

    /**
     * Search API that returns detailed search results information for SeriesData, Programs and VOD/Channel EPG Alias objects.
     * Can provide results across multiple types.
     *
     * @param cacheExpireTime        Optional parameter, the desired cache expiry time.
     *                               The default cache time is used if omitted.
     * @param fullQueryString        Full Query string containing all request parmas
     * @param allowSharedEpisodes Boolean to check if Shared Episodes are allowed.
     * @return directly observable search details response
     */
    private Observable<SearchDetailsResponse> performSearchDetailsWithSharedGrouping(final String cacheExpireTime, final String fullQueryString, final boolean allowSharedEpisodes) {

        String cacheTime = cacheExpireTime == null ? MobiRestConnector.CACHE_TIME_DEFAULT : cacheExpireTime;

        // The shared episodes flag is not sent on; this path always uses shared grouping.
        return mGuideApi.searchDetailsWithSharedGrouping(cacheTime,
                GuideAPIv2.SEARCH_DETAILS_WITH_SHARED_GROUPING + fullQueryString);
    }

    /**
     * Maps a search details response to a on demand response object.
     *
     * @param searchDetailsResponse directly obserble search details response
     * @param hasMoreOffset         When OnDemandResponse is used from external source and offset
     *                              is different to 0, then #ref {@link OnDemandResponse#hasMoreData} should be used.
     * @return list of BaseOnDemandItems mapped from the search details response
     */
    private Observable<OnDemandResponse> mapSearchDetailsData(Observable<SearchDetailsResponse> searchDetailsResponse, final int hasMoreOffset) {

        return searchDetailsResponse
                .map(new Func1<SearchDetailsResponse, OnDemandResponse>() {
                    @Override
                    public OnDemandResponse call(final SearchDetailsResponse searchDetailsResponse) {

                        OnDemandResponse onDemandResponse;

                        if (searchDetailsResponse == null || searchDetailsResponse.hits == null) {
                            onDemandResponse = new OnDemandResponse();
                        } else {
                            // More data exists when the total goes beyond this page's end. For
                            // example, total 50, offset 20 and 20 hits gives 40, so hasMoreData is
                            // true.
                            boolean hasMoreData = searchDetailsResponse.total > (hasMoreOffset + searchDetailsResponse.hits.size());
                            SeriesData seriesData;
                            VideoOnDemandData videoOnDemandData;
                            ProgramData programData;
                            SharedRefSearchHit sharedRefSearchHit;
                            List<BaseOnDemandItem> items = new ArrayList<>();
                            for (SearchHitDetails searchHitDetails : searchDetailsResponse.hits) {
                                if (searchHitDetails.result != null) {
                                    seriesData = searchHitDetails.result.series;
                                    videoOnDemandData = searchHitDetails.result.vod;
                                    programData = searchHitDetails.result.program;
                                    sharedRefSearchHit = searchHitDetails.result.shared_ref;
                                    // Each hit becomes at most one item, chosen in the order vod,
                                    // series, program, shared ref. A vod with no recognised format
                                    // is dropped.
                                    if (videoOnDemandData != null) {
                                        ContentType inventoryItemType = getInventoryItemType(videoOnDemandData);
                                        if (inventoryItemType != null) {
                                            items.add(new OnDemandItem(videoOnDemandData, inventoryItemType));
                                        }
                                    } else {
                                        if (seriesData != null) {
                                            items.add(new SeriesItem(seriesData, ContentType.SERIES));
                                        } else {
                                            if (programData != null) {
                                                items.add(new ProgramItem(programData, ContentType.PROGRAM));
                                            } else {
                                                if (sharedRefSearchHit != null) {
                                                    items.add(new SharedItem(sharedRefSearchHit, ContentType.SHARED_REF_SEARCH_HIT));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            onDemandResponse = new OnDemandResponse(items, hasMoreData, searchDetailsResponse.total);
                        }

                        return onDemandResponse;
                    }
                });
    }


    /**
     * Returns list of searched OnDemand items for a given search query. Number of total
     * results is also returned.
     *
     * @param searchRequest Required fields:
     *                      <br>Search String.
     *                      <br>Length.
     *                      <br>Ref Types.
     *                      <br>Filter Rules.
     *                      <br>Regions.
     *                      Optional fields:
     *                      <br>Sort By.
     *                      <br>Sort Direction.
     *                      <br>Offset.
     * @return Observable of OnDemandResponse
     */
    public Observable<OnDemandResponse> search(final SearchRequest searchRequest) {

        // The request offset is used as the paging base for hasMoreData.
        return searchRequest.getRefTypesList().size() == 0 ? Observable.<OnDemandResponse>error(new Exception(ERROR_INVALID_REQUEST)) :
                mapSearchDetailsData(performSearchDetails(searchRequest), searchRequest.getOffset());
    }

    /**
     * Returns list of searched OnDemand items for a given search query. Number of total
     * results is also returned.
     *
     * @param fullQueryString Full Query string containing all request params
     * @param cacheExpireTime        Optional parameter, the desired cache expiry time.
     *                               The default cache time is used if omitted.
     * @param hasMoreOffset          When OnDemandResponse is used from external source and offset
     *                               is different to 0, then #ref {@link OnDemandResponse#hasMoreData} should be used.
     * @param useV5                  should elastic search version be used
     * @return Observable of OnDemandResponse
     */
    public Observable<OnDemandResponse> searchWithFullQueryString(final String fullQueryString, final String cacheExpireTime, final int hasMoreOffset, boolean useV5) {

        // The query string must start with "?". A null string throws here rather than emitting an
        // error.
        return !fullQueryString.startsWith("?") ? Observable.<OnDemandResponse>error(new Exception(ERROR_INVALID_REQUEST)) :
                mapSearchDetailsData(performSearchDetails(cacheExpireTime, fullQueryString, useV5), hasMoreOffset);
    }

    /**
     * Returns list of searched OnDemand items for a given search query. Number of total
     * results is also returned.
     *
     * @param fullQueryString        Full Query string containing all request params
     * @param cacheExpireTime        Optional parameter, the desired cache expiry time.
     *                               The default cache time is used if omitted.
     * @param hasMoreOffset          When OnDemandResponse is used from external source and offset
     *                               is different to 0, then #ref {@link OnDemandResponse#hasMoreData} should be used.
     * @param allowSharedEpisodes    Boolean to check if Shared Episodes are allowed.
     * @return Observable of OnDemandResponse
     */
    public Observable<OnDemandResponse> searchWithFullQueryStringWithSharedGrouping(final String fullQueryString, final String cacheExpireTime, final int hasMoreOffset, boolean allowSharedEpisodes) {

        return !fullQueryString.startsWith("?") ? Observable.<OnDemandResponse>error(new Exception(ERROR_INVALID_REQUEST)) :
                mapSearchDetailsData(performSearchDetailsWithSharedGrouping(cacheExpireTime, fullQueryString, allowSharedEpisodes), hasMoreOffset);
    }


    /**
     * Returns type of Inventory, which return content object it is (Episode, Segment... etc)
     *
     * @param inventoryData inventory data
     * @return type of inventory, null if not found
     */
    public ContentType getInventoryItemType(final VideoOnDemandData inventoryData) {
        ContentType inventoryType = null;
        if (inventoryData.extended_metadata_attribute != null) {
            for (ExtendedMetaData em : inventoryData.extended_metadata_attribute) {
                // Only the first em_format_ssi attribute is checked, and the first matching
                // keyword wins, so a value that holds both "episode" and "clip" counts as EPISODE.
                // A null field value throws.
                if (EM_FORMAT_SSI.equals(em.fieldName)) {
                    final List<String> emFormat = em.fieldValue;
                    if (emFormat.contains(EM_FORMAT_EPISODE)) {
                        inventoryType = ContentType.EPISODE;
                    } else if (emFormat.contains(EM_FORMAT_SEGMENT)) {
                        inventoryType = ContentType.SEGMENT;
                    } else if (emFormat.contains(EM_FORMAT_CLIP)) {
                        inventoryType = ContentType.CLIP;
                    } else if (emFormat.contains(EM_FORMAT_FEATURE)) {
                        inventoryType = ContentType.FEATURE;
                    }

                    break;
                }
            }
        }
        return inventoryType;
    }

    /**
     * This will return OnDemand content related to given parameter.
     *
     * @param searchRequest {@link SearchRequest} Required fields:
     *                      <br>Ref Type.
     *                      <br>Ref Id.
     *                      Optional fields:
     *                      <br>Recommendation Types.
     *                      <br>Facets.
     *                      <br>Length.
     * @return Observable of OnDemandResponse
     */
    public Observable<OnDemandResponse> getRelatedContent(final SearchRequest searchRequest) {
        // Both the ref id and the ref types are required; if either is missing the stream emits an
        // IllegalArgumentException.
        return MobiUtil.isEmpty(searchRequest.getRefId()) || MobiUtil.isEmpty(searchRequest.getRefTypes())
                ? Observable.<OnDemandResponse>error(new IllegalArgumentException(ERROR_INVALID_REQUEST))
                : mGuideApi.getRelatedContent(
                searchRequest.getRefTypes(),
                searchRequest.getRefId(),
                searchRequest.getRecommendationTypes(),
                searchRequest.getFacets(),
                searchRequest.getLength())
                .flatMap(new Func1<SearchResponse, Observable<OnDemandResponse>>() {
                    @Override
                    public Observable<OnDemandResponse> call(final SearchResponse searchResponse) {
                        return fetchSearchHitDetails(searchRequest, searchResponse).toObservable();
                    }
                });
    }


    private Single<OnDemandResponse> fetchSearchHitDetails(final SearchRequest searchRequest, final SearchResponse searchResponse) {
        final Single<OnDemandResponse> result;
        // A null response or one with no hits gives an empty response without any lookup.
        if (searchResponse == null || MobiUtil.isEmpty(searchResponse.hits)) {
            result = ScalarSynchronousSingle.create(new OnDemandResponse());
        } else {
            final List<String> hitRefIds = new ArrayList<>();
            final List<String> vodRefIds = new ArrayList<>();
            final List<String> seriesRefIds = new ArrayList<>();
            for (SearchHit searchHit : searchResponse.hits) {
                // Every hit id is kept in order, but only series and vod hits are looked up, so
                // hits of other types never show up in the result.
                hitRefIds.add(searchHit.ref_id);
                if (REF_TYPE_SERIES.equals(searchHit.ref_type)) {
                    seriesRefIds.add(searchHit.ref_id);
                } else if (REF_TYPE_VOD.equals(searchHit.ref_type)) {
                    vodRefIds.add(searchHit.ref_id);
                }
            }

            Observable<OnDemandResponse> vodObservable = createSearchHitDetailsObservable(vodRefIds, false);
            Observable<OnDemandResponse> seriesObservable = createSearchHitDetailsObservable(seriesRefIds, true);

            // The merged lookups finish in any order because each runs on its own thread. That is
            // why the items are put back in order afterwards.
            result = Observable.merge(vodObservable, seriesObservable)
                    .flatMap(new Func1<OnDemandResponse, Observable<BaseOnDemandItem>>() {
                        @Override
                        public Observable<BaseOnDemandItem> call(final OnDemandResponse onDemandResponse) {
                            return MobiUtil.hasFirstItem(onDemandResponse.getItems()) ? Observable.from(onDemandResponse.getItems()) :
                                    Observable.<BaseOnDemandItem>empty();
                        }
                    })
                    .toList()
                    .toSingle()
                    .map(new Func1<List<BaseOnDemandItem>, OnDemandResponse>() {
                        @Override
                        public OnDemandResponse call(final List<BaseOnDemandItem> searchDetailsItemList) {

                            // sort the results in the same order they were on original search list
                            final List<BaseOnDemandItem> orderedRecommendationsList = new ArrayList<>();
                            // Items are keyed by id. When ids repeat, the last one wins, and a
                            // repeated hit id adds the same item more than once.
                            final Map<String, BaseOnDemandItem> contentMap = new HashMap<>();
                            for (BaseOnDemandItem item : searchDetailsItemList) {
                                contentMap.put(item.getId(), item);
                            }

                            for (String id : hitRefIds) {
                                BaseOnDemandItem item = contentMap.get(id);
                                if (item != null) {
                                    orderedRecommendationsList.add(item);
                                }
                            }

                            // Paging is based on the original hit count, not on how many details
                            // were found.
                            boolean hasMoreData = searchResponse.total > (searchRequest.getOffset() + searchResponse.hits.size());
                            return new OnDemandResponse(orderedRecommendationsList, hasMoreData, searchResponse.total);
                        }
                    });
        }
        return result;
    }

    /**
     * Returns SeriesData object containing information for the series
     *
     * @param seriesId - the Series Identifier
     * @return series object containing information
     */
    public Observable<OnDemandResponse> getSeries(final String seriesId) {
        // The single id is wrapped in a mutable list and passed to the list-based lookup.
        return MobiUtil.isEmpty(seriesId) ? Observable.<OnDemandResponse>error(new Throwable("Series ID is empty!")) :
                getSeries(new InventoryRequest(new ArrayList<>(Arrays.asList(seriesId))));
    }

    /**
     * Returns list of SeriesItem objects which contain series data. The method needs at lest 1
     * id in order to produce response. Note, some of the ids can be invalid, but as long as one is
     * valid, a valid list of {@link SeriesItem} is returned.
     *
     * @param inventoryRequest series id list containing object to request Ids
     * @return object containing list of SeriesItems
     */
    public Observable<OnDemandResponse> getSeries(final InventoryRequest inventoryRequest) {
        // The ids are joined into one CSV request. Ids the server does not return are simply
        // missing from the items.
        return MobiUtil.isEmpty(inventoryRequest.getInventoryIds()) ? Observable.<OnDemandResponse>error(new Throwable("Series ids list is empty!")) :
                mGuideApi.getSeriesDetails(inventoryRequest.getCacheExpireTime(), MobiUtil.listToCSV(inventoryRequest.getInventoryIds()))
                        .map(new Func1<SeriesResponse, OnDemandResponse>() {
                            @Override
                            public OnDemandResponse call(final SeriesResponse seriesResponse) {
                                List<SeriesItem> items = new ArrayList<>();
                                if (seriesResponse != null) {
                                    if (MobiUtil.hasFirstItem(seriesResponse.inventories)) {
                                        for (SeriesData s : seriesResponse.inventories) {
                                            SeriesItem item = new SeriesItem(s, ContentType.SERIES);
                                            items.add(item);
                                        }
                                    }
                                }
                                return new OnDemandResponse(items);
                            }
                        });
    }

    /**
     * Returns OnDemandItem with data regarding inventory item retrieved from the backend
     *
     * @param inventoryId - inventory item identifier
     * @return OnDemandItem if inventory exists
     */
    public Observable<OnDemandResponse> getInventories(final String inventoryId) {
        return MobiUtil.isEmpty(inventoryId) ? Observable.<OnDemandResponse>error(new Throwable("Inventory ID is empty!")) :
                getInventories(new InventoryRequest(new ArrayList<>(Arrays.asList(inventoryId))));
    }

    /**
     * Returns OnDemandItems with data regarding inventory items retrieved from the backend,
     * as long as at least 1 valid inventory item is provided, method will produce consistent result,
     * otherwise it will return empty items list.
     *
     * @param inventoryRequest list of inventory Ids to be processed
     * @return OnDemandItems if at least one inventory item exists
     */
    public Observable<OnDemandResponse> getInventories(final InventoryRequest inventoryRequest) {

        return MobiUtil.isEmpty(inventoryRequest.getInventoryIds()) ? Observable.<OnDemandResponse>error(new Throwable("Inventory ids list is empty!")) :
                mGuideApi.getOnDemand(MobiUtil.listToCSV(inventoryRequest.getInventoryIds()))
                        .flatMap(new Func1<VideoOnDemandResponse, Observable<VideoOnDemandData>>() {
                            @Override
                            public Observable<VideoOnDemandData> call(VideoOnDemandResponse inventoryItemsResponse) {
                                return inventoryItemsResponse != null && MobiUtil.hasFirstItem(inventoryItemsResponse.inventories)
                                        ? Observable.from(inventoryItemsResponse.inventories)
                                        : Observable.<VideoOnDemandData>empty();
                            }
                        })
                        .map(new Func1<VideoOnDemandData, OnDemandItem>() {
                            @Override
                            public OnDemandItem call(VideoOnDemandData inventoryItem) {
                                // The type can be null here, unlike in search results, where
                                // untyped vods are dropped.
                                return new OnDemandItem(inventoryItem, getInventoryItemType(inventoryItem));
                            }
                        })
                        .toList()
                        .map(new Func1<List<OnDemandItem>, OnDemandResponse>() {
                            @Override
                            public OnDemandResponse call(List<OnDemandItem> onDemandItems) {
                                return new OnDemandResponse(onDemandItems);
                            }
                        });
    }

    /**
     * Returns OnDemandItems with data regarding children of given series
     *
     * @return OnDemandItems if series has children
     */
    Observable<OnDemandResponse> getSeriesChildren(final SeriesData series) {

        // A null inventory_ids_list passes this check and then fails in getInventories with the
        // empty-list error.
        return series.children == null || series.children.length == 0 ? Observable.<OnDemandResponse>error(new Throwable("Missing children ids, can't search!")) :
                getInventories(new InventoryRequest(series.children.inventory_ids_list));
    }
}
