package com.symerex.client.rest;

import com.symerex.client.rest.data.ChannelResponse;
import com.symerex.client.rest.data.NetworkResponse;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.RecordingInput;
import com.symerex.client.rest.data.RecordingMaster;
import com.symerex.client.rest.data.RecordingUsageSummary;
import com.symerex.client.rest.data.RecordingsResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.SearchSuggestionResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesRecording;
import com.symerex.client.rest.data.SeriesRecordingsResponse;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.VideoOnDemandResponse;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 *  This class should be the base for Guide REST services.
 *  Must be build on top of Retrofit 2
 */
public interface GuideAPIv2 {

    /**
     * Used as the last path segment of LINEUP_MOBILE, so changing it changes the request URL.
     */
    String LIVE_LINEUP_RESOURCE_MOBILE_ID = "mobile-channels"; // Lineup
    /**
     * Used as the last path segment of LINEUP_ALL.
     */
    String LIVE_LINEUP_RESOURCE_ALL_ID = "all-channels"; // Lineup

    /**
     * Root for the v5 endpoints; GUIDE_HOST_V5_1 serves search, shared-ref and no-vid series
     * calls, and the two are not interchangeable per endpoint.
     */
    String GUIDE_HOST = "/guide/v5";
    String GUIDE_HOST_V5_1 = "/guide/v5.1";
    String CARRIER_PROD_VER = "/{carrierproductversion}";
    /**
     * Fixed provider segment; the v5.1 search and shared_ref paths omit it while their v5
     * counterparts include it.
     */
    String GUIDE_PROVIDER = "/default";
    /**
     * Expands to "/guide/v5/lineup/{carrierproductversion}/default/live/all-channels.json".
     */
    String LINEUP_ALL = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/live/" + LIVE_LINEUP_RESOURCE_ALL_ID + ".json"; // GetAllChannels
    /**
     * Expands to "/guide/v5/lineup/{carrierproductversion}/default/live/mobile-channels.json".
     */
    String LINEUP_MOBILE = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/live/" + LIVE_LINEUP_RESOURCE_MOBILE_ID + ".json"; // GetMobileChannels
    /**
     * Network lookup shares the lineup prefix with the channel lists.
     */
    String NETWORK = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/network.json"; // Lineup
    String PROGRAMS_DETAILS = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/programs.json"; // Get details info about a program
    /**
     * Note "/program" here versus "/recording" in PROGRAMS_DETAILS; both end in programs.json but
     * are different endpoints.
     */
    String PROGRAMS = GUIDE_HOST + "/program" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/programs.json";
    // Recording API
    String PROGRAM_DETAILS = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/program/{program_id}.json";
    /**
     * Two path placeholders, so callers must supply both profile_id and series_id.
     */
    String SERIES_DETAILS = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/series/{series_id}.json";
    /**
     * Used for both GET (list) and POST (manage) of single recordings.
     */
    String LIST_SINGLE_RECORDING = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/single.json";
    /**
     * Used for both GET (list) and POST (manage) of series recordings.
     */
    String LIST_SERIES_RECORDING = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/series.json";
    /**
     * Has no profile_id segment, so catchup details need no Authorization header in this
     * interface.
     */
    String CATCHUP_DETAILS = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/catchup/recording_details.json";
    /**
     * Returns single and series recordings together as a RecordingMaster.
     */
    String LIST_ALL_RECORDING = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/all.json";
    /**
     * Per-profile storage usage summary.
     */
    String USAGE_SUMMARY_RECORDED_PROGRAM = GUIDE_HOST + "/recording" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{profile_id}/usage_summary.json";

    // Offers
    String OFFER_ROOT = GUIDE_HOST + "/offers" + CARRIER_PROD_VER;
    /**
     * Managed list path includes the provider segment while OFFER_ROOT does not.
     */
    String GET_FEATURED_MANAGED_LIST = GUIDE_HOST + "/managedlist" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/list_items.json";
    /**
     * Built from OFFER_ROOT, so it has no "/default" segment.
     */
    String GET_OFFERS = OFFER_ROOT + "/offers.json";

    /**
     * Has no carrier product version placeholder, so calls on it need no path arguments.
     */
    String NO_VID_SERIES_DETAILS = GUIDE_HOST_V5_1 + "/lineup/series.json"; // GetSeriesDetails
    /**
     * v5.1 search paths skip "/default"; the matching v5 constants below keep it.
     */
    String SEARCH = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search.json"; // Search
    /**
     * fullquery overloads take this path with the query string appended directly after the
     * ".json" suffix, as their URL.
     */
    String SEARCH_DETAILS = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search/details.json";
    /**
     * fullquery overloads take this path with the query string appended directly after the
     * ".json" suffix, as their URL.
     */
    String SEARCH_DETAILS_WITH_SHARED_GROUPING = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search/shared/details.json";
    /**
     * Shared grouping variant of SEARCH.
     */
    String SEARCH_WITH_SHARED_GROUPING = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search/shared.json";
    /**
     * The v5.1 suggestion call filters by "ref_types"; the v5 one uses "content_types".
     */
    String SEARCH_SUGGESTION = GUIDE_HOST_V5_1 + "/search" + CARRIER_PROD_VER + "/search/suggest.json";
    /**
     * Queried by "shared_ref_ids" and "regions".
     */
    String SHARED_REF_DETAILS = GUIDE_HOST_V5_1 + "/lineup" + CARRIER_PROD_VER + "/shared_ref/details.json";
    /**
     * v5 variant of SEARCH, including the provider segment.
     */
    String SEARCH_V5 = GUIDE_HOST + "/search" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/search.json"; // Search
    /**
     * fullquery overloads take this path with the query string appended directly after the
     * ".json" suffix, as their URL.
     */
    String SEARCH_DETAILS_V5 = GUIDE_HOST + "/search" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/search/details.json";
    /**
     * v5 suggestion path, queried with "content_types".
     */
    String SEARCH_SUGGESTION_V5 = GUIDE_HOST + "/search" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/search/suggest.json";
    /**
     * Content-based recommendations; no profile segment and no Authorization header.
     */
    String CONTENT_RECOMMENDATION = GUIDE_HOST + "/recommendations" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/content/recommendation.json"; // GetRecommendationList -> RELATED_CONTENT
    /**
     * Profile-based recommendations; needs profile_id and the Authorization header.
     */
    String GET_RECOMMENDATION_URL = GUIDE_HOST + "/recommendations" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/profile/{profile_id}/recommendation.json";
    /**
     * Queried by series_ids; getSeriesDetails with a Cache-Control header targets this path.
     */
    String ON_DEMAND_SERIES = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/ondemand/series.json";
    /**
     * Queried by inventory_ids.
     */
    String ON_DEMAND_INVENTORIES = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/ondemand/inventories.json";
    String ON_DEMAND_THUMBNAIL = GUIDE_HOST + "/thumbnail" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{thumbnail_id}/{w}x{h}.{color_scheme}.{file_ext}";
    /**
     * Same template as ON_DEMAND_THUMBNAIL; both resolve to the same URL for the same arguments.
     */
    String TV_LOGO = GUIDE_HOST + "/thumbnail" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/{thumbnail_id}/{w}x{h}.{color_scheme}.{file_ext}";
    /**
     * Single program by id, with program_id taken from the path.
     */
    String PROGRAM = GUIDE_HOST + "/program" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/program/{program_id}.json";


    @GET(LIST_ALL_RECORDING)
    Observable<RecordingMaster> getListAllRecording(@Header("Authorization") String authHeader,
                                                    @Path("profile_id") String profile_id,
                                                    @Query("status") String status,
                                                    @Query("orderOn") String orderOn,
                                                    @Query("orderBy") String orderBy,
                                                    @Query("programIds") String programIds,
                                                    @Query("category") String category);

    /**
     * GET
     *
     * @param programIds
     */
    @GET(PROGRAMS_DETAILS)
    Observable<ProgramResponse> getProgramDetails(@Query("programIds") String programIds);

    /**
     * The query name here is "program_ids" with an underscore, while getProgramDetails uses
     * "programIds"; each must match its own endpoint.
     */
    @GET(CATCHUP_DETAILS)
    Observable<RecordingsResponse> getCatchupDetails(@Query("program_ids") String programIds);

    /**
     * Overloads getProgramDetails by parameter list; this one hits the per-profile recording path
     * and returns a single ProgramData rather than a ProgramResponse.
     */
    @GET(PROGRAM_DETAILS)
    Observable<ProgramData> getProgramDetails(@Header("Authorization") String authHeader,
                                              @Path("profile_id") String profile_id,
                                              @Path("program_id") String programId);

    /**
     * start-time and timeslice are longs and always sent; offset here is an int and is also always
     * sent, so a caller wanting the server default must use the overload without it.
     */
    @GET(PROGRAMS)
    Observable<ProgramResponse> getPrograms(@Query("channels") String channelIds,
                                            @Query("offset") int offset,
                                            @Query("start-time") long programOffset,
                                            @Query("timeslice") long length);

    /**
     * Same endpoint as the overload above but without "offset"; a primitive int parameter can
     * never be null, so Retrofit always sends it, and this overload exists to leave the parameter
     * out entirely.
     */
    @GET(PROGRAMS)
    Observable<ProgramResponse> getPrograms(@Query("channels") String channelIds,
                                            @Query("start-time") long programOffset,
                                            @Query("timeslice") long length);

    /**
     * Shares the PROGRAMS path with getPrograms but filters by "programs" instead of "channels";
     * the two query names are not interchangeable.
     */
    @GET(PROGRAMS)
    Observable<ProgramResponse> getProgramByIds(@Query("programs") String programIds);

    /**
     * Same query set as getListAllRecording but against series.json, returning series recordings.
     */
    @GET(LIST_SERIES_RECORDING)
    Observable<SeriesRecordingsResponse> getListSeriesRecording(@Header("Authorization") String authHeader,
                                                                @Path("profile_id") String profile_id,
                                                                @Query("status") String status,
                                                                @Query("orderOn") String orderOn,
                                                                @Query("orderBy") String orderBy,
                                                                @Query("programIds") String programIds,
                                                                @Query("category") String category);

    /**
     * Only the header and profile_id are needed; there are no query parameters.
     */
    @GET(USAGE_SUMMARY_RECORDED_PROGRAM)
    Observable<RecordingUsageSummary> getRecordingUsageSummary(@Header("Authorization") String authHeader,
                                                  @Path("profile_id") String profile_id);

    /**
     * @param inventoryIds (optional): Comma seperate string of inventoryIds. A possible query string might be "?inventory_ids=matv,matv2"
     * @param offset       (optional): Optional offset position to retrieve objects on a given page.
     * @param length       (optional): Optional maximum size of result sets to be returned.
     */
     @GET(LINEUP_MOBILE)
    Observable<ChannelResponse> getLiveMobileTVLineup(@Query("inventory_ids") String inventoryIds,
                                                      @Query("offset") int offset,
                                                      @Query("length") int length);

    /**
     * No query parameters, so the server decides paging; use getLiveMobileTVLineup to control
     * offset and length.
     */
    @GET(LINEUP_MOBILE)
    Observable<ChannelResponse> getMobileChannels();

    /**
     * @param inventoryIds (optional): Comma seperate string of inventoryIds. A possible query string might be "?inventory_ids=matv,matv2"
     * @param offset       (optional): Optional offset position to retrieve objects on a given page.
     * @param length       (optional): Optional maximum size of result sets to be returned.
     */
    @GET(LINEUP_ALL)
    Observable<ChannelResponse> getLiveAllTVLineup(@Query("inventory_ids") String inventoryIds,
                                                   @Query("offset") int offset,
                                                   @Query("length") int length);

    /**
     * Same as getMobileChannels but against the all-channels lineup resource.
     */
    @GET(LINEUP_ALL)
    Observable<ChannelResponse> getAllChannels();

    /**
     * @param inventoryIds: Comma seperate string of inventoryIds. A possible query string might be "?inventory_ids=matv,matv2"
     */
    @GET(NETWORK)
    Observable<NetworkResponse> getNetworks(@Query("networks") String inventoryIds);

    /**
     * @param regions
     * @param seriesId
     */
    @GET(SHARED_REF_DETAILS)
    Observable<SharedRefDetailsResponse> getSharedRefDetails(@Query("regions") String regions,
                                                             @Query("shared_ref_ids") String seriesId);

    /**
     * @param seriesId
     */
    @Deprecated
    @GET(SERIES_DETAILS)
    Observable<SeriesData> getSeriesDetails(@Header("Authorization") String authHeader,
                                            @Path("profile_id") String profile_id,
                                            @Path("series_id") String seriesId);

    /**
     * GET : /recording/{carrierproductversion}/{guide_provider}/{profile_id}/single.json
     *
     * @param authHeader
     * @param status
     * @param orderOn
     * @param orderBy
     * @param programIds
     * @param category
     */
    @GET(LIST_SINGLE_RECORDING)
    Observable<RecordingsResponse> getListSingleRecording(@Header("Authorization") String authHeader,
                                                          @Path("profile_id") String profile_id,
                                                          @Query("status") String status,
                                                          @Query("orderOn") String orderOn,
                                                          @Query("orderBy") String orderBy,
                                                          @Query("programIds") String programIds,
                                                          @Query("category") String category);

    /**
     * POST : /recording/{carrierproductversion}/{guide_provider}/{profile_id}/single.json
     *
     * @param authHeader
     * @param profile_id
     * @param action
     * @param json
     */
    @POST(LIST_SINGLE_RECORDING)
    Observable<Recording> manageSingleRecordings(@Header("Authorization") String authHeader,
                                                 @Path("profile_id") String profile_id,
                                                 @Query("action") String action,
                                                 @Body RecordingInput json);

    /**
     * POST : /recording/{carrierproductversion}/{guide_provider}/{profile_id}/series.json
     *
     * @param authHeader
     * @param profile_id
     * @param action
     * @param json
     */
    @POST(LIST_SERIES_RECORDING)
    Observable<SeriesRecording> manageSeriesRecordings(@Header("Authorization") String authHeader,
                                                       @Path("profile_id") String profile_id,
                                                       @Query("action") String action,
                                                       @Body RecordingInput json);

    /**
     * @param refId    (optional): Reference id of content. For example the program reference id
     * @param refType  (optional): Reference type of content. For example PROGRAMS
     * @param recType  (optional): Recommendation type on which to base the recommendations.
     *                 RELATED_CONTENT: Related content based on the current program
     *                 RELATED_CHANNEL: Related channels based on the channel on which the program is offered
     *                 TOP_TV_SHOWS: Top tv shows based on profile
     *                 TOP_ON_DEMAND_PROGRAMS: Top on demand programs based on profile
     * @param genre    (optional): Genre optionally used to filter the recommendations.
     * @param length   (optional): Desired number of recommendations to be returned.
     */
    @GET(CONTENT_RECOMMENDATION)
    Observable<SearchResponse> getRelatedContent(@Query("ref_type") String refType,
                                                 @Query("ref_id") String refId,
                                                 @Query("recommendation_type") String recType,
                                                 @Query("genre") String genre,
                                                 @Query("length") int length);

    /**
     * @param profileId
     * @param authHeader
     * @param recType    (optional): Recommendation type on which to base the recommendations.
     *                   TOP_TV_SHOWS: Top tv shows based on profile
     *                   TOP_ON_DEMAND_PROGRAMS: Top on demand programs based on profile
     *                   TOP_PROGRAMS_PER_GENRE: Top programs based on profile and genre
     * @param genre      (optional): Genre optionally used to filter the recommendations.
     * @param offset       (optional): Optional offset position to retrieve objects on a given page.
     * @param length       (optional): Optional maximum size of result sets to be returned.
     */
    @GET(GET_RECOMMENDATION_URL)
    Observable<SearchResponse> getRecommendations(@Path("profile_id") String profileId,
                                                  @Header("Authorization") String authHeader,
                                                  @Query("recommendation_type") String recType,
                                                  @Query("genre") String genre,
                                                  @Query("offset") int offset,
                                                  @Query("length") int length);

    /**
     * GET
     *
     * @param seriesIds
     */
    @GET(ON_DEMAND_SERIES)
    Observable<SeriesResponse> getSeriesDetails(@Header("Cache-Control") String cacheControl,
                                                @Query("series_ids") String seriesIds);

    /**
     * GET
     *
     * @param seriesIds
     */
    @GET(NO_VID_SERIES_DETAILS)
    Observable<SeriesResponse> getSeriesDetails(@Query("series_ids") String seriesIds);

    /**
     * GET /lineup/{carrierproductversion}/default/ondemand/inventories.json
     *
     * @param inventoryIds (optional): Comma seperate string of inventoryIds. A possible query string might be "?inventory_ids=matv,matv2"
     */
    @GET(ON_DEMAND_INVENTORIES)
    Observable<VideoOnDemandResponse> getOnDemand(@Query("inventory_ids") String inventoryIds);

    /**
     * GET /search/{carrierproductversion}/search.json
     */
    @GET(SEARCH)
    Observable<SearchResponse> search(
            @Header("Cache-Control") String cacheControl,
            @Query("q") String queryString,
            @Query("ref_types") String refTypes, // [Optional] Single or Comma seperate string can be passed. For example: "PROGRAMS" or "PROGRAMS,VIDEO_ON_DEMAND"
            @Query("sort_by") String sortBy, // [Optional] Field by which to sort search results. Valid values are REF_TYPE, NAME_EXACT, SCORE, START_TIME etc...
            @Query("sort_direction") String sortDirection, //[Optional] Direction in which to sort. Valid values are ASC and DESC
            @Query("offset") int offset, // [Optional] Offset in the result set from which to start returning objects.
            @Query("length") int length, // [Optional] Length of the result set requested.
            @Query("facets") String facets, // [Optional]
            @QueryMap Map<String, String> fieldParams // [optional]  Add all additional parameters to query if they were passed
    );


    /**
     * GET /search/{carrierproductversion}/default/search.json
     */
    @GET(SEARCH_V5)
    Observable<SearchResponse> searchV5(
            @Header("Cache-Control") String cacheControl,
            @Query("q") String queryString,
            @Query("ref_types") String refTypes, // [Optional] Single or Comma seperate string can be passed. For example: "PROGRAMS" or "PROGRAMS,VIDEO_ON_DEMAND"
            @Query("sort_by") String sortBy, // [Optional] Field by which to sort search results. Valid values are REF_TYPE, NAME_EXACT, SCORE, START_TIME etc...
            @Query("sort_direction") String sortDirection, //[Optional] Direction in which to sort. Valid values are ASC and DESC
            @Query("offset") int offset, // [Optional] Offset in the result set from which to start returning objects.
            @Query("length") int length, // [Optional] Length of the result set requested.
            @Query("facets") String facets, // [Optional]
            @QueryMap Map<String, String> fieldParams // [optional]  Add all additional parameters to query if they were passed
    );

    /**
     * @param queryString
     */
    @GET(SEARCH_DETAILS)
    Observable<SearchDetailsResponse> searchDetails(@Header("Cache-Control") String cacheControl,
                                                    @Query("q") String queryString,
                                                    @Query("ref_types") String refTypes,
                                                    @Query("sort_by") String sortBy,
                                                    @Query("sort_direction") String sortDirection,
                                                    @Query("offset") int offset,
                                                    @Query("length") int length,
                                                    @Query("facets") String facets,
                                                    @QueryMap Map<String, String> fieldParams,
                                                    @Query("regions") String region);

    // fullquery is the path with the complete, already encoded query string appended; as a URL
    // its query stays a query
    @GET
    Observable<SearchDetailsResponse> searchDetails(@Header("Cache-Control") String cacheControl,
                                                    @Url String fullquery);

    /**
     * GET /search/{carrierproductversion}/default/search/details.json
     *
     * @param queryString
     */
    @GET(SEARCH_DETAILS_V5)
    Observable<SearchDetailsResponse> searchDetailsV5(@Header("Cache-Control") String cacheControl,
                                                      @Query("q") String queryString,
                                                      @Query("ref_types") String refTypes,
                                                      @Query("sort_by") String sortBy,
                                                      @Query("sort_direction") String sortDirection,
                                                      @Query("offset") int offset,
                                                      @Query("length") int length,
                                                      @Query("facets") String facets,
                                                      @QueryMap Map<String, String> fieldParams,
                                                      @Query("regions") String region);

    @GET
    Observable<SearchDetailsResponse> searchDetailsV5(@Header("Cache-Control") String cacheControl,
                                                      @Url String fullquery);

    /**
     * GET /search/{carrierproductversion}/search/shared/details.json
     *
     * @param queryString
     */
    @GET(SEARCH_DETAILS_WITH_SHARED_GROUPING)
    Observable<SearchDetailsResponse> searchDetailsWithSharedGrouping(@Header("Cache-Control") String cacheControl,
                                                                      @Query("q") String queryString,
                                                                      @Query("ref_types") String refTypes,
                                                                      @Query("sort_by") String sortBy,
                                                                      @Query("sort_direction") String sortDirection,
                                                                      @Query("offset") int offset,
                                                                      @Query("length") int length,
                                                                      @Query("facets") String facets,
                                                                      @QueryMap Map<String, String> fieldParams,
                                                                      @Query("regions") String region);

    @GET
    Observable<SearchDetailsResponse> searchDetailsWithSharedGrouping(@Header("Cache-Control") String cacheControl,
                                                                      @Url String fullquery);

    /**
     * GET /search/{carrierproductversion}/search/shared.json
     *
     * @param refTypes:      [Optional] Single or Comma seperate string can be passed. For example: "PROGRAMS" or "PROGRAMS,VIDEO_ON_DEMAND"
     * @param sortBy:        [Optional] Field by which to sort search results. Valid values are REF_TYPE, NAME_EXACT, SCORE, START_TIME etc...
     * @param sortDirection: [Optional] Direction in which to sort. Valid values are ASC and DESC
     * @param offset:        [Optional] Offset in the result set from which to start returning objects.
     * @param length:        [Optional] Length of the result set requested.
     * @param facets:        [Optional]
     * @param fieldParams    : [Optional] Additional parameters added to the query
     * @param queryString
     */
    @GET(SEARCH_WITH_SHARED_GROUPING)
    Observable<SearchResponse> searchWithSharedGrouping(
            @Header("Cache-Control") String cacheControl,
            @Query("q") String queryString,
            @Query("ref_types") String refTypes,
            @Query("sort_by") String sortBy,
            @Query("sort_direction") String sortDirection,
            @Query("offset") int offset,
            @Query("length") int length,
            @Query("facets") String facets,
            @QueryMap Map<String, String> fieldParams);

    /**
     * GET /search/{carrierproductversion}/search/suggest.json
     *
     * @param queryString
     */
    @GET(SEARCH_SUGGESTION)
    Observable<SearchSuggestionResponse> searchSuggestions(@Query("q") String queryString,
                                                           @Query("length") int length,
                                                           @Query("ref_types") String refTypes);


    /**
     * GET /search/{carrierproductversion}/default/search/suggest.json
     *
     * @param queryString
     */
    @GET(SEARCH_SUGGESTION_V5)
    Observable<SearchSuggestionResponse> searchSuggestionsV5(@Query("q") String queryString,
                                                             @Query("length") int length,
                                                             @Query("content_types") String contentTypes);
}
