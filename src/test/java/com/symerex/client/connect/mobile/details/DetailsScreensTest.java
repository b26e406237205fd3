/*
 * Opens each kind of details screen (channel, program, series, movie, episode, clip) by its path,
 * through Viewer helpers, against the backend Viewer starts. The program on now on ch-101 is first
 * fetched from the guide endpoint, so the screens' texts are compared with what the server answers
 * at that moment. Links are checked by clicking a view and reading the data string of the activity
 * it started from Robolectric's shadow. A second test holds the program request at the server so
 * that it can tap the thumbnail while the screen is still loading.
 */
package com.symerex.client.connect.mobile.details;

import static com.symerex.client.connect.core.media.Viewer.texts;
import static com.symerex.client.connect.core.media.Viewer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.Viewer;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The details screens reached by their links, as a viewer not signed in browses them (D1 to D5):
 * what each shows from the backend, and where its links lead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class})
public class DetailsScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        Viewer.backend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void detailsScreensShowTheirContentAndLinks() throws Exception {
        Viewer.phone(null);
        AppHost host = new AppHost(System.out);
        // Seconds since the epoch, the unit this request's start-time parameter is given in.
        long now = System.currentTimeMillis() / 1000;
        // The first program the guide returns for start-time now and timeslice 1 is taken as the
        // one on now; its name, description and id are checked on the screens below.
        JsonObject onNow = Viewer.request("GET", "/guide/v5/program/{cpv}/default/programs.json?channels=ch-101&start-time="
                + now + "&timeslice=1", "", null).getAsJsonArray("programs").get(0).getAsJsonObject();

        Activity channel = Viewer.open(host, PathHelper.getChannelDetails("ch-101"));
        // The channel screen loads its current program after it opens, so the test waits for the
        // title before reading texts.
        waitFor("the program on now", Viewer.shows(channel, R.id.details_program_title));
        assertTrue(texts(channel.getWindow().getDecorView()).containsAll(Arrays.asList("LIVE", onNow.get("name").getAsString(),
                "Ch. 101", "Nova One", "Drama and comedy from the Nova studios.")));
        assertTrue(channel.findViewById(R.id.channel_watch_btn).isShown());

        Activity program = Viewer.open(host, PathHelper.getProgramDetails(onNow.get("id").getAsString(), "ch-101"));
        waitFor("the program's channel", Viewer.shows(program, R.id.details_program_channel_name));
        assertTrue(texts(program.getWindow().getDecorView()).containsAll(Arrays.asList("Channel 101", "Nova One",
                onNow.get("name").getAsString(), onNow.get("description").getAsString())));
        assertTrue(program.findViewById(R.id.program_watch_btn).isShown());
        program.findViewById(R.id.details_program_channel_name).performClick();
        // The whole data string is compared, so the channel link must equal PathHelper's path,
        // query included.
        assertEquals(PathHelper.getChannelDetails("ch-101"), shadowOf(program).getNextStartedActivity().getDataString());

        Activity series = Viewer.open(host, PathHelper.getSeriesDetails("s-harbor"));
        // A RecyclerView lays out only the rows in view, so all() scrolls through every position
        // to reach episode rows further down.
        assertTrue(all((RecyclerView) series.findViewById(R.id.details_recycler_view)).containsAll(Arrays.asList(
                "Harbor Lights", "TV-PG", "Add to Watchlist", "Episodes", "S1 E1", "The Tide Turns", "S2 E3", "The Keeper's Log")));

        Activity movie = Viewer.open(host, PathHelper.getMovieDetails("m-meridian"));
        assertTrue(texts(movie.getWindow().getDecorView()).containsAll(Arrays.asList("Quiet Meridian", "2015", "114 minutes",
                "PG", "Add to Watchlist", "Hal Corder", "Elin Vance")));

        Activity episode = Viewer.open(host, PathHelper.getVodDetails("e-harbor-101"));
        assertTrue(texts(episode.getWindow().getDecorView()).containsAll(Arrays.asList("The Tide Turns", "S1 E1", "44 minutes",
                "Harbor Lights")));
        // On an episode, this network-name view links to the series; the same view id on a clip
        // links to the network.
        episode.findViewById(R.id.details_show_network_name).performClick();
        assertEquals(PathHelper.getSeriesDetails("s-harbor"), shadowOf(episode).getNextStartedActivity().getDataString());

        Activity clip = Viewer.open(host, PathHelper.getClipDetails("c-matchday"));
        assertTrue(texts(clip.getWindow().getDecorView()).containsAll(Arrays.asList("Matchday: goal of the week", "1 minute",
                "Related Clips", "Summit Chasers: the final push")));
        clip.findViewById(R.id.details_show_network_name).performClick();
        assertEquals(PathHelper.getNetworkDetails("peak"), shadowOf(clip).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingTheThumbnailWhileTheProgramLoadsIsIgnored() throws Exception {
        // A tap on the program's thumbnail before its channel has loaded does not crash; the screen then shows it.
        Viewer.phone(null);
        String id = Viewer.request("GET", "/guide/v5/program/{cpv}/default/programs.json?channels=ch-101&start-time="
                + System.currentTimeMillis() / 1000 + "&timeslice=1", "", null).getAsJsonArray("programs").get(0)
                .getAsJsonObject().get("id").getAsString();
        // hold keeps programs.json unanswered until release. Release runs in finally so that a
        // failing step does not leave the request held for later tests.
        Viewer.server().hold("programs.json");
        Activity program;
        try {
            program = Viewer.open(new AppHost(System.out), PathHelper.getProgramDetails(id, "ch-101"));
            // The tap is made only after the app has sent its request, so it lands while the
            // answer is still held.
            waitFor("the program request", Viewer.server().asked());
            Viewer.tap(program.findViewById(R.id.program_thumb_frame));
        } finally {
            Viewer.server().release();
        }
        // Once the request is released, the screen must still fill in, which shows the early tap
        // was ignored without harm.
        waitFor("the program's channel", Viewer.shows(program, R.id.details_program_channel_name));
    }

    /** The texts of every item of the list, laid out one after another. */
    private static List<String> all(RecyclerView list) throws Exception {
        List<String> texts = new ArrayList<String>();
        // Positions are scrolled to one at a time, and after a short pause every child in view is
        // read. Scrolling to position 7 of 8, for example, also reads whatever rows are laid out
        // around it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Viewer.idle(100);
            for (int c = 0; c < list.getChildCount(); c++) {
                for (String text : texts(list.getChildAt(c))) {
                    // Each text is kept once, in the order first seen, so a text that appears on
                    // two rows counts only once.
                    if (!texts.contains(text)) {
                        texts.add(text);
                    }
                }
            }
        }
        return texts;
    }
}
