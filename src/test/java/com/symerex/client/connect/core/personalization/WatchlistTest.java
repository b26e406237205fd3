/*
 * Checks that favorites and recents follow the signed-in profile across devices. An AppSession
 * stands for this device, and its otherDevice and call methods write a recent and a favorite to
 * the backend as a second device of the same line would. The test then opens the home, movie
 * details and watchlist screens in turn and checks each one against both the UI and the server's
 * list, read back with a GET on FAVORITES. The steps depend on each other: the movie is added and
 * removed before the watchlist opens, so only the series written at the start should be listed
 * there.
 */
package com.symerex.client.connect.core.personalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.favorites.FavoritesFragmentAdapter;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.Callable;

/**
 * Jobs E1-E3 for a user of the carrier's line, whom the app signs in at start-up, against the
 * backend stand-in (which keeps each profile's favorites and recents): what the user watched and
 * added on another device of the line shows up here, and the watchlist button and screen change
 * the server's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class WatchlistTest {

    // {cpv} and {profile} are filled in by AppSession.call, so this one template reads and writes
    // the other device's profile.
    private static final String FAVORITES = "/core/v5/prefs/{cpv}/default/{profile}/favorite_lists/favorites.json";

    @BeforeClass
    public static void backend() throws Exception {
        // AppSession.startBackend sets the start.settle property before starting; stopping needs
        // no such step and goes straight to AppHost.
        AppSession.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void resumePointsAndWatchlistFollowTheSignedInUser() throws Exception {
        // The same line is used for this device and the other one, so both sign in to the same
        // profile.
        final AppSession session = new AppSession("5550100011");
        session.otherDevice("5550100011");
        // Duration 6840 and position 3420 give 3420 / 6840 = 50%, the value asserted on the
        // progress bar below.
        session.call("POST", "/core/v5.1/prefs/{cpv}/{profile}/recents.json", "{\"recentlist_items\":[{\"ref_id\":"
                + "\"m-meridian\",\"ref_type\":\"vod\",\"category\":\"movies\",\"duration\":\"6840\","
                + "\"current_stream_position\":\"3420\",\"completed\":false}]}", null);
        session.call("POST", FAVORITES, "{\"favoritelist_items\":[{\"ref_id\":\"s-harbor\",\"ref_type\":\"series\"}]}", null);

        // E3: the home screen's "Continue Watching" row holds the half-watched movie at 50%.
        Activity home = session.mHost.open(PathHelper.getHome());
        AppSession.waitForText(home, "Continue Watching");
        // holder climbs from the title to the nearest ancestor that holds a progress_bar, so the
        // bar that is read belongs to this movie's row.
        ProgressBar progress = (ProgressBar) AppSession.holder(AppSession.waitForText(home, "Quiet Meridian"),
                R.id.progress_bar).findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, progress.getProgress());

        // E1: the movie's button adds it to the server's watchlist, and a second tap removes it.
        final Activity movie = session.mHost.open(PathHelper.getMovieDetails("m-meridian"));
        final TextView button = (TextView) movie.findViewById(R.id.details_watchlist_btn);
        // Confirms that the start-up sign-in by line has taken effect before the button is used.
        assertTrue(Login.isUserLoggedIn(movie));
        button.performClick();
        waitForButton(button, R.string.watchlist_remove);
        // The item added by the button is stored with ref_type "movies", unlike the "series" one
        // written by the other device.
        assertTrue(session.call("GET", FAVORITES, "", null).contains("\"ref_id\":\"m-meridian\",\"ref_type\":\"movies\""));
        assertTrue(AppManager.getModels().getPrefDataModel().isFavorite("m-meridian"));
        button.performClick();
        waitForButton(button, R.string.watchlist_add);
        assertFalse(session.call("GET", FAVORITES, "", null).contains("m-meridian"));
        assertFalse(AppManager.getModels().getPrefDataModel().isFavorite("m-meridian"));

        // E2: the watchlist screen shows the series added on the other device; its menu removes it.
        final Activity watchlist = session.mHost.open(PathHelper.getWatchlist());
        // A one-element array lets the anonymous Callable hand the found grid back, since captured
        // locals must be final.
        final AdapterView<?>[] grids = new AdapterView<?>[1];
        AppSession.waitFor("the watchlist", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                grids[0] = watchlistGrid(watchlist.getWindow().getDecorView());
                // Counts the wrapped adapter's items, so the wait ends only once the watchlist has
                // real entries.
                return grids[0] != null && ((WrapperListAdapter) grids[0].getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        final AdapterView<?> grid = grids[0];
        final ListAdapter items = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        assertEquals(1, items.getCount());
        assertEquals("Harbor Lights", ((ContentData) items.getItem(0)).getTitle());
        grid.getChildAt(0).findViewById(R.id.cell_sub_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the remove item directly, as a tap on that menu entry
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_remove_cell_watchlist));
        AppSession.waitFor("the series removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the same adapter instance captured above, which must update in place when
                // the series is removed.
                return items.getCount() == 0;
            }
        });
        // The empty view is looked up two levels above the grid, where it sits beside the grid.
        assertEquals(View.VISIBLE, ((View) grid.getParent().getParent()).findViewById(R.id.empty).getVisibility());
        // The exact body shows the server's list is now empty, not just missing this series.
        assertEquals("{\"favoritelist_items\":[]}", session.call("GET", FAVORITES, "", null));
    }

    /** The grid of the watchlist screen, or null. */
    private static AdapterView<?> watchlistGrid(View view) {
        // Depth-first search that returns the first AdapterView whose wrapped adapter is a
        // FavoritesFragmentAdapter; other lists on the screen are skipped.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() instanceof WrapperListAdapter
                && ((WrapperListAdapter) ((AdapterView<?>) view).getAdapter()).getWrappedAdapter() instanceof FavoritesFragmentAdapter) {
            return (AdapterView<?>) view;
        }
        AdapterView<?> grid = null;
        // The loop stops at the first child subtree that yields a grid.
        for (int i = 0; grid == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            grid = watchlistGrid(((ViewGroup) view).getChildAt(i));
        }
        return grid;
    }

    private static void waitForButton(final TextView button, final int text) throws Exception {
        // The resource text is both the label of the wait and the text the button must show.
        AppSession.waitFor(button.getContext().getString(text), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getText().toString().equals(button.getContext().getString(text));
            }
        });
    }
}
