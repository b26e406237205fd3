package com.symerex.client.connect.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.RemoteViewsService;

import com.symerex.client.connect.R;
import com.symerex.client.connect.Screens;
import com.symerex.client.connect.WidgetModels;
import com.symerex.client.connect.datasource.WidgetDataSource.DataType;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The home-screen widget (H4): placed on the home screen, its remote-views service loads the live
 * channel, news and marketing tiles, and its arrows turn the tiles without taking the widget apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class WidgetProviderTest {

    private static final int WIDGET_ID = 7;

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void placedWidgetLoadsItsTilesAndKeepsItsControlsWhenTurned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The home screen binds a widget id to the provider and asks it for its views; like the
        // widget service, it keeps the last views it was given whole.
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        home.setAlwaysRecreateViewsDuringUpdate(true);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WidgetProvider.class);
        info.initialLayout = R.layout.widget_layout;
        home.addBoundWidget(WIDGET_ID, info);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID}));
        Screens.idle(300);
        assertControls(home.getViewFor(WIDGET_ID));

        // The tiles come from the widget's remote-views service, loaded on a binder thread.
        Intent service = new Intent(app.getPackageName() + ".WIDGET_REMOTE_SERVICE").setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        ResolveInfo resolved = app.getPackageManager().resolveService(service, 0);
        assertNotNull(resolved);
        @SuppressWarnings("unchecked")
        Class<? extends RemoteViewsService> type = (Class<? extends RemoteViewsService>) Class.forName(resolved.serviceInfo.name);
        final RemoteViewsService.RemoteViewsFactory tiles =
                Robolectric.buildService(type, service).create().get().onGetViewFactory(service);
        tiles.onCreate();
        final Thread binder = new Thread(new Runnable() {
            @Override
            public void run() {
                tiles.onDataSetChanged();
            }
        });
        binder.start();
        Screens.waitFor("tiles loaded", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !binder.isAlive();
            }
        });
        assertTrue(tiles.getCount() > 0);
        Set<DataType> types = new HashSet<DataType>();
        Set<String> titles = new HashSet<String>();
        for (WidgetData tile : WidgetModels.getInstance().getWidgetCache(app).getWidgetData()) {
            types.add(tile.getType());
            titles.add(tile.getTitle());
        }
        assertTrue(types.toString(), types.contains(DataType.LIVE) && types.contains(DataType.NEWS)
                && types.contains(DataType.MARKETING));
        assertTrue(titles.toString(), titles.contains("Nova One"));

        // The arrows turn the tiles; the widget keeps its list and buttons.
        home.getViewFor(WIDGET_ID).findViewById(R.id.widget_next_tile_layout).performClick();
        Screens.idle(300);
        assertControls(home.getViewFor(WIDGET_ID));
        home.getViewFor(WIDGET_ID).findViewById(R.id.widget_previous_tile_layout).performClick();
        Screens.idle(300);
        assertControls(home.getViewFor(WIDGET_ID));
    }

    private static void assertControls(View widget) {
        for (int id : new int[] {R.id.widget_search, R.id.widget_refresh_data, R.id.widget_next_tile_layout,
                R.id.widget_previous_tile_layout, R.id.widget_empty_view}) {
            assertTrue(widget.getResources().getResourceEntryName(id), widget.findViewById(id).hasOnClickListeners());
        }
    }
}
