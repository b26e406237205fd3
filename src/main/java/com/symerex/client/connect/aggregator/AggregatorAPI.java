/*
 * Retrofit interface for three GET calls to the aggregator managed-list service, each sending the
 * caller's ttl string as the Cache-Control header and params as the config_params query parameter.
 * The response body is returned as the declared type.
 */
package com.symerex.client.connect.aggregator;

import com.symerex.client.connect.core.aggregator.rest.ChannelListingResponse;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * This class provides all the aggregator api methods with retrofit
 */
public interface AggregatorAPI {
    /**
     * The three endpoint paths below repeat this prefix as literal text rather than building on
     * this constant.
     */
    String AGGREGATOR_PATH = "/aggregator/v5/managedlist";

    /**
     * Marketing tiles and world news share the HomeScreenResponse.Tiles type; channel listing has
     * its own.
     */
    @GET ("/aggregator/v5/managedlist/{carrierproductversion}/tile/marketing-tiles.json")
    HomeScreenResponse.Tiles
        getMarketingTiles(@Header("Cache-Control") String ttl, @Query("config_params") String params);

    @GET ("/aggregator/v5/managedlist/{carrierproductversion}/tile/world-news.json")
    HomeScreenResponse.Tiles getNewsList(@Header("Cache-Control") String ttl, @Query("config_params")String params);

    @GET ("/aggregator/v5/managedlist/{carrierproductversion}/tile/channel-listing.json")
    ChannelListingResponse getChannelListing(@Header("Cache-Control") String ttl, @Query("config_params") String params);

}
