/*
 * Drives the media engine end to end under Robolectric against a loopback HTTP server that setUp
 * fills with fixed HLS and DASH manifests. The play helper builds the app's DRM and player
 * options, creates the player through MediaEngine.createPlayer, starts it into a VideoView and
 * fires the fake surface's creation callbacks by hand. The tests then poll by idling the main
 * looper and sleeping 10 ms per round, for at most 2000 rounds: for an event recorded by
 * RecordingObserver, for a condition on the player, or, in waitForRelease, until no receiver for
 * connectivity changes is left.
 */
package com.symerex.client.mediaengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ui.SubtitleView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.symerex.client.mediaengine.player.exo.ExoPlayerInterface;
import com.symerex.client.mediaengine.player.exo.ExoPlayerObserver;
import com.symerex.client.mediaengine.player.exo.ExoPlayerOptions;
import com.symerex.client.mediaengine.player.exo2.EXOPlayer2Exception;
import com.symerex.client.mediaengine.player.hls.HLSPlayerException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The media engine as the app's playback instance drives it: MediaEngine.createPlayer with the
 * app's options and observer, then play into a VideoView whose surface Android creates, for an
 * HLS and a DASH stream from a local server. The observer hears that the stream plays, with the
 * track that the engine picked from the manifest; the position moves with the clock; after stop
 * the player is closed and released, its subtitle view gone. A seek while paused keeps the player
 * paused at the new position. A player without an observer is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaEnginePlaybackTest {

    /**
     * Two variants: 1,500,000 bps at 1280x720 and 600,000 bps at 640x360. The HLS tests expect the
     * 360p one, reported as 600000 / 1024 = 585 in integer division.
     */
    private static final String HLS_MASTER = "#EXTM3U\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\"\n"
            + "hi/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=600000,RESOLUTION=640x360,CODECS=\"avc1.42c01e,mp4a.40.2\"\n"
            + "lo/index.m3u8\n";
    /**
     * Both variants share this media playlist: 6.0 + 6.0 + 4.0 seconds, so the expected duration
     * is 16000 ms, and ENDLIST makes it a finished stream.
     */
    private static final String HLS_MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n"
            + "#EXTINF:6.0,\nseg0.ts\n#EXTINF:6.0,\nseg1.ts\n#EXTINF:4.0,\nseg2.ts\n#EXT-X-ENDLIST\n";
    /**
     * The PT30S presentation duration gives the 30000 ms that the DASH test expects, and "v288"
     * (400000 bps) is the representation it expects to be picked.
     */
    private static final String DASH_MPD = "<?xml version=\"1.0\"?>\n"
            + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT30S\">"
            + "<Period><AdaptationSet mimeType=\"video/mp4\" codecs=\"avc1.4d401f\">"
            + "<Representation id=\"v720\" bandwidth=\"2000000\" width=\"1280\" height=\"720\"/>"
            + "<Representation id=\"v288\" bandwidth=\"400000\" width=\"512\" height=\"288\"/>"
            + "</AdaptationSet><AdaptationSet mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"en\">"
            + "<Representation id=\"a1\" bandwidth=\"128000\" audioSamplingRate=\"48000\"/>"
            + "</AdaptationSet></Period></MPD>";

    private HttpServer mServer;
    private String mBaseUrl;
    private Activity mActivity;
    private VideoView mVideoView;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 asks for the system
        // default. The real port is read back into mBaseUrl after start.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each path returns the same fixed body on every request.
        serve("/hls/master.m3u8", HLS_MASTER, "application/vnd.apple.mpegurl");
        serve("/hls/hi/index.m3u8", HLS_MEDIA, "application/vnd.apple.mpegurl");
        serve("/hls/lo/index.m3u8", HLS_MEDIA, "application/vnd.apple.mpegurl");
        serve("/dash/manifest.mpd", DASH_MPD, "application/dash+xml");
        mServer.start();
        mBaseUrl = "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();

        // setup() takes the activity through create, start and resume, so the VideoView set below
        // sits in a live window.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mVideoView = new VideoView(mActivity);
        mActivity.setContentView(mVideoView);
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, so the next test's setUp binds a fresh port.
        mServer.stop(0);
    }

    @Test
    public void hlsStreamPlaysItsVariantKeepsPositionAndClosesOnStop() throws Exception {
        RecordingObserver observer = new RecordingObserver();
        ExoPlayerInterface player = play(mBaseUrl + "/hls/master.m3u8", PlayerType.HLS_EXO, observer);

        waitFor(observer, "onPlaying");
        // record appends the player and the event together, so the index of onPlaying in mEvents
        // finds its player in mPlayers.
        assertSame(player, observer.mPlayers.get(observer.mEvents.indexOf("onPlaying")));
        assertEquals(PlayerState.PLAY, player.queryState());
        // No bandwidth is known yet, so the adaptive selection starts on the variant under 800 kbps.
        JSONObject stats = new JSONObject(observer.mStats);
        assertEquals(360, stats.getInt("VideoHeight"));
        // With no bandwidth estimate the lower 600000 bps variant is chosen. Its stats bitrate is
        // in units of 1024 bps.
        assertEquals(600000 / 1024, stats.getInt("VideoBitrate"));
        assertEquals(16000, player.getDuration());

        long position = player.getPosition();
        // idleFor moves Robolectric's clock ahead 3 s, and the position is expected to move by
        // exactly 3000 ms with it.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(position + 3000, player.getPosition());

        player.stop();
        assertEquals(PlayerState.CLOSED, player.queryState());
        waitForRelease();
        // Once the player is released, advancing the clock another 2 s must leave the position
        // unchanged.
        long stoppedAt = player.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(stoppedAt, player.getPosition());
        // The player's subtitle view leaves the video view with it.
        for (int i = 0; i < mVideoView.getChildCount(); i++) {
            assertFalse(mVideoView.getChildAt(i) instanceof SubtitleView);
        }
        // Only onPlaying entries are compared, so this checks that playing was reported once in
        // the whole run, whatever other events were recorded.
        assertEquals(Collections.singletonList("onPlaying"), onlyPlayEvents(observer));
    }

    @Test
    public void dashStreamPlaysItsTracksToTheEndAndClosesOnStop() throws Exception {
        RecordingObserver observer = new RecordingObserver();
        ExoPlayerInterface player = play(mBaseUrl + "/dash/manifest.mpd", PlayerType.DASH_EXO, observer);

        waitFor(observer, "onPlaying");
        assertEquals(PlayerState.PLAY, player.queryState());
        JSONObject stats = new JSONObject(observer.mStats);
        assertEquals("v288", stats.getString("VideoVariant"));
        assertEquals(288, stats.getInt("VideoHeight"));
        assertEquals(30000, player.getDuration());

        // 31 s is the 30 s presentation plus one second, enough for end of media to be reported
        // and for the position to stop at the duration.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertTrue(observer.mEvents.contains("endOfMediaEvent"));
        assertEquals(30000, player.getPosition());

        player.stop();
        assertEquals(PlayerState.CLOSED, player.queryState());
        waitForRelease();
    }

    @Test
    public void seekWhilePausedKeepsThePlayerPaused() throws Exception {
        RecordingObserver observer = new RecordingObserver();
        final ExoPlayerInterface player = play(mBaseUrl + "/hls/master.m3u8", PlayerType.HLS_EXO, observer);
        waitFor(observer, "onPlaying");

        // Pausing before the seek is what makes the test meaningful: the state must still be
        // PAUSED right after seek returns.
        player.pause();
        player.seek(10000);
        assertEquals(PlayerState.PAUSED, player.queryState());
        // The seek lands asynchronously, so the position is polled until it reads exactly 10000
        // ms. Then 2 s of clock must not move it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return player.getPosition() == 10000;
            }
        }, "the seek");
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(10000, player.getPosition());

        player.stop();
        waitForRelease();
    }

    @Test
    public void playerWithoutObserverIsRefused() {
        try {
            // A null observer must fail at creation. The exception type shows which implementation
            // the player type selected: HLSPlayerException for HLS_EXO, EXOPlayer2Exception for
            // DASH_EXO.
            MediaEngine.createPlayer(mActivity, PlayerType.HLS_EXO, null, new ExoPlayerOptions());
            fail("HLS player created without an observer");
        } catch (MediaException e) {
            assertTrue(e instanceof HLSPlayerException);
            assertEquals(MediaException.invalidArguments, e.getErrorNo());
        }
        try {
            MediaEngine.createPlayer(mActivity, PlayerType.DASH_EXO, null, new ExoPlayerOptions());
            fail("DASH player created without an observer");
        } catch (MediaException e) {
            assertTrue(e instanceof EXOPlayer2Exception);
            assertEquals(MediaException.invalidArguments, e.getErrorNo());
        }
    }

    /** Creates and starts the player with the options that the app's playback instance gives. */
    private ExoPlayerInterface play(String url, PlayerType type, RecordingObserver observer) throws Exception {
        // The DRM options are built from fixed strings, a KeyFolder directory under the app's
        // files (Context.getDir creates it if needed) and an https URL on the local server's host.
        DRMOptions drmOptions = new WidevineDRMOptions(mActivity.getApplicationContext(), "profile-1",
                "token", "com.symerex.client.connect.core",
                mActivity.getDir("KeyFolder", 0).getAbsolutePath(), null, null, null, null, "7.0", "7.0",
                "android_phone", "https://" + mServer.getAddress().getHostString());
        ExoPlayerOptions options = new ExoPlayerOptions(drmOptions);
        options.setDisableSecureVideoDecoder(true);

        ExoPlayerInterface player = (ExoPlayerInterface) MediaEngine.createPlayer(mActivity, type, observer, options);
        // The surface does not exist yet when play is called, so playback can only proceed after
        // the callbacks below report it created.
        player.play(url, mVideoView, 0, 0);
        player.setAudioVolume(1.0f);
        // Android creates the view's surface once the view is laid out in the window.
        SurfaceHolder holder = mVideoView.getSurfaceView().getHolder();
        // The callbacks are copied first, so a callback that adds or removes holder callbacks
        // during surfaceCreated cannot break the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                shadowOf(mVideoView.getSurfaceView()).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return player;
    }

    private static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        // The condition is checked before any idling, so a condition that is already true returns
        // at once. At 2000 rounds the test fails, after about 20 s of sleep plus the looper work.
        for (int i = 0; !condition.call(); i++) {
            if (i == 2000) {
                fail("no " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Same polling as the condition overload, but on failure the message lists every event
     * recorded so far, to show where playback stopped.
     */
    private static void waitFor(RecordingObserver observer, String event) throws InterruptedException {
        for (int i = 0; !observer.mEvents.contains(event); i++) {
            if (i == 2000) {
                fail("no " + event + " after " + observer.mEvents);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the engine's thread has closed the player: it then no longer listens to network
     * changes.
     */
    private static void waitForRelease() throws InterruptedException {
        Intent networkChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A receiver for CONNECTIVITY_ACTION is still registered while the player is open. The
        // loop ends once it is removed, and fails after 2000 rounds.
        for (int i = 0; shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(networkChange); i++) {
            if (i == 2000) {
                fail("the player was not closed");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<String> onlyPlayEvents(RecordingObserver observer) {
        // The copy keeps retainAll from changing the observer's own list.
        List<String> events = new ArrayList<String>(observer.mEvents);
        events.retainAll(Collections.singleton("onPlaying"));
        return events;
    }

    private void serve(String path, final String body, final String contentType) {
        mServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The byte length, not the string length, is the Content-Length. Content-Type has
                // to be set before sendResponseHeaders, which commits the headers.
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", contentType);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
    }

    /** The app's observer side: records each event and the player it came from. */
    private static class RecordingObserver implements ExoPlayerObserver {
        /**
         * Synchronized lists let the test thread read the events while they are appended
         * elsewhere. mStats is volatile for the same reason.
         */
        final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
        final List<PlayerInterface> mPlayers = Collections.synchronizedList(new ArrayList<PlayerInterface>());
        /**
         * Holds only the latest stats string. Each call of either playerStatsEvent overload
         * replaces it.
         */
        volatile String mStats;

        private void record(String event, PlayerInterface player) {
            mPlayers.add(player);
            mEvents.add(event);
        }

        @Override public void onPlaying(PlayerInterface player) { record("onPlaying", player); }
        @Override public void onPaused(PlayerInterface player) { record("onPaused", player); }
        @Override public void onResumed(PlayerInterface player) { record("onResumed", player); }
        @Override public void errorEvent(PlayerInterface player, MediaException me) { record("errorEvent " + me.getMessage(), player); }
        @Override public void discontinuityEvent(PlayerInterface player, long type) { record("discontinuityEvent", player); }
        @Override public void bufferingStartEvent(PlayerInterface player) { record("bufferingStartEvent", player); }
        @Override public void bufferingEndEvent(PlayerInterface player) { record("bufferingEndEvent", player); }
        @Override public void endOfMediaEvent(PlayerInterface player) { record("endOfMediaEvent", player); }
        @Override public void relinquishEvent(PlayerInterface player) { record("relinquishEvent", player); }
        @Override public void preemptEvent(PlayerInterface player) { record("preemptEvent", player); }
        /**
         * The stats are stored before the event is recorded, so once playerStatsEvent shows up in
         * mEvents, mStats already holds that event's string.
         */
        @Override public void playerStatsEvent(PlayerInterface player, String stats) { mStats = stats; record("playerStatsEvent", player); }
        @Override public void BehindLiveWindowEvent(ExoPlayerInterface player) { record("BehindLiveWindowEvent", player); }
        @Override public void playerStatsEvent(ExoPlayerInterface player, String stats) { mStats = stats; record("playerStatsEvent", player); }
        @Override public void id3Event(ExoPlayerInterface player, String key, byte[] value) { record("id3Event", player); }
        @Override public void trackSelectionEvent(ExoPlayerInterface player) { record("trackSelectionEvent", player); }
    }
}
