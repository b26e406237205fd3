/*
 * Runs the start-up's app check through Device against the stub backend, with one installed
 * version per test. Each test follows what the app then does: the upgrade screen, the denial
 * dialog, the server-error dialog, or home. Every test grants the permissions first and ends with
 * Device.tearDown, which ends the activities it started and dismisses a leftover dialog. The
 * backend is shared by the whole class, so the test that stops it must start it again before the
 * next test runs.
 */
package com.symerex.client.connect.core.new_sequencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.UpgradeActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Job A3: the start-up's app check asks the backend about the installed version. The stand-in
 * denies versions below 6.0, forces an upgrade below 7.0 and offers one below 7.9.124.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class AppCheckTest {

    /**
     * A new Device per test, as JUnit creates a new instance for each test method; it holds only
     * the activities this test started.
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

    @Before
    public void installed() throws Exception {
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        mDevice.tearDown();
    }

    @Test
    public void forcedUpgradeShowsTheUpgradeScreenWhoseUpdateOpensTheStoreAndClosesTheApp() throws Exception {
        Device.installedVersion("6.5.0");
        mDevice.launch();
        Activity upgrade = mDevice.follow(UpgradeActivity.class);

        String texts = Device.texts(upgrade.getWindow().getDecorView());
        assertTrue(texts, texts.contains("A newer version of the app is required."));
        // texts includes button labels, since buttons are TextViews, so the missing cancel label
        // shows that the forced upgrade has no cancel button.
        assertFalse(texts, texts.contains(upgrade.getString(R.string.cancel)));

        upgrade.findViewById(R.id.upgrade_button).performClick();
        // follow already consumed the upgrade screen's intent, so the next started activity is the
        // one the update button sent.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.symerex.client.uscctv", store.getDataString());
        // Closed means every activity Device started, both the splash and the upgrade screen, is
        // finishing.
        Device.waitFor("the app to close", closed());
    }

    @Test
    public void optionalUpgradeCanBePutOffAndTheStartUpGoesOnToHome() throws Exception {
        Device.installedVersion("7.5.0");
        mDevice.launch();
        Activity upgrade = mDevice.follow(UpgradeActivity.class);
        View later = upgrade.findViewById(R.id.upgrade_later_button);
        assertEquals(View.VISIBLE, later.getVisibility());

        later.performClick();
        // Putting the upgrade off finishes the upgrade screen, and the start-up then goes on to
        // start MainActivity.
        assertTrue(upgrade.isFinishing());
        mDevice.follow(MainActivity.class);
    }

    @Test
    public void deniedVersionGetsTheServersMessageAndOkClosesTheApp() throws Exception {
        Device.installedVersion("5.2");
        mDevice.launch();
        Dialog dialog = Device.dialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("This version of the app is no longer supported."));
        // A denied version starts no activity; the dialog is shown over the splash.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Device.tap(dialog, DialogInterface.BUTTON_POSITIVE);
        Device.waitFor("the app to close", closed());
    }

    @Test
    public void afterAnUpdateTheAllowedVersionIsRecordedAndTheUpgradeTimesCleared() throws Exception {
        SharedPrefsManager prefs = SharedPrefsManager.getInstance();
        // With 7.0.0 recorded as last launched, the package-replaced broadcast must record an
        // upgrade finish time above 0.
        prefs.setLastLaunchedAppVersion("7.0.0");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Device.idle(100);
        assertTrue(prefs.getUpgradeFinishTimeStamp() > 0);

        mDevice.launch();
        mDevice.follow(MainActivity.class);
        // The launch that follows records 7.9.124 as last launched and resets the finish time to
        // 0.
        assertEquals("7.9.124", prefs.getLastLaunchedAppVersion());
        assertEquals(0, prefs.getUpgradeFinishTimeStamp());
    }

    @Test
    public void unreachableServerGivesTheServerErrorAndClosingItClosesTheApp() throws Exception {
        // Stopping the backend makes the app check's request fail; the finally starts it again so
        // that later tests of the class find it running.
        AppHost.stopBackend();
        try {
            mDevice.launch();
            Dialog dialog = Device.dialog();
            assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains(
                    RuntimeEnvironment.getApplication().getString(R.string.obe_server_error)));

            Device.tap(dialog, DialogInterface.BUTTON_POSITIVE);
            Device.waitFor("the app to close", closed());
        } finally {
            AppHost.startBackend();
        }
    }

    private Callable<Boolean> closed() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mDevice.closed();
            }
        };
    }
}
