/*
 * Launches the app session first, then opens the full guide and polls the window's views until
 * each of eight channels has one program airing now. It then sends the REFRESH_UI broadcast
 * synchronously and polls again, so the grid has to refill after it empties. The onNow map is
 * shared between the polls and rebuilt on each one. Next it gathers every non-placeholder program
 * by channel and checks that no two overlap. Last, it taps ch-201's program on now and checks that
 * the details screen opens with that program's id.
 */
package com.symerex.client.connect.mobile.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.epg.view.EpgProgramView;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.client.connect.mobile.details.DetailsProgramActivity;
import com.symerex.stub.host.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * The full guide (C5): a channels-by-time grid in which every channel of the line-up shows the
 * program on now, its programs one after another without overlap; a tap on a program opens its
 * details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class FullGuideTest {

    private final AppHost mHost = new AppHost(System.out);

    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Screens.tearDown();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void guideGridShowsWhatIsOnNowOnEveryChannelAndOpensAProgram() throws Exception {
        // The app started from its launcher, and its start-up (whose first sign-out refreshes
        // every screen) finished, before the user opens the guide.
        new AppSession(null).launch();
        final Activity guide = Screens.open(mHost, PathHelper.getFullGuide());
        // now is fixed once, so every poll compares against the same instant. The test is
        // half-open: a program ending exactly at now is not on now, and one starting at now is.
        final long now = System.currentTimeMillis() / 1000;
        // A TreeMap keeps its keys sorted, so keySet prints the channel ids in string order for
        // the assertion below.
        final Map<String, EpgProgramView> onNow = new TreeMap<String, EpgProgramView>();
        Callable<Boolean> onNowOnEachChannel = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Cleared on each poll so that views read before the refresh do not count toward
                // the next check.
                onNow.clear();
                for (EpgProgramView view : programs(guide.getWindow().getDecorView(), new ArrayList<EpgProgramView>())) {
                    // mProgram is private to the view and is read by reflection; placeholders are
                    // filtered out before its times are used.
                    EpgProgram p = (EpgProgram) Screens.field(view, "mProgram");
                    if (!view.isEmptyPlaceholder() && p.getStartTime() <= now && now < p.getEndTime()) {
                        // A later match on the same channel replaces an earlier one, so each
                        // channel counts once.
                        onNow.put(p.getChannelId(), view);
                    }
                }
                // The poll passes only when exactly eight distinct channels have a program on now.
                return onNow.size() == 8;
            }
        };
        Screens.waitFor("a program on now on each channel", onNowOnEachChannel);
        // A sign-in or sign-out (the app's REFRESH_UI broadcast) empties the grid, which then fills again.
        LocalBroadcastManager.getInstance(guide).sendBroadcastSync(new Intent(Constants.REFRESH_UI));
        Screens.waitFor("the refreshed grid", onNowOnEachChannel);
        assertEquals("[ch-101, ch-102, ch-201, ch-301, ch-401, ch-501, ch-901, ch-902]", onNow.keySet().toString());

        Map<String, List<long[]>> times = new TreeMap<String, List<long[]>>();
        for (EpgProgramView view : programs(guide.getWindow().getDecorView(), new ArrayList<EpgProgramView>())) {
            EpgProgram p = (EpgProgram) Screens.field(view, "mProgram");
            if (!view.isEmptyPlaceholder()) {
                if (!times.containsKey(p.getChannelId())) {
                    times.put(p.getChannelId(), new ArrayList<long[]>());
                }
                times.get(p.getChannelId()).add(new long[] {p.getStartTime(), p.getEndTime()});
            }
        }
        for (List<long[]> channel : times.values()) {
            for (long[] a : channel) {
                for (long[] b : channel) {
                    // a == b skips comparing an interval with itself. End times are exclusive:
                    // intervals [100,200] and [200,300] pass because 200 <= 200. Two separate
                    // arrays holding the same times would fail.
                    assertTrue("programs overlap", a == b || a[1] <= b[0] || b[1] <= a[0]);
                }
            }
        }

        EpgProgramView peak = onNow.get("ch-201");
        peak.performClick();
        Activity details = Screens.follow();
        assertTrue(details instanceof DetailsProgramActivity);
        // The details screen's intent must end with the tapped program's id as its last path
        // segment.
        assertEquals(peak.getProgramId(), details.getIntent().getData().getLastPathSegment());
    }

    /**
     * Walks the view tree depth-first and adds each EpgProgramView it meets without looking inside
     * it. The same list is filled and returned.
     */
    private static List<EpgProgramView> programs(View view, List<EpgProgramView> found) {
        if (view instanceof EpgProgramView) {
            found.add((EpgProgramView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                programs(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
