package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.mobile.clips.ClipsFragment;
import com.symerex.client.connect.mobile.movies.MoviesFragment;
import com.symerex.client.connect.mobile.shows.ShowsFragment;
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

/**
 * The Videos tab (C3): a deep link picks its sub-tab; movies, shows and clips come from the
 * on-demand search in their order; a genre filter (C9) narrows the shows; a source pages through
 * the search by offset until the server has no more.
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
    public void moviesLinkOpensTheMoviesSubTabNewestFirst() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getMoviesGuide());
        View videos = Screens.fragment(main, VideosFragment.class).getView();
        assertEquals(1, ((ViewPager) videos.findViewById(R.id.videos_view_pager)).getCurrentItem());
        Screens.awaitTitles(grid(Screens.fragment(main, MoviesFragment.class)), Arrays.asList("Quiet Meridian",
                "Quiet Meridian: trailer", "Copper Canyon", "Orbit of Two", "The Lantern Keeper"));
        Screens.awaitTitles(grid(Screens.fragment(main, ClipsFragment.class)), Arrays.asList(
                "Summit Chasers: the final push", "Matchday: goal of the week", "Lumen Headlines in 90 seconds",
                "Storm Watch: the coast road", "Markets in a minute"));
    }

    @Test
    public void genreFilterNarrowsTheShows() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getShowsGuide());
        ShowsFragment shows = Screens.fragment(main, ShowsFragment.class);
        Screens.awaitTitles(grid(shows), Arrays.asList("Harbor Lights", "Summit Chasers", "Pixel Patrol", "The Ledger"));
        Screens.tap(shows.getView().findViewById(R.id.filter_bar_text_layout));
        Screens.idle(500);
        Screens.tap(Screens.dialog(), "Genre");
        Screens.tap(Screens.dialog(), "Kids");
        Screens.tap(Screens.dialog().findViewById(R.id.dialog_filters_apply_btn));
        Screens.awaitTitles(grid(shows), Arrays.asList("Pixel Patrol"));
        Screens.tap(shows.getView().findViewById(R.id.filter_bar_clear_button));
        Screens.awaitTitles(grid(shows), Arrays.asList("Harbor Lights", "Summit Chasers", "Pixel Patrol", "The Ledger"));
    }

    @Test
    public void sourcePagesByOffsetUntilTheServerHasNoMore() throws Exception {
        Screens.open(mHost, PathHelper.getShowsGuide());
        ContentDataSource movies = ContentDataSourceFactory.createSource(ContentDataSource.Type.MOVIE);
        movies.setMaxResults(2);
        List<String> titles = new ArrayList<String>();
        int pages = 0;
        while (movies.hasMoreData() && pages < 5) {
            for (ContentData item : movies.getData(movies.createRequestData()).toList().toBlocking().single()) {
                titles.add(item.getTitle());
            }
            pages++;
        }
        assertEquals(3, pages);
        assertEquals(Arrays.asList("Quiet Meridian", "Quiet Meridian: trailer", "Copper Canyon", "Orbit of Two",
                "The Lantern Keeper"), titles);

        ContentDataSource music = ContentDataSourceFactory.createSource(ContentDataSource.Type.MUSIC);
        assertEquals(3, music.getData(music.createRequestData()).toList().toBlocking().single().size());
        assertFalse(music.hasMoreData());
    }

    private static View grid(MainFragment tab) {
        return tab.getView().findViewById(R.id.base_grid);
    }
}
