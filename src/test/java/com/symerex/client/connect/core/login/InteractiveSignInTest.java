/*
 * Fills one line's account up to its device limit through the backend, then starts MainActivity
 * with no line. A single LoginActivity then goes through three carrier sign-in attempts, with the
 * device's line changed between them. Each attempt is one click on the carrier button. Its outcome
 * is read from the alert answered by answerAlert, the inline error, the account store and the
 * backend's device list. Both failures must leave the screen open, since the same screen is
 * clicked again.
 */
package com.symerex.client.connect.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.login.LoginActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Sign-in from the menu through the authenticator's login screen: a failed carrier check, an
 * account at its device limit, then a sign-in that completes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class InteractiveSignInTest extends SignInHost {

    @Test
    public void interactiveSignInAfterDeviceLimitAndFailedCarrierCheck() throws Exception {
        // The first line's account has as many devices as it may have.
        String fullToken = lineToken("5550100002");
        String fullProfile = profileId(fullToken);
        // For i = 3, the path ends in devices.json?native_device_id=tab-3; SignInHost.backend
        // splits it into the path and one query parameter. The names Tab 1 to Tab 5 are what the
        // limit message lists below.
        for (int i = 1; i <= 5; i++) {
            backend("POST", "/core/v5/accounts/{cpv}/" + fullProfile + "/devices.json?native_device_id=tab-" + i,
                    fullToken, null, "{\"native_device_id\":\"tab-" + i + "\",\"device_name\":\"Tab " + i + "\"}");
        }

        // Started off the carrier's network: no silent sign-in.
        processStart();
        device(null);
        // Launched directly as MainActivity after processStart and with no line, so no start-up
        // sign-in can succeed.
        final Activity main = new AppHost(System.out).launch(MainActivity.class);
        assertTrue(waitFor(loggedIn(false)));
        assertNull(token());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.menu_sign_in), menuSignIn(main));

        // The menu's Sign in: the authenticator's login screen opens, and the user signs in with
        // the carrier.
        main.findViewById(com.symerex.client.connect.mobile.R.id.sign_in_button).performClick();
        Intent intent = started(LoginActivity.class);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(com.symerex.client.connect.mobile.R.id.carrier_sign_in_btn).performClick();
        // With no line on the device, the carrier check fails; this alert's message is the only
        // outcome checked for this attempt.
        assertEquals(app.getString(R.string.cannot_authenticate_usc_device), answerAlert());

        // On the full account's line: the device can't be added, the user is told which devices
        // the account has, and the sign-in fails.
        device("5550100002");
        login.findViewById(com.symerex.client.connect.mobile.R.id.carrier_sign_in_btn).performClick();
        // Formatted with the count 5 and the names joined by comma and space in registration
        // order. Changing the names or the order above changes this expected text.
        assertEquals(app.getString(R.string.device_registration_maximum_error_message, 5, "Tab 1, Tab 2, Tab 3, Tab 4, Tab 5"),
                answerAlert());
        final TextView error = (TextView) login.findViewById(com.symerex.client.connect.mobile.R.id.login_error);
        // The inline error shows only after the alert has been answered, so it is waited for
        // rather than read at once.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.isShown();
            }
        }));
        assertEquals(app.getString(R.string.sign_in_carrier_failure_message), error.getText().toString());
        assertNull(account());
        // Still exactly five devices: the refused attempt registered nothing on the backend.
        assertEquals(5, backend("GET", "/core/v5/accounts/{cpv}/" + fullProfile + "/devices.json", fullToken, null, null)
                .getAsJsonArray("devices").size());

        // On another line the sign-in completes: the screen closes and the menu shows the carrier.
        device("5550100003");
        // Same screen, third click: the two earlier failures must have left the button usable.
        login.findViewById(com.symerex.client.connect.mobile.R.id.carrier_sign_in_btn).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        assertTrue(waitFor(menuShows(main, main.getString(R.string.menu_signed_in_with_carrier, main.getString(R.string.carrier_name)))));
        // The menu text alone is not enough; Login's own state must also say signed in.
        assertTrue(Login.isUserLoggedIn(app));
        assertEquals("5550100003", backend("GET", "/core/v5/session/{cpv}/current/profile.json", token(), null, null)
                .get("phone").getAsString());
    }
}
