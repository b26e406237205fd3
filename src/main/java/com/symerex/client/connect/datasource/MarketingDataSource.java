/*
 * Loads marketing tiles from the aggregator REST service on the shared thread pool and wraps every
 * returned tile as a MARKETING widget item. The flow matches the other REST sources: a background
 * request, conversion, then one listener callback on the pool thread. Unlike the live and news
 * sources, the list is not capped, and a RetrofitError is printed to standard error rather than
 * logged.
 */
package com.symerex.client.connect.datasource;

import android.content.Context;

import com.symerex.client.connect.aggregator.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Marketing data source implementation. Provides marketing tiles.
 */
public class MarketingDataSource extends WidgetDataSource {

    MarketingDataSource(Context context) {
        super(DataType.MARKETING, context);
    }

    @Override
    public void getData(OnWidgetDataListener onWidgetDataListener) {
        // Queues the request so that getData never blocks the caller on network I/O.
        mWidgetModels.getThreadPoolExecutor().execute(new GetMarketingTilesRunnable(onWidgetDataListener));
    }

    private class GetMarketingTilesRunnable implements Runnable{

        private OnWidgetDataListener mListener;

        GetMarketingTilesRunnable(OnWidgetDataListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            // Stays null unless the service returned at least one tile.
            List<WidgetData> widgetDataList = null;
            try {
                List<Tile> marketingTiles = getMarketingTiles();
                if (MobiUtil.hasFirstItem(marketingTiles)) {
                    widgetDataList = getWidgetItemsFromTiles(marketingTiles);
                }

                // This check uses MobiUtil.isValid, where the live source uses hasFirstItem.
                // Anything it rejects, including the null left above, ends in onFailure.
                if (MobiUtil.isValid(widgetDataList)) {
                    mListener.onSuccess(widgetDataList);
                } else {
                    mListener.onFailure();
                }
            } catch (RetrofitError retrofitError) {
                // The stack trace goes to standard error, not through a logger.
                retrofitError.printStackTrace();
                mListener.onFailure();
            }
        }

        private List<Tile> getMarketingTiles() throws RetrofitError {
            // Calls the marketing tiles endpoint with the same "no-cache" flag and config params
            // as the other REST sources.
            HomeScreenResponse.Tiles marketingTileResponse = mWidgetModels.getRestConnector(mContext).getNewService(mContext, AggregatorAPI.class).getMarketingTiles("no-cache", AppUtils.getConfigParams());
            return (marketingTileResponse != null) ? marketingTileResponse.tile_items : null;
        }

        private List<WidgetData> getWidgetItemsFromTiles(List<Tile> marketingTiles) {
            List<WidgetData> widgetDataList = new ArrayList<WidgetData>();
            // Guards against null input by returning an empty list instead of throwing.
            if (marketingTiles != null) {
                // Every tile is converted, so the widget gets as many marketing items as the
                // service returns.
                for(Tile tile: marketingTiles) {
                    widgetDataList.add(new WidgetData(DataType.MARKETING, tile));
                }
            }
            return widgetDataList;
        }
    }
}
