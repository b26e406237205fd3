/*
 * Prepares the backend directly through SignInHost, then drives the accounts settings screen by
 * clicking its views and answering its alerts. Results are checked by reading the profile's email
 * from the backend and the Facebook SDK's current token. The facebook.user system property is set
 * before each Facebook sign-in. Each sign-in is then completed by AppHost.facebookLogin on the
 * FacebookActivity intent the app started. One settings activity is kept and reused for the whole
 * test.
 */
package com.symerex.client.connect.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Job B6: a carrier user links Facebook in Settings › Accounts, which gives the profile the
 * Facebook email and shows the Facebook name; signing Facebook out there gives the profile its own
 * address back, and a Facebook email that another profile holds is refused with an alert that
 * signs Facebook out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class FacebookLinkingTest extends SignInHost {

    @Test
    public void carrierUserLinksFacebookInSettingsAccounts() throws Exception {
        // Another line's profile holds Bo Chan's Facebook email.
        String other = lineToken("5550100072");
        // Done with the other line's own token and before the app starts, so the email is already
        // held when the second sign-in below tries to link it.
        backend("POST", "/core/v5/accounts/{cpv}/" + profileId(other) + "/profiles.json", other, null,
                "{\"email\":\"bo.chan@facebook.example\"}");

        // Signed in by the line at start-up, the user goes from the home screen to Settings ›
        // Accounts: not linked, so the profile keeps its own address.
        AppSession session = new AppSession("5550100071");
        session.launch();
        assertTrue(waitFor(loggedIn(true)));
        // The profile's own address is built from its profile id; the test then waits for the
        // backend to report exactly that address.
        final String ownEmail = "profile" + profileId(token()) + "@profiles.example";
        // Opened by its link and kept, so all later clicks and reads go to this one activity.
        final Activity settings = session.mHost.open("symerex://connect/settings/accounts");
        assertTrue(waitFor(email(ownEmail)));

        // Continue with Facebook as Ann Lee: her name shows and the profile takes her email.
        System.setProperty("facebook.user", "Ann Lee");
        settings.findViewById(com.symerex.client.connect.mobile.R.id.fb_sign_in_btn).performClick();
        // The click makes the app start FacebookActivity; started waits for that intent, and
        // facebookLogin completes the Facebook flow on it.
        AppHost.facebookLogin(settings, started(FacebookActivity.class));
        // Waits for the linked state on screen: the Facebook name in the display-name view and the
        // sign-out layout visible.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ann Lee".equals(((TextView) settings.findViewById(com.symerex.client.connect.mobile.R.id.user_display_name))
                        .getText().toString()) && settings.findViewById(com.symerex.client.connect.mobile.R.id.sign_out_layout).isShown();
            }
        }));
        assertTrue(waitFor(email("ann.lee@facebook.example")));

        // Sign Out, confirmed: Facebook is signed out and the profile has its own address again.
        Application app = RuntimeEnvironment.getApplication();
        // The confirmation alert is answered with its positive button, which is what goes on to
        // the sign-out.
        settings.findViewById(com.symerex.client.connect.mobile.R.id.sign_out_button).performClick();
        assertEquals(app.getString(R.string.social_sign_out_msg, app.getString(R.string.carrier_name)), answerAlert());
        assertTrue(waitFor(email(ownEmail)));
        // The Facebook SDK must hold no current token once the sign-out has run.
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(waitFor(signInShown(settings)));

        // Bo Chan's email belongs to another profile: the alert, and Facebook signed out.
        System.setProperty("facebook.user", "Bo Chan");
        settings.findViewById(com.symerex.client.connect.mobile.R.id.fb_sign_in_btn).performClick();
        AppHost.facebookLogin(settings, started(FacebookActivity.class));
        // The refusal alert's message names the carrier; answering it must leave no Facebook token
        // and the sign-in layout showing again.
        assertEquals(app.getString(R.string.profile_primary_device_error, app.getString(R.string.carrier_name)), answerAlert());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(waitFor(signInShown(settings)));
        // Read once, not waited for: the refused link must not have changed the profile's email at
        // any point.
        assertEquals(ownEmail, profileEmail());
    }

    // token() is read on every call, so the email always belongs to whatever token the account
    // holds now.
    private static String profileEmail() {
        return backend("GET", "/core/v5/session/{cpv}/current/profile.json", token(), null, null).get("email").getAsString();
    }

    // Condition for waitFor; it calls the backend on every poll and is true once the profile holds
    // the given email.
    private static Callable<Boolean> email(final String email) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return email.equals(profileEmail());
            }
        };
    }

    // Checks the layout's own visibility, not isShown, so a parent that is still hidden does not
    // matter.
    private static Callable<Boolean> signInShown(final Activity settings) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.findViewById(com.symerex.client.connect.mobile.R.id.sign_in_layout).getVisibility() == View.VISIBLE;
            }
        };
    }
}
