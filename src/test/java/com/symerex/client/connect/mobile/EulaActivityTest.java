/*
 * Opens the EULA screen from its deep link and checks what each way of leaving it records. It
 * checks the acceptance flag in SharedPrefsManager and, once signed in, the eula_accepted field of
 * the profile that the backend returns. Each test starts with permissions granted and the flag
 * false, and its Device is torn down afterwards. The server handle kept from class set-up lets
 * profile() query the backend directly with the signed-in account's token.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.new_sequencer.Device;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;
import com.symerex.stub.server.Backend;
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

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Job A8: the EULA screen (opened by its link). Accept keeps the acceptance on the device and,
 * for a signed-in user, in the profile on the server; leaving without accepting keeps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class EulaActivityTest {

    // Kept from class set-up so that profile() can send requests straight to the backend's
    // handler.
    private static StubServer sServer;
    // A new Device for each test instance; tearDown releases the screens it started.
    private final Device mDevice = new Device();

    @BeforeClass
    public static void backend() throws Exception {
        sServer = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Before
    public void installed() throws Exception {
        Device.grantPermissions();
        // Every test starts with the flag false, so an acceptance seen afterwards can only come
        // from this test's screen.
        SharedPrefsManager.getInstance().setEULAState(false);
    }

    @After
    public void tearDown() {
        mDevice.tearDown();
    }

    @Test
    public void acceptKeepsTheAcceptanceAndClosesTheScreen() throws Exception {
        final Activity eula = openEula();
        assertTrue(Device.texts(eula.getWindow().getDecorView()).contains("you agree to its terms of use"));

        eula.findViewById(R.id.accept_eula_button).performClick();
        // Accepting finishes the activity; waiting for isFinishing lets the app run until then,
        // before the flag is read.
        Device.waitFor("the screen to close", finishing(eula));
        assertTrue(SharedPrefsManager.getInstance().getEULAState());
    }

    @Test
    public void leavingWithoutAcceptingKeepsItUnaccepted() throws Exception {
        Activity eula = openEula();
        // Back leaves the screen without touching the accept button.
        eula.onBackPressed();
        Device.waitFor("the screen to close", finishing(eula));
        assertFalse(SharedPrefsManager.getInstance().getEULAState());
    }

    @Test
    public void acceptWhenSignedInIsSentToTheProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A line number and an Android ID let the launch sign the user in silently, with no input
        // on any screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100007");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-8");
        mDevice.launch();
        mDevice.follow(MainActivity.class);
        // profile() needs the account and its token, so the wait covers both the logged-in state
        // and the profile id.
        Device.waitFor("the silent sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Login.isUserLoggedIn(RuntimeEnvironment.getApplication()) && Authentication.getProfileId() != null;
            }
        });
        // Before accepting, the server's profile records the EULA as not accepted.
        assertFalse(Boolean.parseBoolean(profile().get("eula_accepted").getAsString()));

        Activity eula = mDevice.start(new Intent(Intent.ACTION_VIEW, Uri.parse(PathHelper.getEula())));
        eula.findViewById(R.id.accept_eula_button).performClick();
        Device.waitFor("the screen to close", finishing(eula));
        // Asked again after the screen closes, the server now reports true, and the device flag is
        // set as well.
        assertEquals("true", profile().get("eula_accepted").getAsString());
        assertTrue(SharedPrefsManager.getInstance().getEULAState());
    }

    private Activity openEula() throws Exception {
        Activity eula = mDevice.start(new Intent(Intent.ACTION_VIEW, Uri.parse(PathHelper.getEula())));
        assertTrue(eula instanceof EulaActivity);
        return eula;
    }

    /** The signed-in user's profile as the server keeps it. */
    private static JsonObject profile() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        // Takes the first account of the app's type; before a sign-in there is none, and indexing
        // [0] throws.
        Account account = accounts.getAccountsByType(app.getString(R.string.ACCOUNT_TYPE))[0];
        Backend.Request request = new Backend.Request();
        request.method = "GET";
        request.path = "/core/v5/session/samplecarrier/connect/7.0/current/profile.json";
        // The stored auth token goes out as a bearer token, so the backend answers for this user's
        // session.
        request.headers.put("authorization", "Bearer " + accounts.peekAuthToken(account, app.getString(R.string.AUTH_TOKEN_TYPE)));
        // Calls the backend's handler in-process rather than over the network, and parses the body
        // as UTF-8 JSON.
        return new JsonParser().parse(new String(sServer.getBackend().handle(request).body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // Condition for Device.waitFor: true once the activity has been asked to finish.
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
