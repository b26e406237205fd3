/*
 * Tests the Videos tab's sub-tabs, reached by deep links on Robolectric against a backend started
 * once per class. The paging test limits the backend's search pages, records the server's requests
 * in a buffer, and scrolls each grid to its end until the expected titles appear. It then counts
 * the movie search requests in that buffer. Both server changes are undone in a finally block
 * because the server is shared by every test in the class. The filter test picks a genre in the
 * filter dialog, applies it, and clears it again.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.mobile.clips.ClipsFragment;
import com.symerex.client.connect.mobile.movies.MoviesFragment;
import com.symerex.client.connect.mobile.shows.ShowsFragment;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Videos tab (C3): a deep link picks its sub-tab; movies, shows and clips come from the
 * on-demand search in their order, paged by offset as the grid is scrolled; a genre filter (C9)
 * narrows the shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class VideosTest {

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
    public void moviesLinkOpensTheMoviesSubTabNewestFirstPagedAsTheGridScrolls() throws Exception {
        // The search service answers two hits a time: the grid asks for the next page by offset as
        // it is scrolled to its end, until the server has no more.
        StubServer server = AppHost.startBackend();
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        // Autoflush writes every request into the buffer before the buffer is read and split
        // below.
        server.setLog(new PrintStream(requests, true));
        // With two hits a page, the five movies below take three pages, which matches the three
        // requests counted later.
        server.getBackend().setSearchPageLimit(2);
        try {
            Activity main = Screens.open(mHost, PathHelper.getMoviesGuide());
            View videos = Screens.fragment(main, VideosFragment.class).getView();
            // Pager item 1 is the sub-tab that the movies link must select.
            assertEquals(1, ((ViewPager) videos.findViewById(R.id.videos_view_pager)).getCurrentItem());
            awaitScrolledTitles(grid(Screens.fragment(main, MoviesFragment.class)), Arrays.asList("Quiet Meridian",
                    "Quiet Meridian: trailer", "Copper Canyon", "Orbit of Two", "The Lantern Keeper"));
            awaitScrolledTitles(grid(Screens.fragment(main, ClipsFragment.class)), Arrays.asList(
                    "Summit Chasers: the final push", "Matchday: goal of the week", "Lumen Headlines in 90 seconds",
                    "Storm Watch: the coast road", "Markets in a minute"));
            // split yields one more piece than there are matches, hence the minus one. With five
            // movies at two a page, three requests must match. The pattern takes one digit of
            // offset, and only the movies category counts, so the clips requests are excluded.
            assertEquals(3, requests.toString().split("offset=\\d&length=100&category=movies").length - 1);
        } finally {
            // Restoring the limit and dropping the log keeps later tests in this class from being
            // paged or recorded.
            server.getBackend().setSearchPageLimit(Integer.MAX_VALUE);
            server.setLog(null);
        }
    }

    @Test
    public void genreFilterNarrowsTheShows() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getShowsGuide());
        ShowsFragment shows = Screens.fragment(main, ShowsFragment.class);
        Screens.awaitTitles(grid(shows), Arrays.asList("Harbor Lights", "Summit Chasers", "Pixel Patrol", "The Ledger"));
        Screens.tap(shows.getView().findViewById(R.id.filter_bar_text_layout));
        Screens.idle(500);
        // Screens.dialog() is looked up again before each tap because every tap may change what
        // the current dialog shows.
        Screens.tap(Screens.dialog(), "Genre");
        Screens.tap(Screens.dialog(), "Kids");
        Screens.tap(Screens.dialog().findViewById(R.id.dialog_filters_apply_btn));
        Screens.awaitTitles(grid(shows), Arrays.asList("Pixel Patrol"));
        Screens.tap(shows.getView().findViewById(R.id.filter_bar_clear_button));
        // Clearing the filter must bring back all four shows in their first order.
        Screens.awaitTitles(grid(shows), Arrays.asList("Harbor Lights", "Summit Chasers", "Pixel Patrol", "The Ledger"));
    }

    /** Scrolls the grid to its end until it shows these titles, in this order. */
    private static void awaitScrolledTitles(final View grid, List<String> titles) throws Exception {
        Screens.awaitEquals(titles, new Callable<Object>() {
            public Object call() {
                ((AbsListView) grid).smoothScrollToPosition(((AbsListView) grid).getCount() - 1);
                return Screens.titles(grid);
            }
        });
    }

    private static View grid(MainFragment tab) {
        return tab.getView().findViewById(R.id.base_grid);
    }
}
