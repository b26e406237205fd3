/*
 * Follows one install's push token through sign-in, sign-out and a token refresh while signed out.
 * It checks both the backend's notification settings for the profile and the app's GcmManager
 * state. events() reads the backend through the inherited backend() call and reduces the setting
 * for one push id to a short string such as "GCM <sender> [\"subscription\"]". shows() wraps that
 * comparison for the inherited waitFor(). A setting from an earlier install is seeded first, so
 * the checks must pick the entry by push id rather than take the first one.
 */
package com.symerex.client.connect.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.login.SignInHost;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.mobile.MainActivity;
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
 * The push token and the backend's notification settings (H3): registered by the post-login
 * check, withdrawn at sign-out, and kept when the backend refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class PushRegistrationTest extends SignInHost {

    /** The events of the profile's notification setting for the push token. */
    private static String events(String settings, String token, String pushToken) {
        // Reads the profile's current settings on every call, so polling sees backend changes.
        for (JsonElement e : backend("GET", settings, token, null, null).getAsJsonArray("notification_settings")) {
            JsonObject setting = e.getAsJsonObject();
            // Matching by push_id skips the earlier install's entry; the method returns null while
            // this token has no entry.
            if (pushToken.equals(setting.get("push_id").getAsString())) {
                // enabled_events is appended as JSON text, such as ["subscription"], or [] once
                // the events are withdrawn.
                return setting.get("push_type").getAsString() + " " + setting.get("bundle_id").getAsString() + " "
                        + setting.get("enabled_events");
            }
        }
        return null;
    }

    private static Callable<Boolean> shows(final String expected, final String settings, final String token,
            final String pushToken) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(events(settings, token, pushToken));
            }
        };
    }

    @Test
    public void tokenRegisteredAfterSignInWithdrawnAtSignOutAndKeptWhenRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sender id from the app's resources is also the expected bundle_id.
        String sender = app.getString(R.string.gcm_sender_id);
        // The profile was registered for push by an earlier install.
        String line = "5550100005";
        String lineToken = lineToken(line);
        String settings = "/core/v5/prefs/{cpv}/default/" + profileId(lineToken) + "/notification_settings.json";
        // Seeds an entry under another push id, which the checks below must ignore.
        backend("POST", settings, lineToken, null, "{\"notification_settings\":[{\"push_id\":\"earlier-install\","
                + "\"push_type\":\"GCM\",\"bundle_id\":\"" + sender + "\",\"enabled_events\":[\"SUBSCRIPTION\"]}]}");

        // Started on the carrier's network: signed in, the post-login check registers this
        // install's token (the one Play services gives it).
        processStart();
        device(line);
        Activity main = new AppHost(System.out).launch(MainActivity.class);
        // The same token Play services gives the app, fetched here to know which entry to look
        // for.
        String pushToken = InstanceID.getInstance(app).getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        // Registration stored the token with the subscription event in lower case, unlike the
        // upper-case event in the seeded entry.
        assertTrue(waitFor(shows("GCM " + sender + " [\"subscription\"]", settings, lineToken, pushToken)));
        final GcmManager gcm = GcmManager.getInstance();
        // The local completion flag is awaited on its own after the backend shows the entry.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gcm.isRegistrationCompleted();
            }
        }));
        assertEquals(pushToken, gcm.getRegistrationId());
        assertTrue(SharedPrefsManager.getInstance().allowPushNotification());

        // Signed out: the token's events are withdrawn and the push state is cleared.
        AppSession.tapMenuRow(main, "Log Out");
        // The entry stays, with an empty event list, so withdrawal clears the events rather than
        // deleting the setting.
        assertTrue(waitFor(shows("GCM " + sender + " []", settings, lineToken, pushToken)));
        assertTrue(waitFor(loggedOut()));
        // Sign-out also empties the stored registration id and turns push off in the app.
        assertEquals("", gcm.getRegistrationId());
        assertFalse(SharedPrefsManager.getInstance().allowPushNotification());

        // Play services renews the token while no one is signed in: the backend refuses it (no
        // session), and the app keeps it, its registration not complete.
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Service> listener = (Class<? extends Service>) Class.forName(
                app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        // create() followed by startCommand with flags 0 and start id 1 runs the listener as a
        // started service.
        Robolectric.buildService(listener, refresh).create().startCommand(0, 1);
        // A final copy for the anonymous class below.
        final String kept = pushToken;
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kept.equals(gcm.getRegistrationId());
            }
        }));
        // The backend refused the token, so it is kept but its registration stays incomplete.
        assertFalse(gcm.isRegistrationCompleted());
        // The refusal left the backend entry as sign-out had left it.
        assertEquals("GCM " + sender + " []", events(settings, lineToken, pushToken));
    }

    // True once the app no longer counts a user as logged in.
    private static Callable<Boolean> loggedOut() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Login.isUserLoggedIn(RuntimeEnvironment.getApplication());
            }
        };
    }
}
