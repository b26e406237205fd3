package com.symerex.client.connect.datamodel;

import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.connect.dto.WidgetData;

import java.util.List;

public interface WidgetDataModel {
    /**
     * Load data for the widget
     *
     * @param onDataLoadedRunnable runnable, will trigger after loading data, could be on mainthread or
     *                             workerthread depends on implementation.
     */
    void getData(Runnable onDataLoadedRunnable);

    /**
     * get data at some position, suppose to be put in remoteviewadapter
     *
     * @param position
     * @return WidgetItem at index
     */
    WidgetData getDataAtPosition(int position);

    /**
     * Replaces the cached items of the given type with the list; an empty list leaves the cache
     * unchanged.
     */
    void setExtraDataToCache(WidgetDataSource.DataType type, List<WidgetData> dataList);

    /**
     * total count of items
     *
     * @return total count
     */
    int getCount();
}
