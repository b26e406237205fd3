/*
 * Runs one long scenario for a signed-in line through Viewer. Shadows for accounts, location and
 * the embedded player web view are installed, so web players can play under Robolectric. It opens
 * the Music tab and follows a music video into its details. It steers playback with taps while
 * idling the clock to move playback forward. Along the way it checks the player state, the resume
 * position the backend stores in the account's recents, and the end-of-media offer. It then
 * leaves, opens the Clips tab, and pauses and resumes a clip with the player's own play/pause
 * button.
 */
package com.symerex.client.connect.mobile.music;

import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.Viewer;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.client.connect.mobile.clips.ClipsFragment;
import com.symerex.client.connect.mobile.details.DetailsClipActivity;
import com.symerex.client.connect.mobile.details.DetailsMusicActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.PlayServicesLocation;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowEmbedPlayerWebView;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Music videos and Dailymotion clips (C3 Music, D5, D7) in their web players, whose embed pages
 * the host's web view stand-in plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class, ShadowEmbedPlayerWebView.class})
public class MusicVideosTest {

    // The line the whole scenario runs on; recentPosition reads this line's profile and token, so
    // both must use the same value.
    private static final String LINE = "5550002101";

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    /**
     * The Music tab lists the music videos, most popular first, with their artists; a tap opens
     * one's details with its artist, and it plays in the Vevo player: paused and played again from
     * the page's control (the pause keeping its place in the recents), to its end, where the next
     * music video is offered. A Dailymotion clip of the Clips tab plays in its player, paused and
     * played again from the player's controls.
     */
    @Test
    public void musicVideosAndDailymotionClipsPlayInTheirWebPlayers() throws Exception {
        // Set up before any screen opens, and queried again later by recentPosition.
        Viewer.phone(LINE);
        AppHost host = new AppHost(System.out);
        Activity main = Viewer.open(host, PathHelper.getMusicGuide());
        View grid = Screens.fragment(main, MusicFragment.class).getView().findViewById(R.id.base_grid);
        Screens.awaitTitles(grid, Arrays.asList("Paper Moons", "City Static", "Slow Tide"));
        // The artists are only checked to appear somewhere among the grid's texts, not row by row.
        assertTrue(Screens.texts(grid).containsAll(Arrays.asList("Juniper Vale", "The Lowland Signals", "Mara Quell")));
        Screens.tap(grid, "Paper Moons");
        Activity details = Screens.follow();
        assertTrue(details instanceof DetailsMusicActivity);
        waitFor("the artist", Viewer.showsText(details, "Juniper Vale"));

        waitFor("the music video playing", playing(details, true));
        // Tapping the playback area switches to full screen, where the page then takes the taps
        // that pause and resume.
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("full screen playback", Viewer.mode(details, InlinePlaybackFragment.FULL_SCREEN));
        View page = details.findViewById(R.id.playback_vevo_webView);
        // Ten seconds of playback pass first, so the paused position can be required to be at
        // least 10.
        Viewer.idle(10000);
        Viewer.tap(page);
        waitFor("the pause", playing(details, false));
        // The position is used as whole seconds: it is compared with the recents value and
        // multiplied by 1000 below.
        final long paused = Viewer.player(details).getMediaSeekPosition("mv-paper-moons");
        assertTrue(paused >= 10);
        // The pause must be saved to the account's recents at exactly the player's position.
        waitFor("the position in the recents", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recentPosition() == paused;
            }
        });
        Viewer.idle(5000);
        Viewer.tap(page);
        waitFor("playing again", playing(details, true));
        // Idles to the end of the 215-second video from where it paused. With paused at 12, that
        // is 215000 - 12000 = 203000 ms; the five seconds idled while paused are not counted.
        Viewer.idle(215000 - paused * 1000);
        waitFor("the next music video offered", Viewer.shows(details, R.id.eom_next_title), 1000);
        // The next video offered must be Slow Tide, the third title in the Music grid.
        assertTrue(((TextView) details.findViewById(R.id.eom_next_title)).getText().toString().contains("Slow Tide"));
        // At the end, the recents entry must hold the full length, 215.
        waitFor("the end in the recents", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recentPosition() == 215;
            }
        });
        // Backs out of the details screen before the Clips tab is opened.
        details.onBackPressed();
        details.onBackPressed();

        main = Viewer.open(host, PathHelper.getClipsGuide());
        grid = Screens.fragment(main, ClipsFragment.class).getView().findViewById(R.id.base_grid);
        Screens.awaitTitles(grid, Arrays.asList("Summit Chasers: the final push", "Matchday: goal of the week",
                "Lumen Headlines in 90 seconds", "Storm Watch: the coast road", "Markets in a minute"));
        Screens.tap(grid, "Storm Watch: the coast road");
        details = Screens.follow();
        assertTrue(details instanceof DetailsClipActivity);
        waitFor("the clip playing", playing(details, true));
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("full screen playback", Viewer.mode(details, InlinePlaybackFragment.FULL_SCREEN));
        touch(Viewer.player(details).getView());
        // The same button pauses and, on the next tap, resumes.
        Viewer.tap(details.findViewById(R.id.playback_btn_playpause));
        waitFor("the clip's pause", playing(details, false));
        Viewer.tap(details.findViewById(R.id.playback_btn_playpause));
        waitFor("the clip playing again", playing(details, true));
    }

    /** A touch on the view, as a finger's tap. */
    private static void touch(View view) throws Exception {
        // The down and up events share one down time, are 50 ms apart and hit the view's centre;
        // the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** The music video's position in the recents of the line's account, or -1. */
    private static long recentPosition() {
        // Reads the recents through the backend's prefs API with the line's token; {cpv} is sent
        // as it stands in the path.
        JsonArray recents = Viewer.request("GET", "/core/v5.1/prefs/{cpv}/" + Viewer.profileId(LINE) + "/recents.json",
                Viewer.lineToken(LINE), null).getAsJsonArray("recentlist_items");
        // Only a single entry counts, so an empty list or a second recent entry returns -1 and the
        // poll keeps waiting.
        return recents.size() == 1 ? recents.get(0).getAsJsonObject().get("current_stream_position").getAsLong() : -1;
    }

    // Builds a poll that passes when the details screen's player state equals playing; the player
    // is looked up again on every call.
    private static Callable<Boolean> playing(final Activity details, final boolean playing) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Viewer.player(details).isPlaying() == playing;
            }
        };
    }
}
