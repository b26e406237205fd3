/*
 * Shared base for the sign-in tests: one backend server per test class, static helpers, and
 * polling that drives the app. The helpers set the device's line, call the backend's handler
 * directly, and read the single account of the app's type from AccountManager. waitFor, started
 * and answerAlert all idle Robolectric's main looper between checks. The app's main-thread work
 * runs only when that looper is idled, so without it no condition would ever change. account() and
 * token() take the first account of the type, so the tests assume at most one.
 */
package com.symerex.client.connect.core.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symerex.client.connect.core.R;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.server.Backend;
import com.symerex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the sign-in tests share: the backend stand-in, the device's line and id, and waiting for
 * the app. Each test class runs one app start: the app keeps its sign-in state in static fields,
 * as a process does on a device.
 */
public abstract class SignInHost {

    static StubServer sServer;

    @BeforeClass
    public static void backend() throws Exception {
        System.setProperty("start.settle", "2000");
        sServer = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    /** The app's process started, as the start host does it (its manifest's providers made). */
    public static void processStart() throws Exception {
        AppHost.processStart();
    }

    /** The device: its SIM's line number (none when null) and its Android id. */
    public static void device(String line) {
        Application app = RuntimeEnvironment.getApplication();
        // A null line leaves the SIM with no number, which the tests use for being off the
        // carrier's network.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(line);
        // The Android id is the same on every call, so all tests present one device id whatever
        // the line.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
    }

    /**
     * Polls until the condition holds or 60 s of wall time pass. Between polls it idles the main
     * looper for 100 ms of looper time and sleeps 50 ms, so other threads also progress. The
     * condition is called once more at the end and that result is returned for the caller to
     * assert. A condition that throws ends the wait with its exception.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.call();
    }

    public static JsonObject backend(String method, String path, String token, String header, String body) {
        Backend.Request r = new Backend.Request();
        r.method = method;
        // Splitting at ? and = allows at most one query parameter. For example,
        // devices.json?native_device_id=tab-1 becomes the path, the key native_device_id and the
        // value tab-1. A path without a query gives one part and no parameter.
        String[] target = path.replace("{cpv}", "samplecarrier/connect/7.0").split("[?=]");
        r.path = target[0];
        if (target.length == 3) {
            r.query.put(target[1], target[2]);
        }
        // Always sent as a Bearer header, even with an empty token; the optional header goes in as
        // x-symerex-vuid.
        r.headers.put("authorization", "Bearer " + token);
        if (header != null) {
            r.headers.put("x-symerex-vuid", header);
        }
        r.body = body == null ? "" : body;
        // Handled in-process by the backend, with no network. The body is read as UTF-8 and must
        // parse to a JSON object, so an array or an empty response throws.
        return new JsonParser().parse(new String(sServer.getBackend().handle(r).body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A token of the line's account, as the carrier gateway would give it. */
    public static String lineToken(String line) {
        // Asks the token endpoint with the gateway_header grant and the line in the header.
        // Nothing is stored in AccountManager, so tests can prepare other lines' profiles without
        // signing the app in.
        return backend("POST", "/identity/v5/oauth2/{cpv}/tokens.json", "", line, "{\"grant_type\":\"gateway_header\"}")
                .get("access_token").getAsString();
    }

    /**
     * Reads the id of the profile the token belongs to, which tests use to build profile and
     * device paths.
     */
    public static String profileId(String token) {
        return backend("GET", "/core/v5/session/{cpv}/current/profile.json", token, null, null).get("profile_id").getAsString();
    }

    /**
     * First account of the app's type, or null when there is none; tests use null to check that a
     * sign-in stored nothing.
     */
    public static Account account() {
        Application app = RuntimeEnvironment.getApplication();
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.ACCOUNT_TYPE));
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static String token() {
        Application app = RuntimeEnvironment.getApplication();
        // peekAuthToken only reads the cached token and does not call the authenticator, so
        // polling it never causes a renewal. It returns null when there is no account or no token.
        return account() == null ? null : AccountManager.get(app).peekAuthToken(account(), app.getString(R.string.AUTH_TOKEN_TYPE));
    }

    /**
     * Condition for waitFor, true once Login's signed-in state equals the wanted value.
     */
    static Callable<Boolean> loggedIn(final boolean in) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Login.isUserLoggedIn(RuntimeEnvironment.getApplication()) == in;
            }
        };
    }

    /**
     * The text of the menu's sign-in button stands for the menu's state. Tests compare it with the
     * sign-in, signed-in and carrier signed-in strings.
     */
    static String menuSignIn(Activity activity) {
        return ((TextView) activity.findViewById(com.symerex.client.connect.mobile.R.id.sign_in_button)).getText().toString();
    }

    static Callable<Boolean> menuShows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(menuSignIn(activity));
            }
        };
    }

    /** The intent of the next activity of the type that the app starts (by class or by link). */
    static Intent started(Class<? extends Activity> type) throws Exception {
        // Idles the main looper and takes the recorded starts one at a time. Each one is resolved
        // through the package manager, so link intents match by the activity they resolve to.
        // Starts of other types are taken and dropped, so later calls don't see them. After 60 s
        // it throws AssertionError.
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            ResolveInfo target = next == null ? null : app.getPackageManager().resolveActivity(next, 0);
            if (target != null && type.getName().equals(target.activityInfo.name)) {
                return next;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** The alert that the app shows, answered with its positive button; its message is returned. */
    static String answerAlert() throws Exception {
        // Waits until the latest dialog is showing, so an earlier alert that is already dismissed
        // does not count.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into the text null, so the caller's comparison
        // fails instead of throwing.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled after the click, so the work the button's handler posts runs before the caller
        // checks what follows the alert.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

}
