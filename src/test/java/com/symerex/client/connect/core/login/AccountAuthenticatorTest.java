/*
 * Checks the token's life cycle through Android's AccountManager and the backend in one app start.
 * The backend's token lifetime is set before each phase so that each renewal falls inside a 60 s
 * wait. token() from SignInHost only peeks at the stored token, so the test itself never causes a
 * renewal. Each token's owner is checked by asking the backend for the phone of that token's
 * profile. mDevice is torn down after the test, while the backend starts and stops once for the
 * class.
 */
package com.symerex.client.connect.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.new_sequencer.Device;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.login.LoginActivity;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;
import com.symerex.stub.server.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The app's account authenticator as Android's account service uses it: adding an account opens
 * the login screen; after a sign-in by the carrier gateway the app renews the token a minute
 * before it expires, and once it has expired the authenticator renews it by the refresh token,
 * off the carrier's network too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class AccountAuthenticatorTest extends SignInHost {

    // Drives the app's activities through launch, follow, home and bringBack below; tearDown
    // releases it after the test.
    private final Device mDevice = new Device();

    @After
    public void tearDown() {
        mDevice.tearDown();
    }

    @Test
    public void tokenFromTheGatewayRenewedBeforeItExpiresAndByTheRefreshTokenAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);

        // Settings > Accounts > Add account: the login screen.
        Bundle added = accounts.addAccount(app.getString(R.string.ACCOUNT_TYPE), app.getString(R.string.AUTH_TOKEN_TYPE),
                null, null, null, null, null).getResult();
        // AccountManager is given no activity, so it does not start the authenticator's intent; it
        // returns the intent in the result bundle under KEY_INTENT, which is what this assertion
        // reads.
        assertEquals(LoginActivity.class.getName(),
                ((Intent) added.getParcelable(AccountManager.KEY_INTENT)).getComponent().getClassName());

        // The backend's tokens last 90 s: started on the carrier's network, the app signs in.
        Backend backend = sServer.getBackend();
        // Set before the process starts, so the first token lasts 90 s. Renewal a minute before
        // expiry then falls about 30 s in, inside waitFor's 60 s limit.
        backend.setTokenLifetime(90);
        processStart();
        device("5550100004");
        Device.grantPermissions();
        mDevice.launch();
        mDevice.follow(MainActivity.class);
        assertTrue(waitFor(loggedIn(true)));
        final String first = token();
        assertEquals("5550100004", phone(first));

        // A minute before it expires the app renews it (from the gateway); the new one lasts 10 s.
        backend.setTokenLifetime(10);
        // The 10 s lifetime is set before this renewal so that the renewed token itself expires
        // inside the next wait.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token() != null && !token().equals(first);
            }
        }));
        final String renewed = token();
        assertEquals("5550100004", phone(renewed));

        // Off the network, once it has expired (the account's record and the backend agree), the
        // app back in front after Home renews it by the refresh token.
        device(null);
        // TOKEN_TIMESTAMP is in milliseconds and TOKEN_VALID_DURATION in seconds, hence the factor
        // 1000. For example, a timestamp of 1,000,000 and a duration of 10 give an expiry of
        // 1,010,000 ms.
        final long expiry = Long.parseLong(accounts.getUserData(account(), "TOKEN_TIMESTAMP"))
                + 1000 * Long.parseLong(accounts.getUserData(account(), "TOKEN_VALID_DURATION"));
        // Both sides must agree that the token has expired. The device clock must be past the
        // expiry, and the backend must no longer return a phone for the renewed token, so the
        // refresh below never races a token the backend still accepts.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > expiry
                        && !backend("GET", "/core/v5/session/{cpv}/current/profile.json", renewed, null, null).has("phone");
            }
        }));
        // Raised before the refresh, so the token it gives outlives the rest of the test and is
        // not renewed again before the last assertions.
        backend.setTokenLifetime(3600);
        // With no line set above, the gateway can't give a token, so the refresh token is the only
        // way to the new token this wait expects.
        mDevice.home();
        mDevice.bringBack();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token() != null && !token().equals(renewed);
            }
        }));
        assertEquals("5550100004", phone(token()));
        assertTrue(Login.isUserLoggedIn(app));
    }

    // Gson's get returns null when the response has no phone, so a token the backend rejects makes
    // this throw NullPointerException rather than return.
    private static String phone(String token) {
        return backend("GET", "/core/v5/session/{cpv}/current/profile.json", token, null, null).get("phone").getAsString();
    }
}
