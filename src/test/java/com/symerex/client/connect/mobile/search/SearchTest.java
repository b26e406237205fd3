/*
 * Drives the search screen by setting text on its private SearchView, reached through
 * Screens.field, and reads the suggestion and result lists from their fragments. A query that is
 * not submitted feeds the suggestion list. Submitting fills the paged result list, which loads
 * more pages as it is scrolled. One test makes the backend return one result per page and fail one
 * request, so scrolling must recover. It restores the page size afterwards, because later tests
 * use the backend too. Each test's screens are torn down after it.
 */
package com.symerex.client.connect.mobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.client.connect.mobile.search.result.SearchResultFragment;
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Search (C11): typing suggests the names that start with the text; a submitted query lists the
 * pack whose name matches first, then the content that matches it; a query that matches nothing
 * shows the empty message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class SearchTest {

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
    public void typingSuggestsAndSubmittingListsThePackThenTheContent() throws Exception {
        final Activity search = Screens.open(mHost, PathHelper.getSearch());
        SearchView query = (SearchView) Screens.field(search, "mSearchView");
        // false leaves the query unsubmitted, so only the suggestion list responds.
        query.setQuery("harb", false);
        // Only names starting with harb are expected, and Harbor Lights is the only one.
        Screens.awaitEquals(Arrays.asList("Harbor Lights"), new Callable<Object>() {
            public Object call() throws Exception {
                return Screens.texts(Screens.fragment(search, SuggestionFragment.class).getView()
                        .findViewById(R.id.suggestion_list));
            }
        });

        // true submits the query; the short idle lets the search start before the results view is
        // looked up.
        query.setQuery("ember", true);
        Screens.idle(300);
        final View results = Screens.fragment(search, SearchResultFragment.class).getView()
                .findViewById(R.id.search_result_list);
        Screens.waitFor("results", new Callable<Boolean>() {
            public Boolean call() {
                // More than one title means the pack row and at least one content row are present.
                return Screens.titles(results).size() > 1;
            }
        });
        // The first item must be the matching pack, typed OFFER, ahead of all content.
        ContentData first = (ContentData) ((AdapterView<?>) results).getAdapter().getItem(0);
        assertEquals(ContentData.Type.OFFER, first.getType());
        assertEquals("Ember Cinema", first.getTitle());
        // The programs that match come first; the movie may be on a later page, which scrolling loads.
        Screens.waitFor("the program and the movie, scrolling down", new Callable<Boolean>() {
            public Boolean call() {
                ((AbsListView) results).smoothScrollToPosition(((AbsListView) results).getCount() - 1);
                List<String> titles = Screens.titles(results);
                return titles.contains("Quiet Meridian") && titles.contains("Ember Shorts");
            }
        });
    }

    @Test
    public void scrollingLoadsTheNextPageAfterAPageFailed() throws Exception {
        // After one page load fails (a brief server error), scrolling to the end still loads the later pages.
        StubServer server = AppHost.startBackend();
        // One result per page, so every further item needs its own page request.
        server.getBackend().setSearchPageLimit(1);
        // Fails the first request whose text contains offset=1&, the second page at one result per
        // page; the trailing & keeps offset=10 or offset=12 from matching.
        server.failOnce("offset=1&");
        try {
            Activity search = Screens.open(mHost, PathHelper.getSearch());
            ((SearchView) Screens.field(search, "mSearchView")).setQuery("ember", true);
            Screens.idle(300);
            final AbsListView results = (AbsListView) Screens.fragment(search, SearchResultFragment.class).getView()
                    .findViewById(R.id.search_result_list);
            Screens.waitFor("the program and the movie, scrolling to the end", new Callable<Boolean>() {
                public Boolean call() {
                    // setSelection jumps straight to the last row, so each poll reaches the end
                    // and asks for the following page, including after the failed one.
                    results.setSelection(results.getCount() - 1);
                    List<String> titles = Screens.titles(results);
                    return titles.contains("Quiet Meridian") && titles.contains("Ember Shorts");
                }
            });
        } finally {
            // Restored in finally, so later tests get unlimited pages even if this one fails.
            server.getBackend().setSearchPageLimit(Integer.MAX_VALUE);
        }
    }

    @Test
    public void aQueryThatMatchesNothingShowsTheEmptyMessage() throws Exception {
        final Activity search = Screens.open(mHost, PathHelper.getSearch());
        ((SearchView) Screens.field(search, "mSearchView")).setQuery("zebra", true);
        Screens.idle(300);
        Screens.waitFor("the empty message", new Callable<Boolean>() {
            public Boolean call() {
                View result = Screens.fragment(search, SearchResultFragment.class).getView();
                // Waits for the empty view; the list must then hold no titles.
                return result.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(Screens.titles(Screens.fragment(search, SearchResultFragment.class).getView()
                .findViewById(R.id.search_result_list)).isEmpty());
    }
}
