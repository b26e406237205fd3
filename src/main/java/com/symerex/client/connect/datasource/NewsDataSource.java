/*
 * Requests the news clip list from the aggregator REST service on the shared thread pool and
 * converts at most ten tiles into NEWS widget items. The listener gets onSuccess with the items,
 * or onFailure when the request throws a RetrofitError, the response or its tile list is missing,
 * or nothing is produced. Callbacks run on the pool thread, not on the thread that called getData.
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
 * News data source implementation. Provides news clip listing.
 */
public class NewsDataSource extends WidgetDataSource {

    NewsDataSource(Context context) {
        super(DataType.NEWS, context);
    }

    @Override
    public void getData(OnWidgetDataListener onWidgetDataListener) {
        GetNewsClipsRunnable newsClipsRunnable = new GetNewsClipsRunnable(onWidgetDataListener);
        // The news request runs on the thread pool shared through WidgetModels.
        mWidgetModels.getThreadPoolExecutor().execute(newsClipsRunnable);
    }

    private class GetNewsClipsRunnable implements Runnable {

        private OnWidgetDataListener mListener;

        GetNewsClipsRunnable(OnWidgetDataListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            // Stays null when no news tiles came back, which leads to onFailure below.
            List<WidgetData> widgetDataList = null;
            try {
                List<Tile> newsTiles = getNewsTiles();
                if (MobiUtil.hasFirstItem(newsTiles)) {
                    widgetDataList = getWidgetItemsFromTiles(newsTiles);
                }

                if (MobiUtil.isValid(widgetDataList)) {
                    mListener.onSuccess(widgetDataList);
                } else {
                    mListener.onFailure();
                }
            } catch (RetrofitError e) {
                // Printed to standard error, then the failure is passed on to the listener.
                e.printStackTrace();
                mListener.onFailure();
            }
        }

        private List<Tile> getNewsTiles() throws RetrofitError {
            // Calls the news list endpoint. A null response, or a response whose tile_items is
            // null, gives run() a null list.
            HomeScreenResponse.Tiles newsResponse = mWidgetModels.getRestConnector(mContext).getNewService(mContext, AggregatorAPI.class).getNewsList("no-cache",AppUtils.getConfigParams());
            return (newsResponse != null) ? newsResponse.tile_items : null;
        }

        private List<WidgetData> getWidgetItemsFromTiles(List<Tile> newsTiles) {
            List<WidgetData> widgetDataList = new ArrayList<WidgetData>();
            // At most 10 news clips are shown in the widget
            int calculatedEndIndex = Math.min(newsTiles.size(), 10);
            // Takes min(size, 10) items. For example, 12 clips become the first 10, and 3 clips
            // stay 3.
            for (Tile tile : newsTiles.subList(0, calculatedEndIndex)) {
                widgetDataList.add(new WidgetData(DataType.NEWS, tile));
            }
            return widgetDataList;
        }
    }
}
