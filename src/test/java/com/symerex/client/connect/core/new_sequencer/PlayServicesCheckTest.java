/*
 * Tests the start-up's Play services check by replacing
 * GooglePlayServicesUtil.isGooglePlayServicesAvailable with a shadow whose answer a test can fix
 * through sStatus. While sStatus is null, the library's own method runs through a Robolectric
 * reflector, so tests see whatever Robolectric's environment returns. Each test launches, taps the
 * positive button of the dialog that appears, and checks whether the app stays put, closes, or
 * goes on to MainActivity once an update result comes back. sStatus is static, so it is reset
 * before every test.
 */
package com.symerex.client.connect.core.new_sequencer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.stub.host.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.concurrent.Callable;

/**
 * Job A5: without the host's Play services (Robolectric has none) the start-up stops at Play
 * services' own error dialog; with outdated ones it offers the update and goes on once the user
 * comes back with it; an error that the user can't fix closes the app with the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesCheckTest.ShadowPlayServicesOnDevice.class)
public class PlayServicesCheckTest {

    /** The device's Play services: the library's own answer unless a test installs a version. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServicesOnDevice {
        /**
         * Null means ask the library; any other value is returned as the status. Because it is
         * static, it outlives a test unless it is reset.
         */
        static Integer sStatus;

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // The @Direct reflector runs the original method body; calling GooglePlayServicesUtil
            // directly would land in this shadow again and recurse.
            return sStatus != null ? sStatus : reflector(Library.class).isGooglePlayServicesAvailable(context);
        }
    }

    /**
     * Binds to GooglePlayServicesUtil's static method so that the shadow can reach the unshadowed
     * code.
     */
    @ForType(GooglePlayServicesUtil.class)
    interface Library {
        @Static
        @Direct
        int isGooglePlayServicesAvailable(Context context);
    }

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
        // Reset before each test, so a status left by an earlier test never leaks into the next
        // one.
        ShadowPlayServicesOnDevice.sStatus = null;
        Device.grantPermissions();
    }

    @After
    public void tearDown() {
        mDevice.tearDown();
    }

    @Test
    public void withoutPlayServicesTheStartUpStopsAtTheirDialog() throws Exception {
        mDevice.launch();
        Dialog dialog = Device.dialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("not supported by your device"));

        Device.tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // After 2 s of looper time nothing has been started and the screen is not finishing: the
        // button neither moves the start-up on nor closes the app.
        Device.idle(2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(mDevice.current().isFinishing());
    }

    @Test
    public void unrecoverablePlayServicesErrorClosesTheAppWhenItsDialogCloses() throws Exception {
        ShadowPlayServicesOnDevice.sStatus = ConnectionResult.SERVICE_MISSING_PERMISSION;
        mDevice.launch();
        Device.tap(Device.dialog(), DialogInterface.BUTTON_POSITIVE);
        Device.waitFor("the app to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mDevice.closed();
            }
        });
    }

    @Test
    public void outdatedPlayServicesAreUpdatedThenTheStartUpGoesOn() throws Exception {
        ShadowPlayServicesOnDevice.sStatus = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        Activity splash = mDevice.launch();
        Dialog dialog = Device.dialog();
        Device.tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // The update is started for a result, and its data must name the Play services package.
        Intent update = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertTrue(update.toString(), update.getDataString().contains("com.google.android.gms"));

        // The status becomes SUCCESS before the result arrives, so the check run when the user
        // comes back passes.
        ShadowPlayServicesOnDevice.sStatus = ConnectionResult.SUCCESS;
        // Delivers RESULT_OK to the splash activity as if the user had returned from the update
        // screen.
        shadowOf(splash).receiveResult(update, Activity.RESULT_OK, null);
        mDevice.follow(MainActivity.class);
    }
}
