/*
 * Drives the app's start-up through Robolectric under three network states and checks which dialog
 * appears and that the tapped button ends with the app closed. Each test sets the device state
 * first (no active network, airplane mode, or both), launches through the Device instance, reads
 * the dialog's texts, taps a button, and then polls Device until it reports the app closed. The
 * backend is started once for the class and stopped after it, permissions are granted before each
 * test, and the Device is torn down after each one.
 */
package com.symerex.client.connect.core.new_sequencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.symerex.client.connect.mobile.MainActivity;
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
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;

/**
 * Job A6: a start without a network fails with an error whose Close closes the app; in airplane
 * mode, at start or turned on later in the app, an alert offers the airplane-mode settings or
 * to leave, and the app closes either way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class NetworkCheckTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own Device and launches
     * share no activities.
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
    public void offlineAtStartShowsAnErrorWhoseCloseClosesTheApp() throws Exception {
        // The connection must be gone before launch so the start-up's check already sees no active
        // network.
        offline();
        mDevice.launch();
        Dialog dialog = Device.dialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("Something went wrong"));

        Device.tap(dialog, DialogInterface.BUTTON_POSITIVE);
        Device.waitFor("the app to close", closed());
    }

    @Test
    public void airplaneModeAtStartOffersItsSettingsAndClosesTheApp() throws Exception {
        offline();
        // Airplane mode comes on top of offline, and the expected text differs from the plain
        // offline error, so the app tells the two cases apart.
        ShadowSettings.setAirplaneMode(true);
        mDevice.launch();
        Dialog dialog = Device.dialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("Turn off airplane mode to use the app."));

        Device.tap(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Robolectric records started activities instead of opening them, so the settings screen
        // that the negative button asks for is read back from the application's queue.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, settings.getAction());
        Device.waitFor("the app to close", closed());
    }

    @Test
    public void airplaneModeTurnedOnInTheAppShowsTheAlertWhoseExitClosesTheApp() throws Exception {
        mDevice.launch();
        mDevice.follow(MainActivity.class);
        // Airplane mode is switched only after start-up has finished, so the alert here comes from
        // the running app and not from the start-up check.
        Device.waitFor("start-up to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.symerex.client.connect.core.AppManager.isAppForegroundActive();
            }
        });

        ShadowSettings.setAirplaneMode(true);
        // Changing the setting alone notifies nobody; the broadcast is what tells the app that the
        // mode changed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        Dialog dialog = Device.dialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("Turn off airplane mode to use the app."));

        Device.tap(dialog, DialogInterface.BUTTON_POSITIVE);
        Device.waitFor("the app to close", closed());
    }

    private static void offline() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active NetworkInfo is how ConnectivityManager reports that there is no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * Wrapped as a Callable so waitFor can ask again on each turn of its polling loop.
     */
    private Callable<Boolean> closed() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mDevice.closed();
            }
        };
    }
}
