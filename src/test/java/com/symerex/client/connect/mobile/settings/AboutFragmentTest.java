/*
 * Drives the settings screen for a device that signs in silently at start-up. It turns the push
 * switch on and then off, and checks three things each time: the screen (the switch and the shown
 * registration id), the local preference, and the notification settings that the stub backend
 * stores. One stub server is shared by the whole class, and every screen is closed after each
 * test. The backend's state is read straight through the server's request handler, using the
 * signed-in profile's id and bearer token. The test then follows the Terms tab's opt-out link into
 * the web view and checks the opt-out state it records.
 */
package com.symerex.client.connect.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.symerex.client.connect.Screens;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.media.playback.NielsenEvents;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.webview.WebViewActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;
import com.symerex.stub.server.Backend;
import com.symerex.stub.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Settings of a signed-in user: the About tab's push switch registers the device's token with the
 * backend's notification settings and unregisters it (G2); the Terms tab's Nielsen link opens the
 * opt-out page (G3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class AboutFragmentTest {

    // Kept so that notificationSettings can send requests straight to the stub backend; it is set
    // in backend() before any test runs.
    private static StubServer sServer;

    @BeforeClass
    public static void backend() throws Exception {
        sServer = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @After
    public void close() {
        // Closing every screen means each test starts with no activity left open by the one
        // before.
        Screens.closeAll();
    }

    private static Intent link(String path) {
        // Builds a link in the app's own scheme; for example, link("/settings/about") opens the
        // settings host on its About tab.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("symerex://connect" + path));
    }

    @Test
    public void pushSwitchRegistersAndUnregistersWithTheBackend() throws Exception {
        Screens.grantPermissions();
        // A device on the carrier's network: start-up signs it in silently.
        Context app = RuntimeEnvironment.getApplication();
        // The line number is set before the activity starts, so start-up already sees it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+1 555-010-0007");
        final SettingsActivity settings = Screens.<SettingsActivity>start(link("/settings/about")).get();
        Screens.waitForStartUp();
        // Signing in refreshes the screen, which makes the tab anew: its views are looked up each time.
        Screens.idle(500);
        // The switch starts off, since no push registration exists yet for this device.
        assertFalse(pushSwitch(settings).isChecked());

        pushSwitch(settings).performClick();
        // Registration completes asynchronously. The shown id turning non-empty is the signal that
        // a token came back, and that same token is then expected in the backend's settings.
        Screens.waitFor("registration id shown", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return registrationId(settings).length() > 0;
            }
        });
        String token = registrationId(settings);
        assertTrue(pushSwitch(settings).isChecked());
        assertTrue(SharedPrefsManager.getInstance().allowPushNotification());
        // The pattern needs the push_id to hold this token and, within the same JSON object (no
        // closing brace in between), an enabled_events list holding only "subscription". The
        // message argument prints the whole JSON on failure.
        assertTrue(notificationSettings(), notificationSettings().matches(
                ".*\"push_id\":\"" + token + "\"[^}]*\"enabled_events\":\\[\"subscription\"\\].*"));

        pushSwitch(settings).performClick();
        // Waits until both the id is cleared and the switch is unchecked, so the checks that
        // follow do not run ahead of the unregistering.
        Screens.waitFor("registration id cleared", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return registrationId(settings).length() == 0 && !pushSwitch(settings).isChecked();
            }
        });
        assertFalse(SharedPrefsManager.getInstance().allowPushNotification());
        // After unregistering, the backend keeps the same push_id with an empty enabled_events
        // list: the token stays stored and only its events go.
        assertTrue(notificationSettings(), notificationSettings().matches(
                ".*\"push_id\":\"" + token + "\"[^}]*\"enabled_events\":\\[\\].*"));

        // G3: the Terms tab's Nielsen link opens the measurement SDK's opt-out page (its SDK starts
        // with the media engine after sign-in); the page's "Opt out" link opts out and closes it.
        ((ViewPager) settings.findViewById(R.id.settings_pager)).setCurrentItem(1);
        // Page 1 of the settings pager is the Terms tab; idling lets it lay out before its link
        // view is looked up.
        Screens.idle(100);
        settings.findViewById(R.id.about_nielsen_title).performClick();
        // The click only requests the activity. The shadow records the intent, and the test then
        // starts the web view from it.
        Intent optOut = shadowOf(settings).getNextStartedActivity();
        assertNotNull(optOut);
        WebViewActivity page = Screens.<WebViewActivity>start(optOut).get();
        WebView view = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://nielsen.service.example/optout?state=measured", shadowOf(view).getLastLoadedUrl());
        // A true return means the client intercepted the SDK-scheme link instead of loading it;
        // that link is the page's opt-out action.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nielsenappsdk://1"));
        Screens.idle(100);
        assertTrue(page.isFinishing());
        // The opt-out URL's state parameter has moved from measured to opted_out, which shows that
        // the opt-out was recorded.
        assertEquals("https://nielsen.service.example/optout?state=opted_out",
                NielsenEvents.getInstance(page).getOptOutURL());
    }

    private static Switch pushSwitch(SettingsActivity settings) {
        return (Switch) settings.findViewById(R.id.push_notification_switch);
    }

    // Empty text means no id is shown; both waits above compare its length with 0.
    private static String registrationId(SettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.gcm_registration_id_value)).getText().toString();
    }

    /** The profile's notification settings as the backend keeps them. */
    private static String notificationSettings() {
        Context app = RuntimeEnvironment.getApplication();
        Backend.Request r = new Backend.Request();
        r.method = "GET";
        // The path is built from the signed-in profile's id, so this helper only works after
        // sign-in has finished.
        r.path = "/core/v5/prefs/samplecarrier/connect/7.0/default/" + Authentication.getProfileId()
                + "/notification_settings.json";
        // The bearer token of the same session authorizes the read.
        r.headers.put("authorization", new Authentication(app).getAuthTokenBearer());
        // The response body is decoded as UTF-8 and returned as raw JSON for the pattern checks.
        return new String(sServer.getBackend().handle(r).body, StandardCharsets.UTF_8);
    }
}
