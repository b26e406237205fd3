/*
 * Opens the Networks tab and polls until the grid's adapter holds six networks. It then checks
 * each network's name in order, and that each thumbnail URL names the network by its id. Finally
 * it clicks the third cell and checks that the activity that follows is a NetworkDetailsActivity
 * whose data URI ends in that network's id. The backend starts once for the class, and each test's
 * screens are torn down after it.
 */
package com.symerex.client.connect.mobile.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.client.connect.mobile.newdetails.NetworkDetailsActivity;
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
 * The Networks tab (C6): the networks that the on-demand search names, by id, each with its logo;
 * a tap opens that network's details page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class NetworksTest {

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
    public void networksTabShowsEachNetworkLogoAndOpensItsPage() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getNetworkGuide());
        final RecyclerView grid = (RecyclerView) Screens.fragment(main, NetworksFragment.class).getView()
                .findViewById(R.id.networks_recyclerview);
        Screens.waitFor("networks", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly six are expected; any other count keeps the poll waiting.
                return grid.getAdapter().getItemCount() == 6;
            }
        });
        NetworksAdapter adapter = (NetworksAdapter) grid.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getNetworkName());
            // The URL is the failure message, so a mismatch prints it; the id must appear as
            // network-<id>, as in network-nova for Nova TV.
            assertTrue(adapter.getItem(i).getNetworkThumbUrl(),
                    adapter.getItem(i).getNetworkThumbUrl().contains("network-" + adapter.getItem(i).getNetworkId()));
        }
        // The names in this order, which is alphabetical.
        assertEquals(Arrays.asList("Ember Movies", "Lumen News", "Nova TV", "Peak Sports", "Tidal Kids", "Vevo"), names);

        // Position 2 is Nova TV, whose id, nova, must be the last segment of the details URI.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity details = Screens.follow();
        assertTrue(details instanceof NetworkDetailsActivity);
        assertEquals("nova", details.getIntent().getData().getLastPathSegment());
    }
}
