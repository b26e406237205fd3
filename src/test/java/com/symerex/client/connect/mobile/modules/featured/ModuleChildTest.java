/*
 * Opens the home Featured screen and waits until the module titled Latest Clips is among the
 * modules that FeaturedTest.modules reports. It then scrolls the home RecyclerView to that module
 * and taps its see-all control. The activity that follows must be ModuleChildActivity. Its private
 * mCurrentDataList, read by reflection through Screens.field, is polled until its titles equal the
 * full expected list in order.
 */
package com.symerex.client.connect.mobile.modules.featured;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.client.connect.mobile.tablet.FeaturedFragment;
import com.symerex.client.connect.mobile.tablet.FeaturedTest;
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
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A home module's "see all" (C2): a module that holds more than it shows offers "see all", which
 * lists the module's whole list, fetched again from its source query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class ModuleChildTest {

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
    public void seeAllOnAModuleListsItsWholeQuery() throws Exception {
        final Activity main = Screens.open(mHost, PathHelper.getFeatured());
        Screens.waitFor("the Latest Clips module", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return FeaturedTest.modules(main).containsKey("Latest Clips");
            }
        });
        // The module's adapter position is taken as its index among the map's keys, so this
        // depends on the key order matching the home list's order.
        int position = new ArrayList<String>(FeaturedTest.modules(main).keySet()).indexOf("Latest Clips");
        RecyclerView home = (RecyclerView) Screens.fragment(main, FeaturedFragment.class).getView()
                .findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled there and idled first.
        home.scrollToPosition(position);
        Screens.idle(500);
        View seeAll = home.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.module_see_all);
        // The see-all control must be visible, because this module holds more items than it shows.
        assertTrue(seeAll.getVisibility() == View.VISIBLE);
        Screens.tap(seeAll);

        // Screens.follow returns the activity that the tap started.
        final Activity child = Screens.follow();
        assertTrue(child instanceof ModuleChildActivity);
        // Ten titles, more than the module row shows, in the order the source query returns them.
        Screens.awaitEquals(Arrays.asList("Summit Chasers: the final push", "Matchday: goal of the week",
                "Lumen Headlines in 90 seconds", "Pixel Patrol theme song", "Quiet Meridian: trailer", "Paper Moons",
                "City Static", "Slow Tide", "Storm Watch: the coast road", "Markets in a minute"),
                new Callable<Object>() {
                    public Object call() throws Exception {
                        List<String> titles = new ArrayList<String>();
                        // Read reflectively; every item must be a ContentData, or the cast fails.
                        for (Object item : (List<?>) Screens.field(child, "mCurrentDataList")) {
                            titles.add(((ContentData) item).getTitle());
                        }
                        return titles;
                    }
                });
    }
}
