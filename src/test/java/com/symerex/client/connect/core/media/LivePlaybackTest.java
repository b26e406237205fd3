/*
 * Runs one scenario through four ways of starting a live channel: refused by the region check,
 * played inline then full screen under a stream session, blocked by an unpaid offer, and refused
 * by the account's stream limit. The place is switched through PlayServicesLocation between cases.
 * The backend log, read through requested and count, shows which calls the app made and with what
 * status. Each case opens a fresh details screen through the same AppHost after leaving the
 * previous one.
 */
package com.symerex.client.connect.core.media;

import static com.symerex.client.connect.core.media.Viewer.count;
import static com.symerex.client.connect.core.media.Viewer.requested;
import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.mobile.R;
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

import java.util.concurrent.Callable;

/**
 * Watching a live channel from its details screen (D1, D6) on a phone that its carrier signs in:
 * the playback checks, the stream session and the live stream; the purchase prompt for a channel
 * of an unpaid offer, the stream limit of the account, and the region check (D12).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class})
public class LivePlaybackTest {

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }



    /**
     * Abroad, Watch meets the region check; at home the free channel starts inline under a stream
     * session as its details open, a tap takes it full screen, heartbeats keep the session and
     * backing out stops it. A channel of an unpaid offer brings the purchase prompt instead, and
     * with two other devices of the account playing, the stream limit refuses the channel.
     */
    @Test
    public void watchingLiveChannels() throws Exception {
        String line = "5550001001";
        AppHost host = new AppHost(System.out);
        // A place in Canada, outside the region, so Watch must raise the region alert.
        Viewer.phone(line, 43.65, -79.38, "CA", "Canada");
        Activity details = Viewer.open(host, PathHelper.getChannelDetails("ch-101"));
        waitFor("the program on now", Viewer.shows(details, R.id.details_program_title));
        Viewer.tap(details.findViewById(R.id.channel_watch_btn));
        waitFor("the region alert", Viewer.dialogShows("This content is not available in your location."));
        // No stream session is posted when the region check fails. phone() cleared the log, so the
        // count starts at zero for this test.
        assertEquals(0, count("stream_sessions"));
        Viewer.dialog().cancel();
        details.onBackPressed();
        details.onBackPressed();

        // Only the place changes; the line and its silent sign-in stay the same.
        PlayServicesLocation.place(41.88, -87.63, "US", "United States");
        details = Viewer.open(host, PathHelper.getChannelDetails("ch-101"));
        // Opening the details starts playback inline without a tap on Watch, so the session post
        // and the manifest fetch are waited for directly.
        waitFor("the stream session", requested("POST https://auth.service.example/core/v5/stream_sessions/.*/channel/play.json -> 200"));
        waitFor("the live stream", requested("GET http://live.service.example/mm/dash/live/nova1/sku-basic/.*manifest.mpd.* -> 200"));
        assertEquals(InlinePlaybackFragment.INLINE, Viewer.player(details).getCurrentMode());
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("full screen playback", Viewer.mode(details, InlinePlaybackFragment.FULL_SCREEN));
        waitFor("a heartbeat", requested("/channel/heartbeat.json.* -> 200"));
        // The first back drops from full screen to inline, and the second finishes the details
        // screen.
        details.onBackPressed();
        waitFor("inline playback", Viewer.mode(details, InlinePlaybackFragment.INLINE));
        details.onBackPressed();
        assertTrue(details.isFinishing());
        details = Viewer.open(host, PathHelper.getChannelDetails("ch-102"));
        // The stop for the ch-101 session is looked for only after the next screen opens, since it
        // may be sent as the first screen goes away.
        waitFor("the session's stop", requested("/channel/stop.json.* -> 200"));
        waitFor("the program on now", Viewer.shows(details, R.id.details_program_title));
        Viewer.tap(details.findViewById(R.id.channel_watch_btn));
        waitFor("the purchase prompt", Viewer.dialogShows("Subscribe for $9.99/mo"));
        // Still exactly one play request, the one for ch-101, so the unpaid ch-102 showed its
        // prompt without posting a session.
        assertEquals(1, count("/channel/play.json"));
        Viewer.dialog().cancel();

        String token = Viewer.lineToken(line);
        String profile = Viewer.profileId(line);
        // Two sessions posted for another channel, as other devices of the account, reach the
        // account's limit. The phone's next play is then answered with 412.
        for (String device : new String[] {"tv-1", "tablet-1"}) {
            Viewer.request("POST", "/core/v5/stream_sessions/{cpv}/" + profile + "/channel/play.json", token,
                    "{\"native_device_id\":\"" + device + "\",\"ref_id\":\"ch-201\"}");
        }
        details = Viewer.open(host, PathHelper.getChannelDetails("ch-101"));
        // The inline auto-start is refused first; Watch then brings up the alert.
        waitFor("the refused inline stream", requested("/channel/play.json -> 412"));
        Viewer.tap(details.findViewById(R.id.channel_watch_btn));
        waitFor("the stream limit alert", Viewer.dialogShows("You are watching on too many devices. Stop one to watch here."));
        // There is still one request to the nova1 live path, from the earlier play, so the refused
        // play fetched no stream.
        assertEquals(1, count("live/nova1/"));
    }
}
