/*
 * Checks the player's external-display protection on a live channel. The channel's details open,
 * playback starts, and broadcasts are then injected into the Robolectric application as the system
 * or the device makers would send them. Readiness is judged from the application's recorded
 * broadcasts rather than from the player. The order matters: the no-display broadcasts must leave
 * both the dialog and the stop request untouched before the single plugged-in answer is sent.
 */
package com.symerex.client.connect.core.media.playback;

import static com.symerex.client.connect.core.media.Viewer.requested;
import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.Viewer;
import com.symerex.client.connect.core.util.HDMIListener;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.PlayServicesLocation;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * External-display protection (H8): a live channel plays on while the device makers' display
 * broadcasts tell of no display, and stops with an alert when a display is plugged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class})
public class PlaybackHDMIListenerTest {

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void cablePluggedInDuringLivePlaybackStopsItWithAnAlert() throws Exception {
        Viewer.phone("5550001008");
        Viewer.open(new AppHost(System.out), PathHelper.getChannelDetails("ch-101"));
        waitFor("the live stream", requested("GET http://live.service.example/mm/dash/live/nova1/.*manifest.mpd.* -> 200"));
        // Once playing, the player listens for displays (and asks the LG bridge for the cable's state).
        waitFor("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getBroadcastIntents holds every intent the application has sent in this test, so
                // the scan finds the request whenever it went out, not only since the last poll.
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("com.lge.bridge.HDMI_STATUS_REQUEST".equals(sent.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        });

        // The device makers' broadcasts that tell of no display (a cable out, a wireless display
        // off, a Sony HDMI event without its state) leave it playing; the LG bridge's answer that a
        // cable is in stops it.
        send(new Intent("android.intent.action.HDMI_PLUG").putExtra("state", 0));
        send(new Intent(HDMIListener.SONY_HDMI_EVENT).putExtra("plugged", false));
        send(new Intent("com.samsung.wfd.STATE_CHANGED").putExtra("wfd_state", 1));
        send(new Intent(HDMIListener.SONY_SCREEN_MIRRORING_STATE_CHANGED_ACTION)
                .putExtra(HDMIListener.SONY_SCREEN_MIRRORING_STATE_CHANGED_EXTRA, 0));
        // Gives the four broadcasts time to take effect; a wrongly stopped session would show here
        // as a dialog or a stop request.
        Viewer.idle(500);
        assertNull(Viewer.dialog());
        // Counts the stop requests made so far; zero means the session is still open.
        assertEquals(0, Viewer.count("/channel/stop.json"));
        // A status of 1 is the cable-in answer that must end playback.
        send(new Intent("com.lge.bridge.HDMI_STATUS").putExtra("status", 1));
        waitFor("the external display alert", Viewer.dialogShows("This content cannot be shown on an external display."));
        waitFor("the session's stop", requested("/channel/stop.json.* -> 200"));
    }

    // Sends the broadcast and lets the app run 50 before returning, so each one is handled before
    // the next is sent.
    private static void send(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Viewer.idle(50);
    }
}
