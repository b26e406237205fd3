/*
 * Fetches the live channel listing from the aggregator REST service on the shared thread pool and
 * turns at most the first ten channel tiles into LIVE widget items. getData returns at once, and
 * the listener is called later on a pool thread. A RetrofitError from the request, a missing
 * response or an empty tile list ends in onFailure; otherwise onSuccess gets the converted list.
 */
package com.symerex.client.connect.datasource;

import android.content.Context;

import com.symerex.client.connect.aggregator.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.ChannelListingResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Live data source implementation. Provides live channels listing.
 */

public class LiveDataSource extends WidgetDataSource {

    /**
     * Used only to warn about failed channel requests.
     */
    private final Logger mLogger = LoggerFactory.getLogger(LiveDataSource.class.getSimpleName());

    LiveDataSource(Context context) {
        super(DataType.LIVE, context);
    }

    @Override
    public void getData(OnWidgetDataListener onWidgetDataListener) {
        // The runnable holds the listener, so the network call runs off the caller's thread and
        // the callbacks run on the executor's thread.
        GetLiveProgramsRunnable liveRunnable = new GetLiveProgramsRunnable(onWidgetDataListener);
        mWidgetModels.getThreadPoolExecutor().execute(liveRunnable);
    }

    private class GetLiveProgramsRunnable implements Runnable{

        private OnWidgetDataListener mListener;

        GetLiveProgramsRunnable(OnWidgetDataListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            // Stays null when the service returns no tiles, so the check below sends that case to
            // onFailure.
            List<WidgetData> widgetDataList = null;
            try {
                List<Tile> channelTileList = getChannelList();
                if (MobiUtil.hasFirstItem(channelTileList)) {
                    widgetDataList = getWidgetItemsFromTiles(channelTileList);
                }

                if (MobiUtil.hasFirstItem(widgetDataList)) {
                    mListener.onSuccess(widgetDataList);
                } else {
                    mListener.onFailure();
                }
            } catch (RetrofitError re) {
                // Only the error message is logged, not the stack trace, before failure is
                // reported.
                mLogger.warn(re.getMessage());
                mListener.onFailure();
            }
        }

        private List<Tile> getChannelList() throws RetrofitError {
            // A new AggregatorAPI service is built through the REST connector on every call,
            // passing "no-cache" and the app config params. Any RetrofitError goes up to run().
            ChannelListingResponse channelListingResponse = mWidgetModels.getRestConnector(mContext).getNewService(mContext, AggregatorAPI.class).getChannelListing("no-cache",AppUtils.getConfigParams());
            // A null response becomes a null list, which run() treats as no data.
            return (channelListingResponse != null) ? channelListingResponse.tile_items : null;
        }

        private List<WidgetData> getWidgetItemsFromTiles(List<Tile> channelTiles) {
            List<WidgetData> widgetDataList = new ArrayList<WidgetData>();
            // At most 10 channels are shown in the widget
            int calculatedEndIndex = Math.min(channelTiles.size(), 10);
            // The end index caps the copy at ten items. For example, 25 tiles give subList(0, 10),
            // the first ten, and 4 tiles give subList(0, 4), all of them.
            for(Tile tile: channelTiles.subList(0, calculatedEndIndex)) {
                widgetDataList.add(new WidgetData(DataType.LIVE, tile));
            }
            return widgetDataList;
        }
    }
}
