package com.symerex.client.connect.core.aggregator.datamodel;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.ChannelListingResponse;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.offers.RawOffer;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Wraps AggregatorAPI calls and shapes the responses into tile streams for the screens.
 */
public class AggregatorDataModel {

    public static final String TAG = AggregatorDataModel.class.getSimpleName();

    public static final String ATTRIBUTE_TILE_ID = "tile_id";

    private static final String RESOURCE_KEY_PREFIX = "aggregator_";

    private Context mContext;

    /**
     * AggregatorAPI
     */
    private AggregatorAPI mAggregatorAPI;

    /**
     * Constructor of class AggregatorDataModel
     *
     * @param context       Context
     * @param aggregatorAPI AggregatorAPI
     */
    public AggregatorDataModel(final Context context, final AggregatorAPI aggregatorAPI) {
        this.mAggregatorAPI = aggregatorAPI;
        this.mContext = context;
    }

    /**
     * Method to get tiles for the HomeScreen from aggregator
     *
     * @return list of tiles
     */
    public Observable<HomeScreenResponse.Tiles> getTiles() {
        // "no-cache" is sent as the Cache-Control header so every home screen load goes to the
        // server.
        return mAggregatorAPI.getTiles("no-cache", AppUtils.getConfigParams()).flatMap(validateAndUpdateTiles());
    }

    /**
     * Method to get tiles for the Home Screen from aggregator (version 2)
     *
     * @return list of tiles
     */
    public Observable<HomeScreenResponse.Tiles> getTilesV2() {
        return mAggregatorAPI.getTilesV2("no-cache", AppUtils.getConfigParams()).flatMap(validateAndUpdateTiles());
    }

    /**
     * Method to get tiles for the Spanish Screen from aggregator (version 2)
     *
     * @return list of tiles
     */
    public Observable<HomeScreenResponse.Tiles> getSpanishTilesV2() {
        return mAggregatorAPI.getListTilesV2("no-cache", AggregatorAPI.FEATURED_SPANISH_SCREEN,
                AppUtils.getConfigParams()).flatMap(validateAndUpdateTiles());
    }

    /**
     * Method to get tiles for the Series Screen from aggregator (version 2)
     *
     * @return list of tiles
     */
    public Observable<HomeScreenResponse.Tiles> getSeriesTilesV2() {
        return mAggregatorAPI.getListTilesV2("no-cache", FEATURED_SERIES_TILES,
                AppUtils.getConfigParams()).flatMap(validateAndUpdateTiles());
    }

    /**
     * Method to get tiles for the Featured Music Screen from aggregator (version 2)
     *
     * @return list of tiles
     */
    public Observable<HomeScreenResponse.Tiles> getV2FeaturedMusicScreen() {
        return getTileListV2(AggregatorAPI.MOBILE_FEATURED_MUSIC_SCREEN);
    }

    /**
     * Method to get a specific tileList using an ID.
     * @return list of tiles
     */
    public Observable<HomeScreenResponse.Tiles> getTileListV2(String tileListId) {
        return mAggregatorAPI.getListTilesV2("no-cache", tileListId, AppUtils.getConfigParams()).flatMap(
                validateAndUpdateTiles());
    }


    
    /**
     * Instance field, not static, unlike the other list ids in AggregatorAPI; it is still a fixed
     * path segment for the series screen.
     */
    public final String FEATURED_SERIES_TILES = "featured-series-screen";

    /**
     * Shared by the tile-list calls: an empty or missing tile list becomes a DATA_ERROR, otherwise
     * each Tiles group is emitted on its own after its name is localized.
     */
    private Func1<HomeScreenResponse, Observable<HomeScreenResponse.Tiles>> validateAndUpdateTiles() {
        return new Func1<HomeScreenResponse, Observable<HomeScreenResponse.Tiles>>() {
            @Override
            public Observable<HomeScreenResponse.Tiles> call(HomeScreenResponse response) {
                Observable<HomeScreenResponse.Tiles> observable;

                // Emitting an error here, rather than an empty stream, lets screens show the
                // no-data message.
                if (MobiUtil.isEmpty(response.tiles)) {
                    observable = Observable.error(new SimpleException(ErrorType.DATA_ERROR, AppManager.getContext()
                            .getString(com.symerex.client.connect.core.R.string.no_data_error)));
                } else {
                    for (HomeScreenResponse.Tiles tiles : response.tiles) {
                        // Names are rewritten in place on the response objects before they are
                        // emitted.
                        tiles.tile_name = getResourceTileName(tiles.tile_name);
                    }
                    observable = Observable.from(response.tiles);
                }

                return observable;
            }
        };
    }

    /**
     * Method to get list of channels
     *
     * @return list of channels
     */
    public Observable<List<Tile>> getChannelListing() {
        return mAggregatorAPI.getChannelListing(AppUtils.getConfigParams()).map(new Func1<ChannelListingResponse, List<Tile>>() {
            @Override
            public List<Tile> call(ChannelListingResponse channelListingResponse) {
                // May return null if the JSON holds an explicit null for tile_items;
                // ChannelListingViewModel.setTiles treats null as an empty list.
                return channelListingResponse.tile_items;
            }
        });
    }

    /**
     * Method to get tile for the HomeScreen from aggregator
     *
     * @param id Unique Id for the Tile
     * @return Tiles Data requested
     */
    public Observable<HomeScreenResponse.Tiles> getTile(final String id) {
        // No Cache-Control header is passed, unlike the list calls, so the connector's default
        // caching applies.
        return mAggregatorAPI.getTile(id, AppUtils.getConfigParams());
    }

    /**
     * Method to get list of Marketing Tiles
     *
     * @return list of marketing tiles
     */
    public Observable<HomeScreenResponse.Tiles> getMarketingTiles() {
        return mAggregatorAPI.getMarketingTiles("no-cache", AppUtils.getConfigParams());
    }

    /**
     * Method to get the localized tile names from the resource
     *
     * @param tileName tile name from the REST response
     * @return the localized tile name
     */
    private String getResourceTileName(final String tileName) {
        // Builds the dictionary key from the tile name, e.g. "Top Picks!" gives
        // "aggregator_top_picks_". Throws if tileName is null.
        final String resourceKey = RESOURCE_KEY_PREFIX + tileName.toLowerCase().replaceAll("[^A-Za-z0-9]", "_");
        // Falls back to the raw tile name when there is no client dictionary or no entry for the
        // key.
        return (ClientConfigManager.getInstance().getClientDictionary() != null) ? ClientConfigManager.getInstance().getClientDictionary().getString(resourceKey, tileName) : tileName;
    }

    /**
     * Method to get available offers
     *
     * @return list of shop offers
     */
    public Observable<List<Tile>> getAvailableOffers() {
        // Shop offers use the default cache time rather than "no-cache".
        return mAggregatorAPI.getShopOffers(MobiRestConnector.CACHE_TIME_DEFAULT, AppUtils.getConfigParams())
                .flatMap(new Func1<HomeScreenResponse.Tiles, Observable<Tile>>() {
                    @Override
                    public Observable<Tile> call(final HomeScreenResponse.Tiles shopOffersResponse) {
                        Observable<Tile> observable;
                        // A response with no items gives an empty stream, so toList still emits
                        // one empty list instead of failing.
                        if (MobiUtil.hasFirstItem(shopOffersResponse.tile_items)) {
                            observable = Observable.from(shopOffersResponse.tile_items);
                        } else {
                            observable = Observable.empty();
                        }
                        return observable;
                    }
                }).toList();
    }

    /**
     * Class to transform the Tile data model to an RawOffer data model
     */
    public static class RawOfferTransform implements Func1<Tile, RawOffer> {
        @Override
        public RawOffer call(final Tile shopOfferData) {
            // Only the id, thumbnail, formats and position carry over into the offer.
            return new RawOffer(shopOfferData.ref_id, shopOfferData.thumbnail_id,
                    shopOfferData.thumbnail_format_list, shopOfferData.display_position);
        }
    }

    /**
     * @param id unique id for the promoted items tile
     * @return observable with tiles of promoted items.
     */
    public Observable<HomeScreenResponse.Tiles> getPromotedItems(final String id) {
        return mAggregatorAPI.getPromotedItems(MobiRestConnector.CACHE_TIME_DEFAULT, id, AppUtils.getConfigParams());
    }
}
