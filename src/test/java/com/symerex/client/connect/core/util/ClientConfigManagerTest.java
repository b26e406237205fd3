/*
 * Seeds the default shared preferences with two kept values, lets the app start on the about
 * screen against the backend, then reads both the ClientConfigManager singleton and those same
 * preferences. Asserting on both shows that a value came from the server and was also written back
 * for the next start.
 */
package com.symerex.client.connect.core.util;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.symerex.client.connect.Screens;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Client configuration and dictionary (H10): loaded from the backend at start-up over what the app
 * kept, saved for the next start; an override left from the test settings is cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class ClientConfigManagerTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @After
    public void close() {
        // The screens opened by a test are closed after it, so the next test starts from none.
        Screens.closeAll();
    }

    @Test
    public void startUpTakesTheServersConfigAndDictionaryOverWhatWasKept() throws Exception {
        // Kept from an earlier run: a value the server now sends otherwise, and an override
        // (the guide's days ahead) set in the test settings.
        SharedPreferences kept = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so both kept values are in place before start-up reads
        // them.
        kept.edit().putString("marketing_recommendation_count", "7").putString("CONFIG_EPG_DAYS_AFTER", "14").commit();

        Screens.grantPermissions();
        Screens.open("symerex://connect/settings/about");
        // The assertions below depend on start-up having finished loading from the backend.
        Screens.waitForStartUp();

        ClientConfigManager config = ClientConfigManager.getInstance();
        assertEquals("10", config.getString("marketing_recommendation_count"));
        // The server's 10 replaced the kept 7, both in the manager and in the stored preferences.
        assertEquals("10", kept.getString("marketing_recommendation_count", null));
        assertEquals("DASH", config.getTransport("tv_transport"));
        assertEquals("On Now", config.getClientDictionary().getString("aggregator_on_now"));
        // Start-up clears the overrides (the config asks for it by default): the default is back.
        assertEquals("7", config.getString("CONFIG_EPG_DAYS_AFTER"));
        // The override of 14 is gone from the stored preferences too, not only from the manager's
        // answer.
        assertEquals("7", kept.getString("CONFIG_EPG_DAYS_AFTER", null));
    }
}
