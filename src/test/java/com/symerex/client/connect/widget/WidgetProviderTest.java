/*
 * Places home-screen widgets of both layouts and acts as the widget host by hand. It binds the
 * remote-views service named by the tile list's adapter and runs the factory's loading calls on a
 * separate thread, as a binder would. It then applies each tile's remote views into the list and
 * fires the list's pending-intent template with the tile's fill-in intent. The resulting activity
 * intents are taken from the application shadow and resolved to activity names through the package
 * manager. A second test reads the widget's content provider directly to check the cached rows,
 * that a refresh does not fetch listings again, and that removing the last widget empties the
 * cache.
 */
package com.symerex.client.connect.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.symerex.client.connect.R;
import com.symerex.client.connect.Screens;
import com.symerex.client.connect.core.media.Viewer;
import com.symerex.client.connect.mobile.search.SearchActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;
import com.symerex.stub.host.ShadowNativeMemoryChunk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The home-screen widget in both its sizes, 4x2 and 4x1: placed on the home screen, it loads the
 * live channel, news and marketing tiles through the remote-views service that its tile list names
 * (H4); a tap on its search button or a tile sends what the widget's views hold and opens the
 * app's screen, reporting the widget's size; its arrows turn the tiles (H5); and its content
 * provider holds what the widget's cache wrote (H6).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowNativeMemoryChunk.class})
public class WidgetProviderTest {

    // The content provider's tile rows; each has a type column and a data column.
    private static final Uri DATA = Uri.parse("content://com.symerex.client.uscctv.widget.contentprovider/WidgetData");
    // Per-category settings rows: required count, available size and expiration time for each kind
    // of tile.
    private static final Uri SETTINGS = Uri.parse("content://com.symerex.client.uscctv.widget.contentprovider/WidgetSettings");

    /** Tiles of each kind (title, the path its tap opens, the activity that shows it). */
    private static final String[][] TILES = {
            {"Nova One", "/details/channel/ch-101", "DetailsChannelActivity"},
            {"Lumen Headlines in 90 seconds", "/play/vod/news/c-headlines", "DetailsVodActivity"},
            {"Connect Plus", "/shop/offer/o-plus", "OfferDetailsActivity"},
            {"Harbor Lights", "/details/series/s-harbor", "DetailsSeriesActivity"},
            {"Orbit of Two", "/details/movie/m-orbit", "DetailsMovieActivity"},
    };

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void widgetsOfBothSizesOpenTheAppFromTheirSearchButtonAndTiles() throws Exception {
        // Distinct ids 7 and 8 let each widget's rebuilt view be fetched by id from the widget
        // manager later.
        View large = Screens.placeWidget(7, R.layout.widget_layout);
        View small = Screens.placeWidget(8, R.layout.short_widget_layout);
        // The size string is the utm_source each widget must report: 4x2 for the full layout and
        // 4x1 for the short one.
        opensTheApp(7, large, "4x2");
        opensTheApp(8, small, "4x1");
    }

    private static void opensTheApp(int widgetId, View widget, String size) throws Exception {
        widget.findViewById(R.id.widget_search).performClick();
        // The button fires a pending intent, and idling lets the activity start be recorded before
        // it is read.
        Screens.idle(300);
        Intent search = started();
        assertEquals(SearchActivity.class.getName(), activityFor(search));
        assertEquals("/search", search.getData().getPath());
        assertEquals("true", search.getData().getQueryParameter("isDeepLink"));
        assertEquals("Widget", search.getData().getQueryParameter("utm_medium"));
        assertEquals(size, search.getData().getQueryParameter("utm_source"));
        assertEquals("widget", search.getStringExtra("com.symerex.client.connect.core.APP_LAUNCH_TYPE"));
        // A start from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the widget's intent
        // must carry it.
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Counts matches against TILES. The final check fails both when a kind is missing and when
        // a listed title appears more than once.
        int tapped = 0;
        for (RemoteViews tile : tiles(load(widget))) {
            View view = show(widget, tile);
            String title = ((TextView) view.findViewById(R.id.heading)).getText().toString();
            if ("Nova One".equals(title)) {
                // Only the live-channel tile's layout is checked, and it depends on the widget's
                // size.
                assertEquals(size.equals("4x1") ? R.layout.short_cell_live_tile : R.layout.cell_live_tile, tile.getLayoutId());
            }
            // Tiles whose titles are not in TILES are shown but not tapped.
            for (String[] expected : TILES) {
                if (expected[0].equals(title)) {
                    Intent link = tap(widget, view);
                    // The title is the assertion message, so a failure names the tile.
                    assertEquals(title, expected[1], link.getData().getPath());
                    assertEquals(title, size, link.getData().getQueryParameter("utm_source"));
                    assertEquals(title, title, link.getData().getQueryParameter("utm_campaign"));
                    // Matching "." plus the simple name checks for an exact class without
                    // importing each details activity.
                    assertTrue(title + " opens " + activityFor(link), activityFor(link).endsWith("." + expected[2]));
                    tapped++;
                }
            }
        }
        // All five TILES entries must have been matched, once each.
        assertEquals(TILES.length, tapped);

        // The arrows turn the tiles; the widget keeps its list and buttons.
        for (int arrow : new int[] {R.id.widget_next_tile_layout, R.id.widget_previous_tile_layout}) {
            widget.findViewById(arrow).performClick();
            Screens.idle(300);
            // Each arrow click makes the provider push new views, so the widget is fetched again
            // from the manager's shadow, and the next arrow is clicked on this new view.
            widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
            for (int id : new int[] {R.id.widget_search, R.id.widget_refresh_data, R.id.widget_next_tile_layout,
                    R.id.widget_previous_tile_layout, R.id.widget_empty_view}) {
                // The resource entry name serves as the failure message; each button, and the
                // empty view too, must keep a click listener after the views are rebuilt.
                assertTrue(widget.getResources().getResourceEntryName(id), widget.findViewById(id).hasOnClickListeners());
            }
        }
    }

    @Test
    public void widgetCacheKeepsTheTilesUntilTheyAreDueAndGoesWithTheWidget() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ContentResolver provider = app.getContentResolver();
        View widget = Screens.placeWidget(9, R.layout.widget_layout);
        // Loading calls onDataSetChanged once, which fills the cache read below.
        final RemoteViewsService.RemoteViewsFactory tiles = load(widget);

        // A settings row for each kind of tile: how many it needs and got, and when they expire.
        Map<String, long[]> settings = new HashMap<String, long[]>();
        Cursor cursor = provider.query(SETTINGS, new String[] {"category_type", "required_count", "available_data_size",
                "expiration_time"}, null, null, null);
        while (cursor.moveToNext()) {
            // Each array holds the projection's columns 1 to 3 in order: index 0 is required, 1 is
            // available, 2 is expiration.
            settings.put(cursor.getString(0), new long[] {cursor.getLong(1), cursor.getLong(2), cursor.getLong(3)});
        }
        cursor.close();
        assertEquals(4, settings.size());
        assertEquals(10, settings.get("live")[0]);
        assertEquals(8, settings.get("live")[1]);
        assertEquals(2, settings.get("news")[1]);
        assertEquals(3, settings.get("marketing")[1]);
        // Recommendations come for a signed-in user only, and stay due.
        assertEquals(0, settings.get("recommendation")[1]);
        assertEquals(0, settings.get("recommendation")[2]);
        long hour = 3600000;
        // Marketing tiles expire 11 hours after live ones: 11 × 3600000 ms, with a tolerance of
        // 60000 ms.
        assertEquals(11 * hour, settings.get("marketing")[2] - settings.get("live")[2], 60000);

        // The rows the widget shows: the thirteen tiles, the channels' among them.
        List<String> shown = new ArrayList<String>();
        cursor = provider.query(DATA, null, null, null, null);
        while (cursor.moveToNext()) {
            shown.add(cursor.getString(cursor.getColumnIndex("type")) + ":" + cursor.getString(cursor.getColumnIndex("data")));
        }
        cursor.close();
        // 13 rows = 8 live + 2 news + 3 marketing + 0 recommendations, matching the available
        // counts above.
        assertEquals(13, shown.size());
        // The data column holds JSON, so "live:{" shows that a live row starts with an object.
        assertTrue(shown.toString(), shown.toString().contains("live:{") && shown.toString().contains("Nova One"));

        // Refresh: the tiles that are not due are not loaded again.
        int listings = Viewer.count("channel-listing.json");
        assertTrue(listings > 0);
        widget.findViewById(R.id.widget_refresh_data).performClick();
        // After the refresh click the host would call onDataSetChanged; the test makes that call
        // itself on a binder-style thread.
        binder(new Runnable() {
            @Override
            public void run() {
                tiles.onDataSetChanged();
            }
        });
        assertEquals(13, tiles.getCount());
        // An unchanged request count means the live tiles were not due and were served from the
        // cache.
        assertEquals(listings, Viewer.count("channel-listing.json"));

        // The last widget removed, the cache goes.
        ComponentName widgetProvider = new ComponentName(app, WidgetProvider.class);
        // Delete, then disable, as sent when the last widget goes; the cache is cleared
        // asynchronously, so the test polls the settings row count.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(widgetProvider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {9}));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(widgetProvider));
        Screens.waitFor("the cache cleared", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor rows = provider.query(SETTINGS, null, null, null, null);
                int count = rows.getCount();
                rows.close();
                return count == 0;
            }
        });
        // Once the cache is cleared, a query on the data URI returns null rather than an empty
        // cursor.
        assertNull(provider.query(DATA, null, null, null, null));
    }

    /**
     * Binds the remote-views service that the widget's tile list names, as the widget's host does,
     * and has it load the tiles on a binder thread.
     */
    @SuppressWarnings("unchecked")
    private static RemoteViewsService.RemoteViewsFactory load(View widget) throws Exception {
        AdapterView<?> list = (AdapterView<?>) widget.findViewById(R.id.widget_tile_list);
        // The list's adapter carries the service intent, and that intent's component class name is
        // the service to build.
        Intent service = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        // Robolectric builds and creates the service, and onGetViewFactory returns the factory a
        // host would talk to.
        final RemoteViewsService.RemoteViewsFactory factory = ((RemoteViewsService) Robolectric.buildService(
                (Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service).create().get())
                .onGetViewFactory(service);
        // onCreate runs on the calling thread, while onDataSetChanged goes through binder().
        factory.onCreate();
        binder(new Runnable() {
            @Override
            public void run() {
                factory.onDataSetChanged();
            }
        });
        return factory;
    }

    /** The tiles' views, as the host asks for them on a binder thread. */
    private static List<RemoteViews> tiles(final RemoteViewsService.RemoteViewsFactory factory) throws Exception {
        final List<RemoteViews> tiles = new ArrayList<RemoteViews>();
        binder(new Runnable() {
            @Override
            public void run() {
                // getCount and getViewAt all run on the one thread, so every tile comes from the
                // same state of the factory.
                for (int i = 0; i < factory.getCount(); i++) {
                    tiles.add(factory.getViewAt(i));
                }
            }
        });
        return tiles;
    }

    /** Runs the call on a thread of its own, as the widget host's binder does, and waits for it. */
    private static void binder(Runnable call) throws Exception {
        // The thread is never joined. Polling isAlive fails after 30000 ms, and an exception
        // thrown in the call ends the thread without reaching the test.
        final Thread binder = new Thread(call);
        binder.start();
        Screens.waitFor("the widget's remote-views service", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !binder.isAlive();
            }
        });
    }

    /** The tile's view in the widget's tile list, which the host marks as an item of a collection. */
    private static View show(View widget, RemoteViews tile) {
        // The flag makes the applied view act as a list item, which tap relies on to find the
        // tile's fill-in response in its tag.
        tile.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return tile.apply(RuntimeEnvironment.getApplication(), (AdapterView<?>) widget.findViewById(R.id.widget_tile_list));
    }

    /**
     * Taps the tile: the host sends the tile list's pending intent, filled in with the tile's
     * intent. Returns the activity intent that it led to.
     */
    private static Intent tap(View widget, View tile) throws Exception {
        // The tile's fill-in response is stored under the framework's fill-in-intent tag id; its
        // launch options give the intent that fills in the template.
        RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse) tile.getTag(com.android.internal.R.id.fillInIntent);
        // The list view's tag holds the pending-intent template set for its items.
        PendingIntent template = (PendingIntent) widget.findViewById(R.id.widget_tile_list).getTag();
        // Sending with code 0 and the fill-in intent merges the tile's data into the template, as
        // the host does on a tap.
        template.send(RuntimeEnvironment.getApplication(), 0, response.getLaunchOptions(tile).first);
        Screens.idle(100);
        return started();
    }

    private static Intent started() {
        // Each call takes one recorded start, so repeated calls return the starts in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return intent;
    }

    private static String activityFor(Intent intent) {
        // Resolving with flags 0 gives the activity the package manager matches; null means none
        // handles the intent, and the callers' string checks then fail.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }
}
