/*
 * Opens the details page for the network id peak and polls until the page's rows equal the
 * expected sequence. The rows come from the adapter's private mModules list. Each module's data
 * becomes one string: content gives its title through Screens.title, network metadata gives the
 * network name, and anything else, such as a section header, gives its String.valueOf form.
 * Section titles and their items are interleaved, so both order and content are checked.
 */
package com.symerex.client.connect.mobile.newdetails;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.PathHelper;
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
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A network's details page (C7): the network's name, then a section per kind of content that it
 * has (its channels, its shows, ...), each listing that network's items only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class NetworkDetailsTest {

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
    public void networkPageListsTheNetworksChannelsAndShowsBySection() throws Exception {
        final Activity details = Screens.open(mHost, PathHelper.getNetworkDetails("peak"));
        // The first Peak Sports is the network's name; the second is its channel, listed under
        // Channels.
        final List<String> expected = Arrays.asList("Peak Sports", "Channels", "Peak Sports", "Shows",
                "Summit Chasers", "Clips", "Summit Chasers: the final push", "Matchday: goal of the week");
        // awaitEquals retries until rows returns this list, so modules that arrive after the page
        // opens are picked up.
        Screens.awaitEquals(expected, new Callable<Object>() {
            public Object call() throws Exception {
                return rows(details);
            }
        });
    }

    /** The page's rows: the network name, the section titles, the channels' names and the items' titles. */
    private static List<String> rows(Activity details) throws Exception {
        RecyclerView recycler = (RecyclerView) details.findViewById(R.id.details_recycler_view);
        List<String> rows = new ArrayList<String>();
        // Read reflectively; an entry that is not a Module fails the cast.
        for (Object module : (List<?>) Screens.field(recycler.getAdapter(), "mModules")) {
            Object data = ((Module<?, ?>) module).getData();
            rows.add(data instanceof ContentData ? Screens.title((ContentData) data)
                    : data instanceof NetworkMetadata ? ((NetworkMetadata) data).getNetworkName() : String.valueOf(data));
        }
        return rows;
    }
}
