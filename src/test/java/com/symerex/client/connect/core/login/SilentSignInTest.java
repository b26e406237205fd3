/*
 * Starts the app on a phone whose line the carrier recognises and expects it to sign in with no
 * input from the user, then signs out from the side menu. A favorite is put on the server before
 * the app starts, so seeing it in the app shows the account's preferences were loaded, and losing
 * it after sign-out shows they were dropped. Each state is checked in several places: the menu
 * row, the backend's session and device list, the preference model, the vending manager's
 * anonymous mode and Login's auth type.
 */
package com.symerex.client.connect.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.vending.VendingManager;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Silent sign-in at start-up on the carrier's network, then sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class SilentSignInTest extends SignInHost {

    @Test
    public void silentSignInAtStartUpThenSignOut() throws Exception {
        // The line's account already has a favorite on the server.
        String serverToken = lineToken("5550100001");
        // This runs before processStart, so the favorite that the app reports later can only have
        // come from the server.
        backend("POST", "/core/v5/prefs/{cpv}/default/" + profileId(serverToken) + "/favorite_lists/favorites.json",
                serverToken, null, "{\"favoritelist_items\":[{\"ref_id\":\"s-harbor\",\"ref_type\":\"series\"}]}");

        processStart();
        // The number is given here with country code and punctuation, while the profile check
        // below expects the bare digits of the same line.
        device("+1 555-010-0001");
        final Activity main = new AppHost(System.out).launch(MainActivity.class);
        assertTrue(waitFor(loggedIn(true)));
        assertTrue(waitFor(menuShows(main, main.getString(R.string.menu_signed_in_with_carrier, main.getString(R.string.carrier_name)))));

        String token = token();
        String profile = Authentication.getProfileId();
        // This reads through the app's own token, not the seeding one, so it checks the session
        // that the app actually holds.
        assertEquals("5550100001", backend("GET", "/core/v5/session/{cpv}/current/profile.json", token, null, null)
                .get("phone").getAsString());
        assertTrue(backend("GET", "/core/v5/accounts/{cpv}/" + profile + "/devices.json", token, null, null)
                .toString().contains("\"native_device_id\":\"android-id-1\""));
        assertTrue(AppManager.getModels().getPrefDataModel().isFavorite("s-harbor"));
        assertFalse(VendingManager.getInstance().isAnonymousMode());
        assertEquals(Login.AuthType.CARRIER, Login.getAuthType(main));

        // Log out by the side menu's Log Out row, scrolled to as the user does.
        AppSession.tapMenuRow(main, "Log Out");
        // The menu change is waited for because sign-out finishes asynchronously, and every check
        // below assumes it has finished.
        assertTrue(waitFor(menuShows(main, main.getString(R.string.menu_sign_in))));
        assertNull(account());
        assertFalse(AppManager.getModels().getPrefDataModel().isFavorite("s-harbor"));
        assertTrue(VendingManager.getInstance().isAnonymousMode());
        assertEquals(Login.AuthType.UNAUTHORIZED, Login.getAuthType(main));
    }
}
