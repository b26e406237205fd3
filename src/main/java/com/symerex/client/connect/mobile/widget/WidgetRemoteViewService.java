/*
 * Lists the tile types the widget's remote-view service loads: news, recommendation, live and
 * marketing, in that order.
 */
package com.symerex.client.connect.mobile.widget;

import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.connect.widget.BaseRemoteService;

import java.util.ArrayList;
import java.util.List;

public class WidgetRemoteViewService extends BaseRemoteService {

    @Override
    public List<WidgetDataSource.DataType> getTilesTypeToLoad() {
        // Returns a fresh mutable list on each call. This order is the order passed to
        // WidgetViewFactory.
        List<WidgetDataSource.DataType> types = new ArrayList<>();
        types.add(WidgetDataSource.DataType.NEWS);
        types.add(WidgetDataSource.DataType.RECOMMENDATION);
        types.add(WidgetDataSource.DataType.LIVE);
        types.add(WidgetDataSource.DataType.MARKETING);
        return types;
    }
}
