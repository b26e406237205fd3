/*
 * Declares a synchronous Retrofit 1 client for guide data, covering live channel lineups, networks
 * and program lookups. Each method returns the parsed response object directly and throws
 * RetrofitError on network or HTTP failure. URL constants join /guide/v5, a service segment and
 * the {carrierproductversion} placeholder, and all but the offer constants add the /default
 * provider segment.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.ChannelResponse;
import com.symerex.client.rest.data.NetworkResponse;
import com.symerex.client.rest.data.ProgramResponse;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Interface for the Guide API Calls
 *
 */
public interface GuideAPI {

    public static final String GUIDE_HOST = "/guide/v5";

    public static final String CARRIER_PROD_VER = "/{carrierproductversion}";

    public static final String GUIDE_PROVIDER = "/default";

    /**
     * live TV lineup resource ID
     */
    public static final String LIVE_LINEUP_RESOURCE_ID = "mobile-channels";

    /**
     * Live lineup URL
     */
    public static final String LINEUP = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/live/"
            + LIVE_LINEUP_RESOURCE_ID + ".json";
    /**
     * Resolves to /guide/v5/managedlist/{carrierproductversion}/default/list_items.json.
     */
    public static final String GET_FEATURED_MANAGED_LIST = GUIDE_HOST + "/managedlist" + CARRIER_PROD_VER
        + GUIDE_PROVIDER + "/" + "list_items.json";
    
    public static final String NETWORK = GUIDE_HOST + "/lineup" + CARRIER_PROD_VER + GUIDE_PROVIDER
            + "/network.json";

    /**
     * Live Program guide url end point URL
     */
    public static final String PROGRAM = GUIDE_HOST + "/program" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/"
            + "program/" + "{program_id}.json";

    /**
     * multiple program look up url (byIds)
     */
    public static final String PROGRAMS = GUIDE_HOST + "/program" + CARRIER_PROD_VER + GUIDE_PROVIDER + "/"
            + "programs.json";

    /**
     * ON_DEMAND_THUMBNAIL and TV_LOGO build the same template. The size and format placeholders
     * form the file name, e.g. w=320 and h=180 give 320x180.{color_scheme}.{file_ext}.
     */
    public static final String ON_DEMAND_THUMBNAIL = GUIDE_HOST + "/thumbnail" + CARRIER_PROD_VER
            + GUIDE_PROVIDER +
            "/{thumbnail_id}/{w}x{h}.{color_scheme}.{file_ext}";

    public static final String TV_LOGO = GUIDE_HOST + "/thumbnail" + CARRIER_PROD_VER +
            GUIDE_PROVIDER +
            "/{thumbnail_id}/{w}x{h}.{color_scheme}.{file_ext}";
    /**
     * Both offer constants omit the /default provider segment; OFFER_ROOT is the bare prefix with
     * no file name.
     */
    public static final String GET_OFFERS = GUIDE_HOST + "/offers" + CARRIER_PROD_VER + "/offers.json";
    public static final String OFFER_ROOT = GUIDE_HOST + "/offers" + CARRIER_PROD_VER;
   
    /**
     * Sends no paging parameters at all.
     */
    @GET(LINEUP)
    public ChannelResponse getLiveTVLineup()
            throws RetrofitError;

    /**
     * Primitive ints cannot be null, so both parameters are always sent; e.g. (0, 50) appends
     * ?offset=0&length=50.
     */
    @GET(LINEUP)
    public ChannelResponse getLiveTVLineup(@Query ("offset") int offset,
            @Query ("length") int length)
            throws RetrofitError;

    /**
     * Adds inventory_ids ahead of the paging parameters; a null invIds is left out, giving the
     * same request as the two-argument overload.
     */
    @GET (LINEUP)
    public ChannelResponse getLiveTVLineup(@Query ("inventory_ids") String invIds,
            @Query ("offset") int offset,
            @Query ("length") int length)
            throws RetrofitError;

    @GET (NETWORK)
    public NetworkResponse getNetworks(@Query ("networks") String networks)
            throws RetrofitError;

    /**
     * Looks up several programs through the programs query; getPrograms uses the same URL but
     * filters by channels and a time window instead.
     */
    @GET (PROGRAMS)
    public ProgramResponse getProgramByIds(@Query ("programs") String programIds)
            throws RetrofitError;

    /**
     * The long values are sent as decimal text; e.g. ("c1", 1000, 3600) requests
     * ?channels=c1&start-time=1000&timeslice=3600.
     */
    @GET (PROGRAMS)
    public ProgramResponse getPrograms(@Query ("channels") String networks,
            @Query ("start-time") long startTime,
            @Query ("timeslice") long timeSize)
            throws RetrofitError;
}
