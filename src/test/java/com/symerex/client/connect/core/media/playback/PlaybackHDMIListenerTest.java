package com.symerex.client.connect.core.media.playback;

import static com.symerex.client.connect.core.media.Viewer.requested;
import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * External-display protection (H8): a live channel stops with an alert when a display is plugged
 * in, and the display broadcasts of the device makers are read into one connected state.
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
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("com.lge.bridge.HDMI_STATUS_REQUEST".equals(sent.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        });

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lge.bridge.HDMI_STATUS").putExtra("status", 1));
        waitFor("the external display alert", Viewer.dialogShows("This content cannot be shown on an external display."));
        waitFor("the session's stop", requested("/channel/stop.json.* -> 200"));
    }

    @Test
    public void wiredAndWirelessDisplaysAreKeptApart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Boolean> states = new ArrayList<Boolean>();
        PlaybackHDMIListener listener = new PlaybackHDMIListener(app);
        listener.register(app);
        listener.initHDMICallBack(new HDMIListener.OnHdmiCablePlugStatusChanged() {
            @Override
            public void onHDMIConnected(boolean connected) {
                states.add(connected);
            }
        });
        // Registering asks the LG bridge for the cable's state.
        assertEquals("com.lge.bridge.HDMI_STATUS_REQUEST",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        send(new Intent("android.intent.action.HDMI_PLUG").putExtra("state", 1));
        // A wireless display going off or on leaves the cable's state, and the other way round.
        send(new Intent("com.samsung.wfd.STATE_CHANGED").putExtra("wfd_state", 1));
        send(new Intent(HDMIListener.SONY_SCREEN_MIRRORING_STATE_CHANGED_ACTION)
                .putExtra(HDMIListener.SONY_SCREEN_MIRRORING_STATE_CHANGED_EXTRA, 5));
        send(new Intent("android.intent.action.HDMI_PLUG").putExtra("state", 0));
        send(new Intent(HDMIListener.SONY_SCREEN_MIRRORING_STATE_CHANGED_ACTION)
                .putExtra(HDMIListener.SONY_SCREEN_MIRRORING_STATE_CHANGED_EXTRA, 0));
        send(new Intent("com.sonyericsson.intent.action.HDMI_EVENT")
                .putExtra("com.sonyericsson.intent.extra.HDMI_STATE", "HDMI_IN_USE_STATE"));
        assertEquals("[true, true, true, true, false, true]", states.toString());
        assertTrue(listener.isHdmiConnected());

        listener.unregister();
        send(new Intent("com.lge.bridge.HDMI_STATUS").putExtra("status", 0));
        assertEquals(6, states.size());
    }

    private static void send(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Viewer.idle(50);
    }
}
