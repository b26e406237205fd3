/*
 * Checks a process start over data left by an earlier version. The test writes that version's
 * preference files, lets Robolectric create the manifest's Application, and checks what it set up
 * and what it reset. It then opens a first screen and checks that this creates the start-up
 * sequence. The backend runs once for the class, and the Device helper is torn down after each
 * test.
 */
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
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Job A1: the process start. The Application of the manifest sets up the app's parts before any
 * screen; started after an upgrade, it records the new version, restores the default settings and
 * asks again about notifications; the first screen of any kind starts the start-up sequence. (A
 * first install's record shows as the first-launch event, see AnalyticsTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppManagerTest {

    /**
     * One per test instance; tearDown() releases what it started.
     */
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
    public void processStartAfterAnUpgradeSetsTheAppUpAndItsFirstScreenStartsTheStartUp() throws Exception {
        // The app's data as the earlier version left it on the device (the upgrade keeps it): the
        // version it ran, the server set in its test settings, and "No thanks" to notifications.
        Path prefs = Files.createDirectories(RuntimeEnvironment.getTempDirectory()
                .createIfNotExists("com.symerex.client.connect-dataDir").resolve("shared_prefs"));
        // Written before getApplication() because @LazyApplication defers creating the Application
        // until that first call, so the Application's start-up reads these files.
        Files.write(prefs.resolve("com.symerex.client.connect_preferences.xml"), ("<map><string name=\"CONFIG_APP_VERSION\">7.0.0"
                + "</string><string name=\"CONFIG_HOST\">old.service.example</string></map>").getBytes(StandardCharsets.UTF_8));
        // The stored notification choice of the earlier version, which the assertions below expect
        // to be reset to not set.
        Files.write(prefs.resolve("GcmManager.xml"), ("<map><int name=\"com.symerex.client.connect.core"
                + "NOTIFICATION_WINDOW_USER_ACTION\" value=\"2\" /></map>").getBytes(StandardCharsets.UTF_8));

        // The process starts: Android makes the manifest's Application.
        AppManager app = (AppManager) RuntimeEnvironment.getApplication();
        // The first FirebaseAnalytics log line shows that analytics set-up ran while the
        // Application was created.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("event InitializeFirebase"));
        ClientConfigManager config = ClientConfigManager.getInstance();
        // The stored version is expected to be replaced by the running build's version, and the
        // host from the test settings by the default host.
        assertEquals("7.9.124", config.getString("CONFIG_APP_VERSION"));
        assertEquals("data.service.example", config.getString("CONFIG_HOST"));
        assertEquals(GcmManager.USER_ACTION_NOT_SET, GcmManager.getInstance().getUserActionFlag());
        // Earlier data is present, so this start counts as an upgrade, not a first launch.
        assertFalse(SharedPrefsManager.getInstance().isAppLaunchFirstTime());
        assertTrue(AppManager.isMobile());
        assertNotNull(AppManager.getRestConnector());
        assertTrue(PathHelper.getEula().startsWith("symerex://"));
        // No start-up sequence exists before any screen, however much the Application has set up.
        assertNull(AppManager.getStartUpSequence());

        Device.grantPermissions();
        // Any first screen would do; the EULA link is one that the app routes to a screen.
        mDevice.start(new Intent(Intent.ACTION_VIEW, Uri.parse(PathHelper.getEula())));
        assertNotNull(AppManager.getStartUpSequence());
        assertFalse(AppManager.isAppBackgrounded());
        // getContext() returns the very Application instance created above.
        assertSame(app, AppManager.getContext());
    }
}
