package com.symerex.client.connect.core.media;

import static com.symerex.client.connect.core.media.Viewer.requested;
import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.gson.JsonArray;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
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
 * Watching videos from their details screens (D7): resume from the recents position, and the
 * next episode at the end of one; captions from the player's CC button (D11).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class})
public class VodPlaybackTest {

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    /**
     * The movie plays full screen under a stream session; ten minutes in, backing out keeps its
     * position in the recents, its details show the progress, and Play resumes from there. An
     * episode that plays to its end offers the next episode of its series.
     */
    @Test
    public void watchingVideosKeepsTheirPlace() throws Exception {
        final String line = "5550002001";
        final String profile = Viewer.profileId(line);
        Viewer.server().getBackend().setPaid(profile, "o-cinema");
        Viewer.phone(line);
        AppHost host = new AppHost(System.out);
        Activity details = Viewer.open(host, PathHelper.getMovieDetails("m-meridian"));
        Viewer.tap(details.findViewById(R.id.details_btn));
        waitFor("the stream session", requested("/vod/play.json -> 200"));
        waitFor("the movie's stream", requested("GET http://vod.service.example/mm/dash/vod/meridian/sku-cinema/.*manifest.mpd.* -> 200"));
        assertEquals(InlinePlaybackFragment.FULL_SCREEN, Viewer.player(details).getCurrentMode());
        waitFor("the movie's first second", Viewer.showsText(details, "0:01"));
        Viewer.idle(600000);
        details.onBackPressed();
        final long[] position = new long[1];
        waitFor("the position in the recents", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonArray recents = Viewer.request("GET", "/core/v5.1/prefs/{cpv}/" + profile + "/recents.json",
                        Viewer.lineToken(line), null).getAsJsonArray("recentlist_items");
                position[0] = recents.size() == 1 ? recents.get(0).getAsJsonObject().get("current_stream_position").getAsLong() : 0;
                return position[0] >= 600;
            }
        });
        assertTrue(position[0] < 610);
        waitFor("the session's stop", requested("/vod/stop.json.* -> 200"));
        details.onBackPressed();

        details = Viewer.open(host, PathHelper.getMovieDetails("m-meridian"));
        waitFor("the title", Viewer.shows(details, R.id.details_txt_title));
        assertEquals(position[0] * 100 / 6840, ((ProgressBar) details.findViewById(R.id.progress_bar)).getProgress());
        Viewer.tap(details.findViewById(R.id.details_btn));
        waitFor("the second stream session", requested("/vod/play.json -> 200", 2));
        assertEquals(position[0], Viewer.player(details).getMediaSeekPosition("m-meridian"));
        details.onBackPressed();
        details.onBackPressed();

        details = Viewer.open(host, PathHelper.getVodDetails("e-pixel-101"));
        waitFor("the episode playing", playing(details));
        assertEquals(InlinePlaybackFragment.INLINE, Viewer.player(details).getCurrentMode());
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("full screen playback", Viewer.mode(details, InlinePlaybackFragment.FULL_SCREEN));
        Viewer.idle(1300000);
        waitFor("the next episode offered", Viewer.shows(details, R.id.eom_next_title), 1000);
        assertTrue(((TextView) details.findViewById(R.id.eom_next_title)).getText().toString().contains("Level Up"));
        waitFor("the next episode's stream", requested("/mm/dash/vod/pixel102/.*manifest.mpd.* -> 200"), 1000);
    }

    /**
     * With captions turned on in Android's settings (yellow on blue), an episode plays with them
     * in that style; the CC button turns them off, the next episode starts without them, and
     * there the button turns them on in the system style.
     */
    @Test
    public void ccButtonTurnsCaptionsOnAndOffForTheNextVideosToo() throws Exception {
        CaptioningManager system = (CaptioningManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAPTIONING_SERVICE);
        shadowOf(system).setEnabled(true);
        shadowOf(system).setUserStyle(Color.YELLOW, Color.BLUE, CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE, Color.BLACK,
                Color.TRANSPARENT, "sans-serif");
        Viewer.phone("5550002002");
        AppHost host = new AppHost(System.out);
        Activity details = Viewer.open(host, PathHelper.getVodDetails("e-pixel-101"));
        waitFor("the episode playing", playing(details));
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("captions in the system style", captions(details, true));
        tapCc(details);
        waitFor("captions off", captions(details, false));
        details.onBackPressed();
        details.onBackPressed();

        details = Viewer.open(host, PathHelper.getVodDetails("e-pixel-102"));
        waitFor("the next episode playing", playing(details));
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("full screen playback", Viewer.mode(details, InlinePlaybackFragment.FULL_SCREEN));
        Viewer.idle(1000);
        assertFalse(captions(details, true).call());
        tapCc(details);
        waitFor("captions on in the system style", captions(details, true));
    }

    /** Touches the player, which shows its controls, and taps their CC button. */
    private static void tapCc(Activity details) throws Exception {
        View player = details.findViewById(R.id.inline_fragment);
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Viewer.tap(details.findViewById(R.id.playback_btn_cc));
    }

    /**
     * A condition: the player's subtitle view over the video is shown with the system caption
     * style (on), or shows none (off).
     */
    private static Callable<Boolean> captions(final Activity details, final boolean on) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SubtitleView view = subtitles(details.getWindow().getDecorView());
                CaptionStyleCompat style = view == null ? null : (CaptionStyleCompat) Screens.field(view, "style");
                boolean shown = view != null && view.isShown() && style != null;
                return on ? shown && style.foregroundColor == Color.YELLOW && style.backgroundColor == Color.BLUE
                        && style.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE : !shown;
            }
        };
    }

    private static SubtitleView subtitles(View view) {
        if (view instanceof SubtitleView) {
            return (SubtitleView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SubtitleView found = subtitles(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Callable<Boolean> playing(final Activity details) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Viewer.player(details).isPlaying();
            }
        };
    }
}
