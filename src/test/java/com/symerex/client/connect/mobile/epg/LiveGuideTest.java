/*
 * Drives the live guide screen through the app host, against a backend started once for the class,
 * and checks what the guide's list adapter holds. Each test opens the screen with Screens.open. It
 * then polls through awaitChannels until the adapter lists exactly the expected channel names in
 * order, with every program known. Only then does it check rows or tap the filter controls. The
 * backend lives for the whole class, while each test's screens are torn down after it. The second
 * test relies on this: it checks that the chosen filter is still applied when the guide is opened
 * again.
 */
package com.symerex.client.connect.mobile.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.stub.host.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Live tab (C4): the line-up in the channel listing's order, each channel with its number and
 * the program on now; and the universal content filter (C9) on it, kept when the tab opens again,
 * until cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class LiveGuideTest {

    /**
     * The full line-up in the order the guide must show it; awaitChannels compares with
     * List.equals, so both order and count matter.
     */
    private static final List<String> ALL = Arrays.asList("Nova One", "Nova Two", "Peak Sports",
            "Lumen News 24", "Tidal Kids", "Ember Cinema", "Local Now", "WeatherScan");

    /**
     * Host handed to every Screens.open call in this class, given standard output.
     */
    private final AppHost mHost = new AppHost(System.out);

    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, while the backend started once in backend() stays up until
        // stopBackend.
        Screens.tearDown();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void liveTabListsTheLineUpWithTheProgramOnNow() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getLiveGuide());
        LiveGuideFragmentAdapter adapter = awaitChannels(main, ALL);
        // Program times are compared in seconds, so the wall clock in milliseconds is divided by
        // 1000. A program is on now when start <= now < end: with start 1000 and end 1800, now
        // 1799 passes and now 1800 fails.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < adapter.getCount(); i++) {
            EpgProgram program = adapter.getItem(i).mProgram;
            // awaitChannels has already rejected rows whose program is still to be announced, so
            // this mostly checks the time window.
            assertTrue(program + " on now", !program.isToBeAnnounced()
                    && program.getStartTime() <= now && now < program.getEndTime());
        }
        // Index 4 is the fifth entry of ALL, Tidal Kids; passing null as convertView makes the
        // adapter build a fresh row with the list as parent.
        View row = adapter.getView(4, null, (ViewGroup) live(main).findViewById(R.id.live_channel_list));
        assertEquals("401", ((TextView) row.findViewById(R.id.channel_number)).getText().toString());
        assertEquals("Tidal Kids", ((TextView) row.findViewById(R.id.channel_name)).getText().toString());
        // The row's program title must be the same as the adapter's program for that row.
        assertEquals(adapter.getItem(4).mProgram.getName(), ((TextView) row.findViewById(R.id.program_name)).getText().toString());
    }

    @Test
    public void contentFilterKeepsTheFreeChannelsUntilCleared() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getLiveGuide());
        awaitChannels(main, ALL);
        // Tapping the filter bar opens a dialog; the wait polls until a dialog exists and holds a
        // Content entry, because tapping earlier would find nothing.
        Screens.tap(live(main).findViewById(R.id.filter_bar_text_layout));
        Screens.waitFor("the filter dialog", new Callable<Boolean>() {
            public Boolean call() {
                return Screens.dialog() != null && Screens.withText(Screens.dialog(), "Content") != null;
            }
        });
        // Content opens the content choices, Free picks one, and the apply button sends the choice
        // back to the list.
        Screens.tap(Screens.dialog(), "Content");
        Screens.tap(Screens.dialog(), "Free");
        Screens.tap(Screens.dialog().findViewById(R.id.dialog_filters_apply_btn));
        // The free subset keeps the same relative order as ALL, which the exact comparison in
        // awaitChannels requires.
        List<String> free = Arrays.asList("Nova One", "Lumen News 24", "Tidal Kids", "Local Now", "WeatherScan");
        awaitChannels(main, free);

        // Opening the tab again must still show the free subset, which proves the filter was kept
        // between openings.
        main = Screens.open(mHost, PathHelper.getLiveGuide());
        awaitChannels(main, free);
        // The filter bar's clear button must bring back the full line-up.
        Screens.tap(live(main).findViewById(R.id.filter_bar_clear_button));
        awaitChannels(main, ALL);
    }

    /**
     * Looks the fragment up on each call, so a reopened screen's new fragment and view are the
     * ones read.
     */
    private static View live(Activity main) {
        return Screens.fragment(main, LiveGuideFragment.class).getView();
    }

    /**
     * Polls until the list shows exactly the given names in order, then returns its adapter. The
     * one-element array lets the anonymous Callable pass the adapter out, since it can only
     * capture final locals.
     */
    private static LiveGuideFragmentAdapter awaitChannels(final Activity main, final List<String> names) throws Exception {
        final LiveGuideFragmentAdapter[] adapter = new LiveGuideFragmentAdapter[1];
        Screens.waitFor("channels " + names, new Callable<Boolean>() {
            public Boolean call() {
                View grid = live(main).findViewById(R.id.live_channel_list);
                Object a = ((AdapterView<?>) grid).getAdapter();
                // A list with header or footer views wraps its adapter, so the wrapped one is
                // unwrapped before the cast; otherwise the cast would fail.
                adapter[0] = (LiveGuideFragmentAdapter) (a instanceof WrapperListAdapter
                        ? ((WrapperListAdapter) a).getWrappedAdapter() : a);
                List<String> shown = new ArrayList<String>();
                for (int i = 0; i < adapter[0].getCount(); i++) {
                    // A row whose program is still to be announced means the guide data is
                    // incomplete, so this poll fails and is retried.
                    if (adapter[0].getItem(i).mProgram.isToBeAnnounced()) {
                        return false;
                    }
                    shown.add(adapter[0].getItem(i).mChannel.getName());
                }
                // Passes only when the names match in both content and order.
                return shown.equals(names);
            }
        });
        return adapter[0];
    }
}
