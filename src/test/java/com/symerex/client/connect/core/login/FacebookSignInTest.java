/*
 * Starts the app signed out and off the network, with a line's profile already holding a Facebook
 * email. Robolectric only records the activities the app starts. Each LoginActivity is therefore
 * built from the recorded intent and run through setup before its buttons are clicked. Each
 * Facebook attempt is a click, the started FacebookActivity intent, and AppHost.facebookLogin.
 * Outcomes are checked on screen, in Login's state and against the backend's profile. Switch user
 * relies on the main activity from the start still being alive, and on a line being set before the
 * carrier button is clicked.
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
 * Job B2 with Facebook: the login screen's Facebook sign-in signs in to the account that the
 * Facebook user is linked to (one linked to none is refused), the menu shows the Facebook user,
 * and Switch user to the carrier signs Facebook out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class FacebookSignInTest extends SignInHost {

    @Test
    public void facebookSignInFromTheLoginScreenThenSwitchUserToTheCarrier() throws Exception {
        // The line's profile holds Ann Lee's Facebook email: she linked Facebook on another device.
        String lineToken = lineToken("5550100061");
        // The email links that Facebook user to this line's profile; the phone check after the
        // sign-in confirms the account it landed on.
        backend("POST", "/core/v5/accounts/{cpv}/" + profileId(lineToken) + "/profiles.json", lineToken, null,
                "{\"email\":\"ann.lee@facebook.example\"}");

        // Off the carrier's network, signed out: the menu's Sign in opens the login screen, which
        // offers both and tries neither by itself.
        AppSession session = new AppSession(null);
        // Must come before the launch, so the start-up sign-in finds no line and the app stays
        // signed out.
        device(null);
        final Activity main = session.launch();
        assertTrue(waitFor(loggedIn(false)));
        Application app = RuntimeEnvironment.getApplication();
        main.findViewById(com.symerex.client.connect.mobile.R.id.sign_in_button).performClick();
        // Built from the recorded intent; setup runs the activity up to resumed and visible, so
        // its views can be read and clicked.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        // Off the network, the description offers both the carrier and Facebook.
        assertEquals(app.getString(R.string.sign_in_carrier_fb_desc, app.getString(R.string.carrier_name)),
                text(login, com.symerex.client.connect.mobile.R.id.sign_in_description));
        assertEquals(View.VISIBLE, login.findViewById(com.symerex.client.connect.mobile.R.id.need_help_btn).getVisibility());

        // A Facebook user that no account holds is refused, and the screen stays.
        System.setProperty("facebook.user", "Bo Chan");
        login.findViewById(com.symerex.client.connect.mobile.R.id.fb_sign_in_btn).performClick();
        AppHost.facebookLogin(login, started(FacebookActivity.class));
        // The alert is answered first; only then is the inline failure message checked and the
        // absence of any stored account.
        assertEquals(app.getString(R.string.secondary_auth_not_connected, app.getString(R.string.carrier_name)), answerAlert());
        assertEquals(app.getString(R.string.sign_in_form_failure_message),
                text(login, com.symerex.client.connect.mobile.R.id.login_error));
        assertNull(account());

        // Ann Lee signs in to the line's account; the menu shows her, with Switch user.
        System.setProperty("facebook.user", "Ann Lee");
        login.findViewById(com.symerex.client.connect.mobile.R.id.fb_sign_in_btn).performClick();
        AppHost.facebookLogin(login, started(FacebookActivity.class));
        // The login screen finishes on success, which is what the menu's change is waited on
        // after.
        assertTrue(waitFor(finishing(login)));
        assertTrue(waitFor(menuShows(main, app.getString(R.string.menu_signed_in))));
        assertEquals("Ann Lee", text(main, com.symerex.client.connect.mobile.R.id.secondary_auth_id));
        // The app records that this sign-in came through Facebook, not through the carrier.
        assertEquals(Login.AuthType.FACEBOOK, Login.getAuthType(app));
        assertEquals("5550100061", backend("GET", "/core/v5/session/{cpv}/current/profile.json", token(), null, null)
                .get("phone").getAsString());

        // Switch user, on the carrier's network: the carrier signs in, and Facebook is signed out.
        device("5550100062");
        // Clicked with a line now set; the next LoginActivity is built from the intent this click
        // starts.
        main.findViewById(com.symerex.client.connect.mobile.R.id.switch_user_button).performClick();
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        // With Facebook already signed in, the Facebook button offers another Facebook account
        // instead.
        assertEquals(app.getString(R.string.sign_in_with_another_fb_account),
                text(again, com.symerex.client.connect.mobile.R.id.fb_sign_in_btn));
        again.findViewById(com.symerex.client.connect.mobile.R.id.carrier_sign_in_btn).performClick();
        assertTrue(waitFor(finishing(again)));
        // The menu text changes from the signed-in form to the carrier form, which shows that the
        // carrier sign-in replaced the Facebook one.
        assertTrue(waitFor(menuShows(main, main.getString(R.string.menu_signed_in_with_carrier, main.getString(R.string.carrier_name)))));
        assertNull(AccessToken.getCurrentAccessToken());
        // The new line's phone confirms that the account was switched, not renewed for the
        // Facebook user's line.
        assertEquals("5550100062", backend("GET", "/core/v5/session/{cpv}/current/profile.json", token(), null, null)
                .get("phone").getAsString());
    }

    // Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
    // is not in the activity's layout.
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // True once finish has been called on the activity; the tests wait on it to know a login
    // screen has closed after success.
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
