package com.symerex.client.connect.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.symerex.client.connect.Screens;
import com.symerex.client.connect.mobile.search.SearchActivity;
import com.symerex.client.connect.mobile.webview.WebViewActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Widget click-through (H5): the widget's broadcasts open the app's screens by deep link, with the
 * widget's campaign parameters and launch type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class WidgetClickHandlerTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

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
}
