package com.symerex.client.connect.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The widget's content provider (H6), reached through the content resolver by its authority:
 * settings and tile rows kept in the widget database, each data query turning the tiles onward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class WidgetContentProviderTest {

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
