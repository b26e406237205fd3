/*
 * Writes an expired session straight into AccountManager before the process starts, then launches
 * through the splash with no line on the device. The test expects the expired-session message and
 * a start of LoginActivity. The splash and login activities are then moved through their lifecycle
 * calls by hand, in the order Android interleaves them when one activity closes over another.
 * After that, the app's start of MainActivity is awaited, and no token may be left in the account.
 */
package com.symerex.client.connect.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Start-up with a session that expired and can't be renewed: the user is told and asked to sign
 * in again; leaving the login screen goes on to the home screen, signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class ReauthPromptTest extends SignInHost {

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        // An earlier run's session: expired two hours ago, its refresh token no longer valid.
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        Account session = new Account(app.getString(R.string.ACCOUNT_NAME), app.getString(R.string.ACCOUNT_TYPE));
        // Added with no password and no user data; the token and its timing are set separately
        // below.
        accounts.addAccountExplicitly(session, null, null);
        accounts.setAuthToken(session, app.getString(R.string.AUTH_TOKEN_TYPE), "earlier-session");
        // The timestamp is in milliseconds and 7,200,000 ms old. With the 3600-second duration
        // below, the token expired 3,600,000 ms, one hour, ago.
        accounts.setUserData(session, "TOKEN_TIMESTAMP", Long.toString(System.currentTimeMillis() - 7200000));
        accounts.setUserData(session, "TOKEN_VALID_DURATION", "3600");
        accounts.setUserData(session, "REFRESH_TOKEN", "earlier-refresh");

        // Off the carrier's network, so no new token comes without the user.
        processStart();
        device(null);
        // Launched without a class, so the app starts from its splash, which is the activity
        // paused and restarted below.
        Activity splash = new AppHost(System.out).launch();
        assertEquals(app.getString(R.string.token_expired_message), answerAlert());

        // The login screen opens over the splash, and the user closes it (activity order as
        // Android runs it).
        Intent intent = started(LoginActivity.class);
        Instrumentation android = ShadowInstrumentation.getInstrumentation();
        // The splash pauses before the login screen is created, and stops only after it is
        // visible, as when one activity opens over another.
        android.callActivityOnPause(splash);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        android.callActivityOnStop(splash);
        // Closing the login screen is what sends the app on; the lifecycle calls after it finish
        // the switch back to the splash.
        login.get().findViewById(com.symerex.client.connect.mobile.R.id.close_icon).performClick();
        login.pause();
        // The splash comes back to the front before the login screen is stopped and destroyed,
        // matching the order Android uses when the top activity finishes.
        android.callActivityOnRestart(splash);
        android.callActivityOnStart(splash);
        android.callActivityOnResume(splash);
        login.stop().destroy();
        // Throws AssertionError if MainActivity's start is not recorded within 60 s, so this line
        // is itself an assertion.
        started(MainActivity.class);
        // Closing the login screen must not have produced a token, since the device has no line
        // and the refresh token was not accepted.
        assertNull(token());
    }
}
