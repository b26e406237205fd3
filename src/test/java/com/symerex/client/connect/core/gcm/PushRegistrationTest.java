package com.symerex.client.connect.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.login.SignInHost;
import com.symerex.client.connect.core.new_sequencer.RXSequencerTasks;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.core.util.rx.EmptySubscriber;
import com.symerex.stub.host.ShadowAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The push token and the backend's notification settings: registered by the post-login check,
 * withdrawn at sign-out, and kept for a retry when the backend refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountService.class)
public class PushRegistrationTest extends SignInHost {

    private static Callable<Boolean> has(final List<?> results, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() >= count;
            }
        };
    }

    /** The events of the profile's notification setting for the push token. */
    private static String events(String settings, String pushToken) {
        for (JsonElement e : backend("GET", settings, token(), null, null).getAsJsonArray("notification_settings")) {
            JsonObject setting = e.getAsJsonObject();
            if (pushToken.equals(setting.get("push_id").getAsString())) {
                return setting.get("push_type").getAsString() + " " + setting.get("bundle_id").getAsString() + " "
                        + setting.get("enabled_events");
            }
        }
        return null;
    }

    @Test
    public void tokenRegisteredAfterSignInWithdrawnAtSignOutAndRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sender = app.getString(R.string.gcm_sender_id);
        // The profile was registered for push by an earlier install.
        String line = "5550100005";
        String settings = "/core/v5/prefs/{cpv}/default/" + profileId(lineToken(line)) + "/notification_settings.json";
        backend("POST", settings, lineToken(line), null, "{\"notification_settings\":[{\"push_id\":\"earlier-install\","
                + "\"push_type\":\"GCM\",\"bundle_id\":\"" + sender + "\",\"enabled_events\":[\"SUBSCRIPTION\"]}]}");

        // Signed in on this install: the post-login check registers this install's token.
        device(line);
        Authentication auth = new Authentication(app);
        auth.fetchAcquisitionTypeAuthToken();
        auth.fetchAndStoreProfile();
        final List<Object> checked = new ArrayList<>();
        Observable.create(new RXSequencerTasks.CheckGCMRegistrationSequencerTask(null)).subscribe(new EmptySubscriber<Object>() {
            @Override
            public void onCompleted() {
                checked.add(true);
            }
        });
        assertTrue(waitFor(has(checked, 1)));
        String pushToken = InstanceID.getInstance(app).getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        GcmManager gcm = GcmManager.getInstance();
        assertEquals(pushToken, gcm.getRegistrationId());
        assertTrue(gcm.isRegistrationCompleted());
        assertTrue(SharedPrefsManager.getInstance().allowPushNotification());
        assertEquals("GCM " + sender + " [\"subscription\"]", events(settings, pushToken));
        assertEquals(GcmManager.REGISTERED, gcm.isUserRegisteredWithServer(app).toBlocking().value());

        // Signed out: the token's events are withdrawn and the push state is cleared.
        final List<Boolean> results = new ArrayList<>();
        EmptySubscriber<Boolean> callback = new EmptySubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                results.add(result);
            }
        };
        gcm.onUserLoggedOut(callback);
        assertTrue(waitFor(has(results, 1)));
        assertTrue(results.get(0));
        assertEquals("GCM " + sender + " []", events(settings, pushToken));
        assertEquals("", gcm.getRegistrationId());
        assertFalse(SharedPrefsManager.getInstance().allowPushNotification());

        // Turned on while the backend refuses the session: the token is kept and sent again later.
        AccountManager accounts = AccountManager.get(app);
        String session = token();
        accounts.setAuthToken(account(), app.getString(R.string.AUTH_TOKEN_TYPE), "revoked");
        gcm.register(callback);
        assertTrue(waitFor(has(results, 2)));
        assertFalse(results.get(1));
        assertEquals(pushToken, gcm.getRegistrationId());
        assertFalse(gcm.isRegistrationCompleted());
        accounts.setAuthToken(account(), app.getString(R.string.AUTH_TOKEN_TYPE), session);
        gcm.registerSilently();
        final GcmManager manager = gcm;
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isRegistrationCompleted();
            }
        }));
        assertEquals("GCM " + sender + " [\"subscription\"]", events(settings, pushToken));
    }
}
