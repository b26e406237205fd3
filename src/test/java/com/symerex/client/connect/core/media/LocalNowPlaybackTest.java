/*
 * Follows the LocalNow screen through three starts. Abroad, it shows the region alert and plays
 * the national stream. In Chicago, it looks up the local experience, including a lookup
 * interrupted by Home. For the WeatherScan channel, it plays that experience without any lookup.
 * StubServer.hold and release keep the appExtLocate answer back, which makes the window in which
 * the screen is left. Session state posts ending in true act as heartbeats, and those ending in
 * false end a session.
 */
package com.symerex.client.connect.core.media;

import static com.symerex.client.connect.core.media.Viewer.count;
import static com.symerex.client.connect.core.media.Viewer.requested;
import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.localnow.LocalNowPlaybackActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.PlayServicesLocation;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Watching the LocalNow and WeatherScan channels (D8): Watch on their details opens the LocalNow
 * screen, which plays the experience that the LocalNow server gives for the device's place under
 * a session with heartbeats, the national one when the location check refuses the place, and
 * WeatherScan's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class})
public class LocalNowPlaybackTest {

    // The prefix of logged GETs to the LocalNow host; the expected paths are appended to it.
    private static final String LOCALNOW = "GET https://localnow.service.example/";

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    /**
     * Abroad the location check refuses the place and the national LocalNow experience plays; in
     * Chicago the local one plays (looked up again when the screen was left while looking it up)
     * and its session gets heartbeats until the screen is left; the WeatherScan channel plays the
     * national WeatherScan experience without a location check.
     */
    @Test
    public void watchingLocalNow() throws Exception {
        AppHost host = new AppHost(System.out);
        Viewer.phone("5550003001", 43.65, -79.38, "CA", "Canada");
        Activity details = Viewer.open(host, "symerex://connect/details/channel/ch-901");
        Viewer.tap(details.findViewById(R.id.channel_watch_btn));
        // Watch starts a separate screen. follow makes it the current one, so later idles create
        // its surfaces.
        Activity localNow = Viewer.follow();
        assertTrue(localNow instanceof LocalNowPlaybackActivity);
        waitFor("the region alert", Viewer.dialogShows("This content is not available in your location."));
        Viewer.dialog().cancel();
        waitFor("the national stream", requested(LOCALNOW + "hls/OTT/Default/720/playlist.m3u8 -> 200"));
        // No locate request at all abroad: the place was refused before any lookup.
        assertEquals(0, count("appExtLocate"));
        localNow.onBackPressed();
        // The session is ended with a false state. The id android-5550003001 is the ANDROID_ID
        // that phone() derived from the line.
        waitFor("the session's end", requested("POST https://localnow.service.example/api/v1/appExtSessionState/connect-android/android-5550003001/false.* -> 200"));

        PlayServicesLocation.place(41.88, -87.63, "US", "United States");
        // Left (Home) while its local experience is looked up, LocalNow looks it up again on coming back.
        Viewer.server().hold("appExtLocate");
        try {
            Viewer.tap(details.findViewById(R.id.channel_watch_btn));
            localNow = Viewer.follow();
            waitFor("the local experience's lookup", Viewer.server().asked());
            Viewer.home();
        } finally {
            Viewer.server().release();
        }
        // This runs after release, so the lookup made on coming back gets its answer.
        Viewer.bringBack();
        waitFor("the local experience", requested(LOCALNOW + "api/v1/appExtLocate/connect-android\\?.*latitude=41.88.* -> 200"));
        waitFor("the local stream", requested(LOCALNOW + "hls/OTT/Chicago/720/playlist.m3u8 -> 200"));
        // At least two true posts, counted over the whole log since phone().
        waitFor("two heartbeats", requested("appExtSessionState/connect-android/android-5550003001/true.* -> 200", 2));
        localNow.onBackPressed();
        // Two false posts: one from leaving the national stream and one from leaving this one.
        waitFor("the session's end", requested("appExtSessionState/connect-android/android-5550003001/false.* -> 200", 2));

        details = Viewer.open(host, "symerex://connect/details/channel/ch-902");
        Viewer.tap(details.findViewById(R.id.channel_watch_btn));
        Viewer.follow();
        waitFor("the WeatherScan stream", requested(LOCALNOW + "hls/WxScan/Default/720/playlist.m3u8 -> 200"));
        // Two locate requests in total: the held one and the one after coming back. WeatherScan
        // added none.
        assertEquals(2, count("appExtLocate"));
    }
}
