/*
 * Content source for the marketing tiles from the aggregator service, with no paging and no
 * authentication. Each tile in the single response becomes one ContentData; a response with no
 * tiles becomes a DATA_ERROR carrying the localized no-data message, so the section reports a
 * failure instead of showing as empty.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.util.MobiUtil;

import rx.Observable;
import rx.functions.Func1;

class MarketingDataSource extends ContentDataSource {
    protected MarketingDataSource() {
        super(Type.MARKETING);
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected Observable<ContentData> createObservable(Object payload) {
        return AppManager.getModels().getAggregator()
                .getMarketingTiles()
                .flatMap(new Func1<HomeScreenResponse.Tiles, Observable<Tile>>() {
                    @Override
                    public Observable<Tile> call(HomeScreenResponse.Tiles tiles) {
                        // All tiles come in one response, so there is never a further page.
                        setHasMoreData(false);

                        return MobiUtil.hasFirstItem(tiles.tile_items) ?
                                Observable.from(tiles.tile_items) :
                                Observable.<Tile>error(new SimpleException(ErrorType.DATA_ERROR,
                                                AppManager.getContext().getString(
                                                        com.symerex.client.connect.core.R.string.no_data_error)));
                    }
                })
                .map(new Func1<Tile, ContentData>() {
                    @Override
                    public ContentData call(Tile tile) {
                        return ContentDataFactory.fromTile(tile);
                    }
                });
    }
}
