/*
 * Starts the app from its launcher through AppHost against a backend that the class hooks start
 * once before all tests and stop once after them. The test then checks that start-up ends on
 * MainActivity and that the last screen the host recorded names channels from the backend's live
 * row.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job A2: the app started from its launcher runs its start-up sequence against the backend
 * stand-in (client config, app check, vending) and opens the home screen with rows of content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class StartupTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void startsFromSplashToHomeWithLiveRows() throws Exception {
        AppHost host = new AppHost(System.out);
        // launch runs the whole start-up sequence and returns the activity it ends on, which the
        // assertion below expects to be MainActivity.
        Activity home = host.launch(MainActivity.class);

        assertTrue(home instanceof MainActivity);
        List<String> screens = host.getScreens();
        // Only the last recorded screen is checked, so screens shown earlier in start-up cannot
        // satisfy the assertion.
        String last = screens.get(screens.size() - 1);
        // The live row holds the stand-in's channels.
        assertTrue(last, last.contains("Nova One") && last.contains("Peak Sports"));
    }
}
