/*
 * Declares the Retrofit endpoints for the aggregator; each method maps to one JSON document under
 * a shared managed-list path and returns an RxJava Observable of the parsed body. Every call sends
 * the caller's config_params string as a query parameter, and most also take a Cache-Control
 * header value from the caller.
 */
package com.symerex.client.connect.core.aggregator.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit Interface to communicate with the aggregator.
 */
public interface AggregatorAPI {

    /**
     * Every endpoint URL is built by prefixing this constant, so changing it moves all requests at
     * once; annotation values must be compile-time constants, which is why it is a constant.
     */
    public static final String AGGREGATOR_PATH = "/aggregator/v5/managedlist";

    /**
     * These ids can be passed as the path argument of getListTilesV2; for example,
     * "featured-music-screen" requests .../tile-list-v2/featured-music-screen.json.
     */
    String MOBILE_FEATURED_MUSIC_SCREEN = "featured-music-screen";
    String CHANNEL_B_TILE = "channel-b";
    String FEATURED_GAMES_TILE = "featured-games";
    String FEATURED_APPS_TILE = "featured-apps";
    String FEATURED_SPANISH_SCREEN = "featured-spanish-screen";


    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list/home-screen.json")
    Observable<HomeScreenResponse> getTiles(@Header("Cache-Control") String cacheControl,
                                            @Query("config_params") String params);

    /**
     * Unlike getTiles, this reads from the tile-list-v2 folder with the file fixed to
     * featured-screen.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list-v2/featured-screen.json")
    Observable<HomeScreenResponse> getTilesV2(@Header("Cache-Control") String cacheControl,
                                              @Query("config_params") String params);

    /**
     * Retrofit URL-encodes the path value, so a slash inside the id is encoded instead of adding a
     * path segment.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list-v2/{path}.json")
    Observable<HomeScreenResponse> getListTilesV2(@Header("Cache-Control") String cacheControl,
                                                  @Path("path") String path,
                                                  @Query("config_params") String params);

    /**
     * Get channel guide listing
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/channel-listing.json")
    Observable<ChannelListingResponse> getChannelListing(@Query("config_params") String params);

    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/{tile-id}.json")
    Observable<HomeScreenResponse.Tiles> getTile(@Path("tile-id") String id,
                                                 @Query("config_params") String params);

    /**
     * This and shop-offers return a single Tiles object, not the HomeScreenResponse wrapper that
     * the list endpoints return.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/marketing-tiles.json")
    Observable<HomeScreenResponse.Tiles> getMarketingTiles(@Header("Cache-Control") String cacheControl,
                                                           @Query("config_params") String params);

    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/shop-offers.json")
    Observable<HomeScreenResponse.Tiles> getShopOffers(@Header("Cache-Control") String cacheControl,
                                                       @Query("config_params") String params);

    /**
     * @param id     for promoted items
     * @return tiles, tiles' items, object containing data of promoted items.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/promoted-items-{id}.json")
    Observable<HomeScreenResponse.Tiles> getPromotedItems(@Header("Cache-Control") String cacheControl,
                                                          @Path("id") String id,
                                                          @Query("config_params") String params);

}
