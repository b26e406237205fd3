/*
 * Tests the start-up's permission step by playing the system's permission prompt: each test
 * launches the splash activity, waits for its request, and feeds a chosen answer to
 * onRequestPermissionsResult. The info-screen flag in SharedPrefsManager decides whether an
 * explanation dialog comes before the request. The package manager's rationale flags decide
 * whether a refusal brings a second explanation or the close dialog. mAnswered carries the last
 * answered request from one answer() call to the next, so a repeated request can be told apart
 * from the one already handled.
 */
package com.symerex.client.connect.core.new_sequencer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Job A4: a start without the location and phone permissions explains them once, asks for them
 * and goes on when they are granted; refused, it offers to close the app or to allow them in the
 * app's settings, and both close it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class PermissionCheckTest {

    /**
     * The permissions the start-up must ask for, in the order its request must list them; answer()
     * compares the request with this array element by element.
     */
    private static final String[] CRITICAL = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    /**
     * GRANTED and DENIED line up index by index with CRITICAL, one result per permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private final Device mDevice = new Device();
    /**
     * Compared by identity, so a new request counts as new even when it asks for the same
     * permissions as the last one.
     */
    private ShadowActivity.PermissionsRequest mAnswered;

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
    public void firstStartExplainsTheNeedAsksAndGoesOnOnceGranted() throws Exception {
        // With the flag on, the explanation dialog comes before the request; the last assertion
        // checks that the flag is cleared once access is granted, so the dialog shows only once.
        SharedPrefsManager.getInstance().setShouldPermissionInfoScreenVisible(true);
        Activity splash = mDevice.launch();
        Dialog info = Device.dialog();
        String texts = Device.texts(info.getWindow().getDecorView());
        assertTrue(texts, texts.contains("needs the following permissions"));

        // OK on the info dialog is what makes the app send its permission request.
        info.findViewById(R.id.dialog_permission_ok_btn).performClick();
        answer(splash, CRITICAL, GRANTED);
        mDevice.follow(MainActivity.class);
        assertTrue(!SharedPrefsManager.getInstance().shouldDisplayPermissionInfoScreen());
    }

    @Test
    public void refusedWithRationaleExplainsWhyAndAsksAgain() throws Exception {
        SharedPrefsManager.getInstance().setShouldPermissionInfoScreenVisible(false);
        // Every other permission is granted, so only the two critical ones are missing.
        Device.grantPermissionsExcept(CRITICAL);
        // A rationale flag of true for both makes the refusal count as not final, so the app is
        // expected to explain and ask again instead of offering to close.
        for (String permission : CRITICAL) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Activity splash = mDevice.launch();
        answer(splash, CRITICAL, DENIED);

        Dialog again = Device.dialog();
        assertTrue(Device.texts(again.getWindow().getDecorView()).contains("cannot start without"));
        again.findViewById(R.id.dialog_permission_ok_btn).performClick();
        answer(splash, CRITICAL, GRANTED);
        mDevice.follow(MainActivity.class);
    }

    @Test
    public void refusedForGoodOffersCloseWhichClosesTheApp() throws Exception {
        // No rationale flags are set, so the refusal counts as final and the close dialog is
        // expected.
        SharedPrefsManager.getInstance().setShouldPermissionInfoScreenVisible(false);
        Activity splash = mDevice.launch();
        answer(splash, CRITICAL, DENIED);

        Dialog dialog = Device.dialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("The app cannot run without these permissions."));
        Device.tap(dialog, DialogInterface.BUTTON_POSITIVE);
        Device.waitFor("the app to close", closed());
    }

    @Test
    public void refusedForGoodOffersToAllowThemInTheAppsSettingsAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent for this app's settings page is given a resolving activity, so the package
        // manager finds a target for it when the app asks.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.getPackageName(), null));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "InstalledAppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settingsApp);
        SharedPrefsManager.getInstance().setShouldPermissionInfoScreenVisible(false);
        Activity splash = mDevice.launch();
        answer(splash, CRITICAL, DENIED);

        Device.tap(Device.dialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data must be "package:" plus the app's package name, so the settings page opens for
        // this app.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
        Device.waitFor("the app to close", closed());
    }

    @Test
    public void cancelledRequestOffersToCloseInsteadOfGoingOn() throws Exception {
        // A request that the system cancels (empty results) leaves the permissions missing: no start, the close dialog.
        SharedPrefsManager.getInstance().setShouldPermissionInfoScreenVisible(false);
        Activity splash = mDevice.launch();
        // Empty results stand for a cancelled request; answer() then grants nothing and passes
        // empty permissions too.
        answer(splash, CRITICAL, new int[0]);
        Device.waitFor("the close dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check runs inside the poll, so reaching the main screen at any point fails
                // the test at once instead of ending in a timeout.
                assertFalse("the app went on to its main screen", startedMain());
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });

        Dialog dialog = Device.dialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("The app cannot run without these permissions."));
        Device.tap(dialog, DialogInterface.BUTTON_POSITIVE);
        Device.waitFor("the app to close", closed());
    }

    /**
     * The system's permission prompt: waits for the app's next request and gives the user's answer
     * (no results: the request was cancelled, and Android then gives no permissions either).
     */
    private void answer(final Activity activity, String[] asked, int[] results) throws Exception {
        // Waits for a request that is new, either the first one or a different object from the
        // request answered last.
        Device.waitFor("the permission request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                return request != null && request != mAnswered;
            }
        });
        mAnswered = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, mAnswered.requestedPermissions);
        // Grants only the permissions whose result is GRANTED, matched by index; for example
        // results {GRANTED, DENIED} grant only fine location, and empty results grant nothing.
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
            }
        }
        // With empty results the permissions array is empty as well, so both arrays stay the same
        // length, as they do for a cancelled request.
        activity.onRequestPermissionsResult(mAnswered.requestCode, results.length == 0 ? new String[0] : asked, results);
        // Gives the app 200 ms of looper time to react to the answer before the test goes on.
        Device.idle(200);
    }

    /** Whether the app has started its main screen since the last look. */
    private static boolean startedMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes an intent from the queue, so intents looked at here are gone for later
        // checks.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            // Matches the resolved activity's class name against MainActivity, whichever way the
            // intent was addressed.
            if (info != null && MainActivity.class.getName().equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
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
