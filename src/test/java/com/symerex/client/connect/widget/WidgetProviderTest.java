package com.symerex.client.connect.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViewsService;

import com.symerex.client.connect.R;
import com.symerex.client.connect.Screens;
import com.symerex.client.connect.WidgetModels;
import com.symerex.client.connect.datasource.WidgetDataSource.DataType;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.client.connect.mobile.search.SearchActivity;
import com.symerex.client.connect.mobile.webview.WebViewActivity;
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
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The home-screen widget: placed on the home screen, its remote-views service loads the live
 * channel, news and marketing tiles, and its arrows turn the tiles without taking the widget apart
 * (H4); its buttons and tiles open the app's screens (H5); its content provider keeps the tiles (H6).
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

    // ---- H5: click-through (WidgetClickHandler)

    /** Sends a widget broadcast as the widget host does and returns the activity intent it led to. */
    private static Intent click(String action, String tileJson) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent(action).setPackage(app.getPackageName())
                .putExtra("widget_selected_campaign_source", "4x2");
        if (tileJson != null) {
            broadcast.putExtra("widget_selected_json_string", tileJson);
        }
        app.sendBroadcast(broadcast);
        Screens.idle(100);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String tile(String type, String refType, String refId, String category) {
        return "{\"title\":\"Pick\",\"ref_id\":\"" + refId + "\",\"ref_type\":\"" + refType
                + "\",\"cat_list\":[\"" + category + "\"],\"tile_type\":\"" + type + "\"}";
    }

    private static String activityFor(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void searchButtonOpensSearchAsAWidgetLaunch() throws Exception {
        Intent search = click("com.symerex.client.WIDGET_SEARCH", null);
        assertNotNull(search);
        assertEquals(SearchActivity.class.getName(), activityFor(search));
        Uri link = search.getData();
        assertEquals("/search", link.getPath());
        assertEquals("true", link.getQueryParameter("isDeepLink"));
        assertEquals("Widget", link.getQueryParameter("utm_medium"));
        assertEquals("4x2", link.getQueryParameter("utm_source"));
        assertEquals("widget", search.getStringExtra("com.symerex.client.connect.core.APP_LAUNCH_TYPE"));
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tilesOpenTheScreenOfWhatTheyShow() throws Exception {
        String[][] cases = {
                // tile type, ref type, ref id, category, path the link opens, activity (simple name)
                {"LIVE", "channel", "ch-101", "", "/details/channel/ch-101", "DetailsChannelActivity"},
                {"NEWS", "vod", "c-headlines", "news", "/play/vod/news/c-headlines", "DetailsVodActivity"},
                {"MARKETING", "vod", "m-orbit", "movies", "/details/movie/m-orbit", "DetailsMovieActivity"},
                {"MARKETING", "vod", "v-song", "music", "/details/music/v-song", "DetailsMusicActivity"},
                {"MARKETING", "series", "s-harbor", "", "/details/series/s-harbor", "DetailsSeriesActivity"},
                {"MARKETING", "offer", "o-plus", "", "/shop/offer/o-plus", "OfferDetailsActivity"},
                {"RECOMMENDATION", "external", "symerex:///shop", "", "/shop", "ShopActivity"},
        };
        for (String[] c : cases) {
            Intent opened = click("com.symerex.client.WIDGET_TILE_CLICK", tile(c[0], c[1], c[2], c[3]));
            assertNotNull(c[2], opened);
            assertEquals(c[2], c[4], opened.getData().getPath());
            assertEquals(c[2], "Pick", opened.getData().getQueryParameter("utm_campaign"));
            assertTrue(c[2] + " opens " + activityFor(opened), String.valueOf(activityFor(opened)).endsWith("." + c[5]));
        }

        // A web page opens in the in-app web view, and a tile without a ref opens nothing.
        Intent web = click("com.symerex.client.WIDGET_TILE_CLICK", tile("MARKETING", "external", "https://example.com/deal", ""));
        assertEquals(WebViewActivity.class.getName(), activityFor(web));
        assertEquals("https://example.com/deal", web.getStringExtra("webViewUrl"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(click("com.symerex.client.WIDGET_TILE_CLICK", tile("LIVE", "channel", "", "")));
    }

    // ---- H6: the widget data content provider (WidgetContentProvider)

    private static final Uri DATA = Uri.parse("content://com.symerex.client.uscctv.widget.contentprovider/WidgetData");
    private static final Uri SETTINGS = Uri.parse("content://com.symerex.client.uscctv.widget.contentprovider/WidgetSettings");

    private static ContentValues setting(String type, int required) {
        ContentValues values = new ContentValues();
        values.put("category_type", type);
        values.put("required_count", required);
        values.put("current_index", 0);
        values.put("expiration_time", 0L);
        values.put("available_data_size", 0);
        return values;
    }

    private static ContentValues row(String type, int order) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("tile_order", order);
        values.put("data", "{\"title\":\"" + type + order + "\"}");
        return values;
    }

    private static Set<String> shown(ContentResolver resolver) {
        Set<String> shown = new HashSet<String>();
        Cursor cursor = resolver.query(DATA, null, null, null, null);
        while (cursor.moveToNext()) {
            shown.add(cursor.getString(cursor.getColumnIndex("data")));
        }
        cursor.close();
        return shown;
    }

    private static Set<String> titles(String... titles) {
        Set<String> set = new HashSet<String>();
        for (String title : titles) {
            set.add("{\"title\":\"" + title + "\"}");
        }
        return set;
    }

    @Test
    public void dataQueriesTurnEachTileThroughItsRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertNull(resolver.query(DATA, null, null, null, null));

        // A tile type has one settings row: a second one for it is ignored.
        assertEquals(2, resolver.bulkInsert(SETTINGS, new ContentValues[] {
                setting("news", 3), setting("live", 2), setting("news", 9)}));
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (int i = 0; i < 5; i++) {
            rows.add(row("news", i));
        }
        rows.add(row("live", 0));
        assertEquals(6, resolver.bulkInsert(DATA, rows.toArray(new ContentValues[0])));
        ContentValues sizes = new ContentValues();
        sizes.put("available_data_size", 5);
        assertEquals(1, resolver.update(SETTINGS, sizes, "category_type = ?", new String[] {"news"}));
        sizes.put("available_data_size", 1);
        resolver.update(SETTINGS, sizes, "category_type = ?", new String[] {"live"});

        // Three news rows at a time, wrapping around the five; the one live row each time.
        assertEquals(titles("news0", "news1", "news2", "live0"), shown(resolver));
        assertEquals(titles("news3", "news4", "news0", "live0"), shown(resolver));
        assertEquals(titles("news1", "news2", "news3", "live0"), shown(resolver));
        Cursor news = resolver.query(SETTINGS, new String[] {"current_index"}, "category_type = ?",
                new String[] {"news"}, null);
        assertTrue(news.moveToFirst());
        assertEquals(4, news.getInt(0));
        news.close();

        // Changes are announced to the widget's observers.
        ShadowContentResolver shadow = shadowOf(resolver);
        shadow.getNotifiedUris().clear();
        assertEquals(5, resolver.delete(DATA, "type = ?", new String[] {"news"}));
        resolver.insert(DATA, row("news", 0));
        assertEquals(Arrays.asList(DATA, DATA), uris(shadow));
    }

    private static List<Uri> uris(ShadowContentResolver shadow) {
        List<Uri> uris = new ArrayList<Uri>();
        for (ShadowContentResolver.NotifiedUri notified : shadow.getNotifiedUris()) {
            uris.add(notified.uri);
        }
        return uris;
    }
}
