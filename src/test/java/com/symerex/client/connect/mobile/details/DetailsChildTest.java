/*
 * Opens the "all X" list screen by a network deep link for several content types and waits for its
 * titles, or for an error dialog when the network has none of that type. The backend starts once
 * per class, and Screens.tearDown runs after each test.
 */
package com.symerex.client.connect.mobile.details;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.stub.host.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The "all X" list of a network or of a pack's SKUs (C8): a network's clips, newest first; the
 * channels that carry any of the given SKUs; and a data error when the network has none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class DetailsChildTest {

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
    public void listsANetworksClipsAndTheChannelsOfSkus() throws Exception {
        Activity list = Screens.open(mHost, PathHelper.getNetworkDetailsChild("CLIP", "peak"));
        Screens.awaitTitles(list.findViewById(R.id.details_list),
                Arrays.asList("Summit Chasers: the final push", "Matchday: goal of the week"));

        // The network link is reused with refType=sku_ids inserted before isDeepLink, so the id
        // "sku-cinema|sku-plus" is sent with that type. If the link had no "&isDeepLink", replace
        // would change nothing.
        list = Screens.open(mHost, PathHelper.getNetworkDetailsChild("CHANNEL", "sku-cinema|sku-plus")
                .replace("&isDeepLink", "&refType=sku_ids&isDeepLink"));
        // The three channels must come back in exactly this order.
        Screens.awaitTitles(list.findViewById(R.id.details_list), Arrays.asList("Nova Two", "Peak Sports", "Ember Cinema"));
    }

    @Test
    public void aNetworkWithoutSuchContentGivesADataError() throws Exception {
        Activity list = Screens.open(mHost, PathHelper.getNetworkDetailsChild("MOVIE", "lumen"));
        // The wait only needs some dialog to show; the text check below confirms it is the data
        // error.
        Screens.waitFor("an error", new Callable<Boolean>() {
            public Boolean call() {
                return Screens.dialog() != null;
            }
        });
        // A failed load must leave the list with no texts.
        assertTrue(Screens.texts(list.findViewById(R.id.details_list)).isEmpty());
        assertTrue(Screens.texts(Screens.dialog()).contains("The data could not be loaded."));
    }
}
