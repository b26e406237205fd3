/*
 * Drives the Apps and Channel B tabs on Robolectric against a backend started once per class. Each
 * test opens a screen by its path through Screens.open and waits until the tab's modules hold the
 * expected titles. It then checks the layout and where taps lead. Module titles come from the
 * fragment's private mModules field, read by reflection, so they can be checked before anything is
 * laid out. Opened links are read from the application's next started activity. Screens.tearDown
 * runs after each test so that screens left by one test do not reach the next.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.mobile.home.RecyclerTabFragment;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.stub.host.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Apps and Channel B tabs (C10): an aggregator tile's first items in one full-bleed carousel,
 * the rest as a grid list, each opening its details; an episode that the tile holds without its
 * series comes with its on-demand details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class TileTabsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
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
    public void appsTabFromTheMenuShowsTheFirstTilesFullBleedAndTheRestAsAList() throws Exception {
        Activity home = Screens.open(mHost, PathHelper.getFeatured());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The drawer opens with an animation; the pause lets the menu list lay out before its row
        // is tapped.
        Screens.idle(500);
        Screens.tap(home.findViewById(R.id.menu_list), "Apps");
        Activity main = Screens.follow();
        final AppsFragment apps = Screens.fragment(main, AppsFragment.class);
        // awaitEquals polls the callable until the modules match: one aggregator holding five
        // items, then two modules of one item each.
        Screens.awaitEquals(Arrays.asList(Arrays.asList("Pixel Patrol", "Copper Canyon", "Matchday: goal of the week",
                "The Ledger", "The Lantern Keeper"), Arrays.asList("Quiet Meridian"),
                Arrays.asList("Lumen Headlines in 90 seconds")), new Callable<Object>() {
            public Object call() throws Exception {
                return modules(apps);
            }
        });
        RecyclerView list = list(apps);
        Screens.idle(300);
        // Child 0 is the full-bleed carousel and spans the list's width, while child 1 is a grid
        // cell that takes half of it. For example, a 480-pixel list gives a 240-pixel cell, and
        // the integer division drops the odd pixel of an odd width.
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        assertEquals(list.getWidth() / 2, list.getChildAt(1).getWidth());

        Screens.tap(list, "Lumen Headlines in 90 seconds");
        // Both sides have their query string cut off at the first "?", so only the paths are
        // compared.
        assertEquals(PathHelper.getClipDetails("c-headlines").split("\\?")[0], opened());
        // The tap goes to the carousel child rather than to the list, so it reaches the carousel's
        // own item.
        Screens.tap(list.getChildAt(0), "Pixel Patrol");
        assertEquals(PathHelper.getSeriesDetails("s-pixel").split("\\?")[0], opened());
    }

    @Test
    public void channelBTabByItsLinkShowsAnEpisodeWithItsSeries() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getChannelBGuide());
        final ChannelBFragment channelB = Screens.fragment(main, ChannelBFragment.class);
        Screens.awaitEquals(Arrays.asList(Arrays.asList("Summit Chasers", "Orbit of Two", "Summit Chasers: the final push",
                "Harbor Lights", "The Lantern Keeper", "Pixel Patrol theme song", "Pixel Patrol"),
                Arrays.asList("The Tide Turns"), Arrays.asList("Quiet Meridian: trailer")), new Callable<Object>() {
            public Object call() throws Exception {
                return modules(channelB);
            }
        });
        Screens.idle(300);
        // The tile names the episode alone; its series comes with its details.
        assertEquals(Arrays.asList("Harbor Lights", "S1 E1"), Screens.texts(list(channelB).getChildAt(1)));
    }

    /**
     * Fails with a NullPointerException if the fragment has no view yet, because getView is used
     * directly.
     */
    private static RecyclerView list(RecyclerTabFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.main_fragment_recyclerview);
    }

    /** The tab's modules, each as the titles of its items. */
    private static List<List<String>> modules(RecyclerTabFragment tab) throws Exception {
        List<List<String>> modules = new ArrayList<List<String>>();
        // mModules is private to the fragment and is read through Screens.field, so renaming it
        // there breaks this helper at run time rather than at compile time.
        for (Object module : (List<?>) Screens.field(tab, "mModules")) {
            Object data = ((Module<?, ?>) module).getData();
            // An aggregator contributes all of its items. Any other module's data is cast to a
            // single ContentData, so data that is neither fails with a ClassCastException.
            List<ContentData> items = data instanceof AggregatorModuleData ? ((AggregatorModuleData) data).getData()
                    : Collections.singletonList((ContentData) data);
            List<String> titles = new ArrayList<String>();
            for (ContentData item : items) {
                titles.add(Screens.title(item));
            }
            modules.add(titles);
        }
        return modules;
    }

    /** The path of the screen that the app opened. */
    private static String opened() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity hands out each started intent once and returns null when none is
        // left. A call with nothing started therefore throws a NullPointerException here.
        return started.getData().toString().split("\\?")[0];
    }
}
