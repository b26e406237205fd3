/*
 * Serves the widget's list adapter by building a WidgetViewFactory for each request, with the tile
 * types chosen by the subclass through getTilesTypeToLoad.
 */
package com.symerex.client.connect.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.util.MobiUtil;

import java.util.List;

public abstract class BaseRemoteService extends RemoteViewsService {

    public abstract List<WidgetDataSource.DataType> getTilesTypeToLoad();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        List<WidgetDataSource.DataType> types = getTilesTypeToLoad();
        // An empty list falls back to marketing tiles alone. The add needs the subclass to return
        // a mutable list.
        if (MobiUtil.isEmpty(types)) {
            types.add(WidgetDataSource.DataType.MARKETING);
        }
        return new WidgetViewFactory(getApplicationContext(), intent, types);
    }

}
