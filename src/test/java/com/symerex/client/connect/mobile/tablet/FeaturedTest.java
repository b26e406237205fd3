/*
 * Opens the home page and reads its modules straight out of the recycler adapter's private module
 * list by reflection, turning each one into its name and its items' titles. The test waits until
 * the module names match the managed list's order exactly, then compares each module's items with
 * the stub backend's data. The backend starts once for the class, Screens.tearDown runs after each
 * test, and the backend stops at the end.
 */
package com.symerex.client.connect.mobile.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.stub.host.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The modular home page (C1): the managed list's modules in its order, each filled from its own
 * source (the list's items, a search query, the live programs, the networks, the packages for
 * sale); modules with nothing to show (resume watching and recommendations, anonymously) are left
 * out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class FeaturedTest {

    /**
     * The host writes its log to standard output and opens the home page from its path.
     */
    private final AppHost mHost = new AppHost(System.out);

    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Screens.tearDown();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void homeShowsEachModuleOfTheManagedListFromItsSource() throws Exception {
        final Activity main = Screens.open(mHost, PathHelper.getFeatured());
        // awaitEquals re-reads the modules until their names equal this list, because the modules
        // are filled from separate sources. The exact list also checks that the empty resume and
        // recommendation modules are absent.
        Screens.awaitEquals(Arrays.asList("Featured", "On Now", "Popular Shows", "Movies", "Live Channels",
                "Latest Clips", "Networks", "Packages"), new Callable<Object>() {
            public Object call() throws Exception {
                return new ArrayList<String>(modules(main).keySet());
            }
        });
        // Read once after the wait, so all the item checks see the same snapshot.
        Map<String, List<String>> modules = modules(main);
        assertEquals(Arrays.asList("Harbor Lights", "Orbit of Two", "Summit Chasers", "The Lantern Keeper"),
                modules.get("Featured"));
        assertEquals(Arrays.asList("Quiet Meridian", "Copper Canyon", "Orbit of Two", "The Lantern Keeper"),
                modules.get("Movies"));
        assertEquals(Arrays.asList("Nova One", "Nova Two", "Peak Sports", "Lumen News 24", "Tidal Kids", "Ember Cinema"),
                modules.get("Live Channels"));
        // Clips and on-now programs are checked only by count: 10 and 8 items.
        assertEquals(10, modules.get("Latest Clips").size());
        assertEquals(8, modules.get("On Now").size());
        // containsAll lets the networks module hold more than these five networks, in any order.
        assertTrue(modules.get("Networks").containsAll(Arrays.asList("Nova TV", "Peak Sports", "Lumen News",
                "Tidal Kids", "Ember Movies")));
        // The free pack is held already; the others are for sale.
        assertEquals(Arrays.asList("Connect Plus", "Ember Cinema"), modules.get("Packages"));
    }

    /** The home page's modules by name, each with its items' titles. */
    public static Map<String, List<String>> modules(Activity main) throws Exception {
        // The recycler is looked up inside the FeaturedFragment's view, so only that fragment's
        // list is read.
        RecyclerView recycler = (RecyclerView) Screens.fragment(main, FeaturedFragment.class).getView()
                .findViewById(R.id.recycler_view);
        // A LinkedHashMap keeps insertion order, which is the adapter's module order; the order
        // check in the test depends on this.
        Map<String, List<String>> modules = new LinkedHashMap<String, List<String>>();
        // mModules is the adapter's field, read by reflection; renaming that field breaks this
        // helper.
        for (Object module : (List<?>) Screens.field(recycler.getAdapter(), "mModules")) {
            // Every module is cast to AggregatorModuleData, so a module holding any other data
            // type throws ClassCastException here.
            AggregatorModuleData data = (AggregatorModuleData) ((Module<?, ?>) module).getData();
            List<String> titles = new ArrayList<String>();
            for (ContentData item : data.getData()) {
                titles.add(Screens.title(item));
            }
            // A second module with the same name would replace the first one's entry.
            modules.put(data.getName(), titles);
        }
        return modules;
    }
}
