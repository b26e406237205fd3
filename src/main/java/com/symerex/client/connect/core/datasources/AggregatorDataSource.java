/*
 * Turns an AggregatorRequest into a stream of ContentData built from the aggregator's tile groups.
 * createObservable branches on the request type: TILE_BY_ID flattens one fetched tile group, while
 * TILE_LIST, FEATURED and TILE_BY_NAME first collect a whole list of groups. From that list the
 * featured path emits a header plus items per group through TileDetailsTransformer, and the
 * by-name path emits the items of the first group whose name matches. A static child-module list,
 * with its own setter and getter, is shared by every instance.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Data source that loads content from the aggregator tiles.
 */
public class AggregatorDataSource extends ContentDataSource {
    /**
     * Static, so one value is shared by all instances; null until setChildModuleData is called.
     */
    private static List<ContentData> mChildModuleDataList = null;

    protected AggregatorDataSource() {
        super(Type.AGGREGATOR_LIST);
    }

    @Override public boolean requiresAuth() {
        return false;
    }

    @Override
    protected Observable<ContentData> createObservable(final Object requestData) {
        Observable<ContentData> resultObservable;

        // A request of the wrong class becomes an error observable rather than a thrown exception.
        if ((!(requestData instanceof AggregatorRequest))) {
            resultObservable = Observable.error(new SimpleException("RequestData is not an AggregatorRequest!"));
        } else {
            final AggregatorRequest aggrRequest = (AggregatorRequest) requestData;
            final Constants.AggregatorRequestType requestType = aggrRequest.getRequestType();

            if (requestType == Constants.AggregatorRequestType.TILE_BY_ID) {
                // This path sets the flag right away; the list paths set it inside the flatMap
                // once the tile list has arrived.
                setHasMoreData(false);
                resultObservable = getTileData(aggrRequest.getTileIdentifier());
            } else {
                Observable<HomeScreenResponse.Tiles> aggregatorObs;
                // TILE_LIST always uses the V2 series endpoint; the config flag below only chooses
                // the endpoint for FEATURED and TILE_BY_NAME.
                if (requestType == Constants.AggregatorRequestType.TILE_LIST) {
                    aggregatorObs = AppManager.getModels().getAggregator().getSeriesTilesV2();
                } else if (requestType == Constants.AggregatorRequestType.FEATURED || requestType == Constants.AggregatorRequestType.TILE_BY_NAME) {
                    if (ClientConfigManager.getInstance().getBool("CONFIG_OVERRIDE_V2_AGGREGATOR")) {
                        aggregatorObs = AppManager.getModels().getAggregator().getTilesV2();
                    } else {
                        aggregatorObs = AppManager.getModels().getAggregator().getTiles();
                    }
                } else {
                    // Any other request type returns an error directly, skipping the shared
                    // assignment below.
                    return Observable.error(new SimpleException("RequestData does not have correct type!"));
                }
                // toList gathers every emitted group into one list so the featured and by-name
                // steps can work over the whole set.
                resultObservable = aggregatorObs.toList().flatMap(new Func1<List<HomeScreenResponse.Tiles>, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(List<HomeScreenResponse.Tiles> tiles) {
                        AggregatorDataSource.this.setHasMoreData(false);
                        if (requestType == Constants.AggregatorRequestType.FEATURED || requestType == Constants.AggregatorRequestType.TILE_LIST) {
                            return getFeaturedData(tiles, aggrRequest);
                        } else if (requestType == Constants.AggregatorRequestType.TILE_BY_NAME) {
                            return getGenreData(tiles, aggrRequest);
                        } else {
                            return Observable.error(new SimpleException(ErrorType.DATA_ERROR,"Incorrect request type!"));
                        }
                    }
                });
            }
        }

        return resultObservable;
    }

    /**
     * Flattens each emitted tile group into its tiles and maps each tile to ContentData; unlike
     * the featured path no header entry is added.
     */
    private Observable<ContentData> getTileData(String tileId) {
        return AppManager.getModels().getAggregator().getTile(tileId).flatMap(new Func1<HomeScreenResponse.Tiles, Observable<Tile>>() {
            @Override public Observable<Tile> call(HomeScreenResponse.Tiles tiles) {
                return Observable.from(tiles.tile_items);
            }
        }).map(new Func1<Tile, ContentData>() {
            @Override public ContentData call(Tile tile) {
                return ContentDataFactory.fromTile(tile);
            }
        });
    }

    /**
     * Emits the tiles of the first group whose tile_name equals the request's tile identifier
     * ignoring case, so "drama" matches "Drama". firstOrDefault(null) turns a missing match into
     * null, and the next step makes both that and an empty item list a DATA_ERROR.
     */
    private Observable<ContentData> getGenreData(List<HomeScreenResponse.Tiles> tiles, final AggregatorRequest requestData) {
        return Observable.from(tiles).filter(new Func1<HomeScreenResponse.Tiles, Boolean>() {
            @Override
            public Boolean call(HomeScreenResponse.Tiles tiles) {
                return tiles.tile_name.equalsIgnoreCase(requestData.getTileIdentifier());
            }
        }).firstOrDefault(null).flatMap(new Func1<HomeScreenResponse.Tiles, Observable<Tile>>() {
            @Override public Observable<Tile> call(HomeScreenResponse.Tiles tiles) {
                return (tiles != null && !MobiUtil.isEmpty(tiles.tile_items)) ? Observable.from(tiles.tile_items) : Observable.error(new SimpleException(ErrorType.DATA_ERROR,""));
            }
        }).map(new Func1<Tile, ContentData>() {
            @Override public ContentData call(Tile tile) {
                return ContentDataFactory.fromTile(tile);
            }
        });
    }

    /**
     * For TILE_LIST every group passes the filter; for FEATURED a group passes only if it is not
     * named "Marketing Tiles" and has a first tile. Each kept group expands to a header plus its
     * tiles, the whole result is collected and handed as an unmodifiable list to
     * TileDetailsTransformer, whose observable becomes the final stream.
     */
    private Observable<ContentData> getFeaturedData(List<HomeScreenResponse.Tiles> tiles, final AggregatorRequest aggregatorRequest) {
        return Observable.from(tiles)
                                       .filter(new Func1<HomeScreenResponse.Tiles, Boolean>() {
                                           public Boolean call(HomeScreenResponse.Tiles aggregatorObj) {
                                               return (aggregatorRequest.getRequestType() == Constants.AggregatorRequestType.TILE_LIST) || ((!aggregatorObj.tile_name.equals("Marketing Tiles")) && MobiUtil.hasFirstItem(aggregatorObj.tile_items));
                                           }
                                       })
                                       .flatMap(new Func1<HomeScreenResponse.Tiles, Observable<ContentData>>() {
                                           @Override
                                           public Observable<ContentData> call(HomeScreenResponse.Tiles tiles) {
                                               return convertTilesToContentData(tiles);
                                           }
                                       })
                                       .toList()
                                       .flatMap(new Func1<List<ContentData>, Observable<ContentData>>() {
                                           @Override
                                           public Observable<ContentData> call(List<ContentData> contentDataList) {
                                               return new TileDetailsTransformer().fetchAndUpdateTileDetails(Collections.unmodifiableList(contentDataList));
                                           }
                                       });
    }

    /**
     * Emits the group's name as a header entry followed by one entry per tile in list order; a
     * group "Movies" with three tiles gives four entries.
     */
    private Observable<ContentData> convertTilesToContentData(HomeScreenResponse.Tiles tiles) {
        List<ContentData> featureTileList = new ArrayList<>();

        featureTileList.add(ContentDataFactory.createHeader(tiles.tile_name));
        for (Tile tile : tiles.tile_items) {
            featureTileList.add(ContentDataFactory.fromTile(tile));
        }
        return Observable.from(featureTileList);
    }

    /**
     * Stores the list reference as given, replacing any earlier value for all instances.
     */
    public static void setChildModuleData(List<ContentData> childModuleData) {
        mChildModuleDataList = childModuleData;
    }

    public static List<ContentData> getChildModuleData() {
        return mChildModuleDataList;
    }
}
