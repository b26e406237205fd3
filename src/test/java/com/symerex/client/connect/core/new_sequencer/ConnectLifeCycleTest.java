/*
 * Exercises the app's life cycle through Device and AppManager's static state. Each test takes a
 * start-up to home and then presses Home and returns, presses Home and taps the launcher icon, or
 * presses Back during the start-up. A new start-up run shows as a different Observable from
 * AppManager.getStartUpSequence, and its end shows as isAppForegroundActive turning true. The Back
 * test holds the backend's app-check answer so that Back surely comes while the start-up runs. It
 * releases that answer in a finally so a failing wait cannot leave the request hanging.
 */
package com.symerex.client.connect.core.new_sequencer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.StartupActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;
import com.symerex.stub.server.StubServer;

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

import rx.Observable;

/**
 * Job A7: the app's life cycle. Back in front after Home, the start-up sequence runs again on the
 * screen the user left, without the splash; the launcher icon starts again from the splash; Back
 * on the splash closes the app and stops the start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class ConnectLifeCycleTest {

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
    public void backFromHomeRunsTheStartUpAgainWithoutTheSplash() throws Exception {
        startToHome();
        // Kept for an identity comparison: a new run must replace this Observable.
        Observable<RXSequenceEvent> first = AppManager.getStartUpSequence();

        mDevice.home();
        assertTrue(AppManager.isAppBackgrounded());
        mDevice.bringBack();
        assertNotSame(first, AppManager.getStartUpSequence());
        Device.waitFor("the start-up to finish again", foregroundActive());
        // No activity was started after the return, so the start-up ran on the screen in front,
        // without the splash.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void launcherIconAfterHomeStartsAgainFromTheSplash() throws Exception {
        startToHome();
        mDevice.home();

        // The launcher tap runs AppHost.processStart again and starts a new splash on top of the
        // stopped main screen.
        Activity splash = mDevice.launch();
        assertFalse(AppManager.isAppBackgrounded());
        mDevice.follow(MainActivity.class);
        // The new start-up finishes its splash when it goes on to MainActivity.
        assertTrue(splash.isFinishing());
        Device.waitFor("the start-up to finish", foregroundActive());
    }

    @Test
    public void backOnTheSplashClosesTheAppAndStopsTheStartUp() throws Exception {
        // A slow network: the app check's answer waits, so Back comes while the start-up runs.
        final StubServer server = AppHost.startBackend();
        server.hold("app_check");
        try {
            final StartupActivity splash = (StartupActivity) mDevice.launch();
            // Back is pressed only once the held app-check request has reached the server.
            Device.waitFor("the app check", server.asked());
            splash.onBackPressed();
            Device.waitFor("the app to close", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return splash.isFinishing();
                }
            });
        } finally {
            server.release();
        }
        // Waits for the start-up that Back interrupted to complete or fail, now that the held
        // answer has been released.
        Device.waitFor("the start-up's tasks to end", Device.startUpEnded());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once Back has stopped the start-up, neither the main screen nor the foreground state
        // follows.
        assertFalse(AppManager.isAppForegroundActive());
    }

    private void startToHome() throws Exception {
        mDevice.launch();
        mDevice.follow(MainActivity.class);
        Device.waitFor("the start-up to finish", foregroundActive());
    }

    private static Callable<Boolean> foregroundActive() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.isAppForegroundActive();
            }
        };
    }
}
