/*
 * Drives the video-on-demand flow end to end under Robolectric, against a backend that Viewer
 * starts once for the class and AppHost stops afterwards. The single test runs three phases in
 * order, each depending on the one before. First a movie plays and is left ten minutes in. Then
 * its reopened details are checked for the kept progress and the resume point. Finally an episode
 * is watched to its end. The recents position is read straight from the backend's prefs endpoint
 * and shared with the later checks.
 */
package com.symerex.client.connect.core.media;

import static com.symerex.client.connect.core.media.Viewer.requested;
import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;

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
 * Watching videos from their details screens (D7): resume from the recents position, and the
 * next episode at the end of one.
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
        // The line and its profile id are reused below: the profile for the paid flag and the
        // recents request, the line for its token.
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
        // One-element array so that the anonymous condition below can hand the position it reads
        // to the assertions that follow.
        final long[] position = new long[1];
        waitFor("the position in the recents", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonArray recents = Viewer.request("GET", "/core/v5.1/prefs/{cpv}/" + profile + "/recents.json",
                        Viewer.lineToken(line), null).getAsJsonArray("recentlist_items");
                // Any list that is not exactly one item counts as position 0, so the wait keeps
                // polling until the single recents entry shows the position reached by the long
                // idle.
                position[0] = recents.size() == 1 ? recents.get(0).getAsJsonObject().get("current_stream_position").getAsLong() : 0;
                return position[0] >= 600;
            }
        });
        // Together with the wait, the kept position must lie in [600, 610), so playback must not
        // have run on far past the point where Back was pressed.
        assertTrue(position[0] < 610);
        waitFor("the session's stop", requested("/vod/stop.json.* -> 200"));
        details.onBackPressed();

        details = Viewer.open(host, PathHelper.getMovieDetails("m-meridian"));
        waitFor("the title", Viewer.shows(details, R.id.details_txt_title));
        // Integer progress against 6840, truncated: a kept position of 600 gives 600 * 100 / 6840
        // = 8.
        assertEquals(position[0] * 100 / 6840, ((ProgressBar) details.findViewById(R.id.progress_bar)).getProgress());
        Viewer.tap(details.findViewById(R.id.details_btn));
        waitFor("the second stream session", requested("/vod/play.json -> 200", 2));
        // Play on the reopened details must seek to exactly the position the recents hold, which
        // is the resume being checked.
        assertEquals(position[0], Viewer.player(details).getMediaSeekPosition("m-meridian"));
        details.onBackPressed();
        details.onBackPressed();

        details = Viewer.open(host, PathHelper.getVodDetails("e-pixel-101"));
        waitFor("the episode playing", playing(details));
        // Unlike the movie, the episode starts playing inline as its details open; the tap on the
        // playback layout is what switches it to full screen.
        assertEquals(InlinePlaybackFragment.INLINE, Viewer.player(details).getCurrentMode());
        Viewer.tap(details.findViewById(R.id.playback_layout));
        waitFor("full screen playback", Viewer.mode(details, InlinePlaybackFragment.FULL_SCREEN));
        // Idles past the episode's end so that the end-of-media panel appears; its title must name
        // the following episode, and that episode's stream must then be requested.
        Viewer.idle(1300000);
        waitFor("the next episode offered", Viewer.shows(details, R.id.eom_next_title), 1000);
        assertTrue(((TextView) details.findViewById(R.id.eom_next_title)).getText().toString().contains("Level Up"));
        waitFor("the next episode's stream", requested("/mm/dash/vod/pixel102/.*manifest.mpd.* -> 200"), 1000);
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
