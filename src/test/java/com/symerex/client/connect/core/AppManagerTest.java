package com.symerex.client.connect.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.gcm.GcmManager;
import com.symerex.client.connect.core.new_sequencer.Device;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.SharedPrefsManager;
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
import org.robolectric.shadows.ShadowLog;

/**
 * Job A1: the process start. The Application of the manifest sets up the app's parts before any
 * screen, records the installed version (a first launch, or an upgrade that restores the default
 * settings and asks again about notifications), and the first screen of any kind starts the
 * start-up sequence.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class AppManagerTest {

    private final Device mDevice = new Device();

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @After
    public void tearDown() {
        mDevice.tearDown();
    }

    @Test
    public void processStartSetsTheAppUpAndItsFirstScreenStartsTheStartUp() throws Exception {
        AppManager app = (AppManager) RuntimeEnvironment.getApplication();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("event InitializeFirebase"));
        assertEquals("7.9.124", ClientConfigManager.getInstance().getString("CONFIG_APP_VERSION"));
        assertTrue(AppManager.isMobile());
        assertNotNull(AppManager.getRestConnector());
        assertTrue(PathHelper.getEula().startsWith("symerex://"));
        assertNull(AppManager.getStartUpSequence());

        Device.grantPermissions();
        mDevice.start(new Intent(Intent.ACTION_VIEW, Uri.parse(PathHelper.getEula())));
        assertNotNull(AppManager.getStartUpSequence());
        assertFalse(AppManager.isAppBackgrounded());
        assertSame(app, AppManager.getContext());
    }

    @Test
    public void firstInstallIsRecordedAsTheFirstLaunch() {
        ClientConfigManager config = ClientConfigManager.getInstance();
        config.setSetting("CONFIG_APP_VERSION", "0.0.100", true);
        SharedPrefsManager.getInstance().setAppLaunchFirstTime(false);

        ((AppManager) RuntimeEnvironment.getApplication()).initClientConfigManager();
        assertTrue(SharedPrefsManager.getInstance().isAppLaunchFirstTime());
        assertEquals("7.9.124", config.getString("CONFIG_APP_VERSION"));
    }

    @Test
    public void upgradeRestoresTheDefaultSettingsAndAsksAgainAboutNotifications() {
        ClientConfigManager config = ClientConfigManager.getInstance();
        config.setSetting("CONFIG_APP_VERSION", "7.0.0", true);
        config.setSetting("CONFIG_HOST", "old.service.example", true);
        GcmManager.getInstance().setUserAction(GcmManager.USER_ACTION_NO_THANKS);
        SharedPrefsManager.getInstance().setAppLaunchFirstTime(false);

        ((AppManager) RuntimeEnvironment.getApplication()).initClientConfigManager();
        assertEquals("7.9.124", config.getString("CONFIG_APP_VERSION"));
        assertEquals("data.service.example", config.getString("CONFIG_HOST"));
        assertEquals(GcmManager.USER_ACTION_NOT_SET, GcmManager.getInstance().getUserActionFlag());
        assertFalse(SharedPrefsManager.getInstance().isAppLaunchFirstTime());
    }
}
