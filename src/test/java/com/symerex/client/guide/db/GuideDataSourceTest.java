/*
 * Checks that GuideDataSource stores channels and programs and reads them back, running against
 * the Robolectric application context. The single test inserts two channels and six programs, then
 * reads channels in stored order and finds programs by one channel or by a list of channels within
 * a time window. It also looks up one program by id, deletes by a time cutoff and finally wipes
 * everything. The helpers channel and program fill only the fields these queries use, and ids
 * reduces each result to its ids so that order can be compared in one assertion.
 */
package com.symerex.client.guide.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ProgramData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The guide database as the daily guide sync fills it: channels and programs stored, then read
 * back in line-up order and by channel and time window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuideDataSourceTest {

    private static ChannelData channel(String id) {
        ChannelData c = new ChannelData();
        c.id = id;
        c.name = "Channel " + id;
        return c;
    }

    /**
     * The duration is derived as end minus start, so program("inside", "c1", 120, 180) gets a
     * duration of 60.
     */
    private static ProgramData program(String id, String channelId, long start, long end) {
        ProgramData p = new ProgramData();
        p.id = id;
        p.name = "Program " + id;
        p.channel_id = channelId;
        p.start_time = start;
        p.end_time = end;
        p.duration = end - start;
        return p;
    }

    private static List<String> ids(List<ProgramData> programs) {
        List<String> ids = new ArrayList<String>();
        for (ProgramData p : programs) {
            ids.add(p.id);
        }
        return ids;
    }

    @Test
    public void storesChannelsInOrderAndFindsProgramsByChannelAndWindow() {
        GuideDataSource guide = new GuideDataSource(RuntimeEnvironment.getApplication());
        // The channels go in as c2 then c1, and later c2 must still come first, so getChannels
        // keeps insertion order rather than sorting by id.
        assertTrue(guide.insertChannels(Arrays.asList(channel("c2"), channel("c1"))));
        assertTrue(guide.insertPrograms(Arrays.asList(
                program("inside", "c1", 120, 180),
                program("before", "c1", 50, 150),
                program("after", "c1", 150, 250),
                program("spanning", "c1", 40, 250),
                program("outside", "c1", 300, 400),
                program("late", "c2", 310, 350))));

        List<ChannelData> channels = guide.getChannels();
        assertEquals(2, channels.size());
        assertEquals("c2", channels.get(0).id);
        assertEquals("Channel c1", channels.get(1).name);

        // The window 100–200 takes every c1 program that overlaps it: spanning 40–250, before
        // 50–150, inside 120–180 and after 150–250. The expected order follows their start times
        // of 40, 50, 120 and 150, and outside at 300–400 falls outside the window.
        assertEquals(Arrays.asList("spanning", "before", "inside", "after"),
                ids(guide.getProgramData("c1", 100, 200)));
        // Across both channels, outside (start 300) and late (start 310) overlap 300–400 and come
        // back ordered by start. A program that starts exactly at the window's start is included.
        assertEquals(Arrays.asList("outside", "late"),
                ids(guide.getProgramData(Arrays.asList("c1", "c2"), 300, 400)));
        assertEquals("Program after", guide.getProgram("after").name);

        // After removePrograms(100), spanning and before are gone even though both end after 100;
        // what they share is a start before 100.
        assertTrue(guide.removePrograms(100));
        assertEquals(Arrays.asList("inside", "after"), ids(guide.getProgramData("c1", 100, 200)));
        // destroyAllData clears the channels as well as the programs.
        guide.destroyAllData();
        assertTrue(guide.getChannels().isEmpty());
    }
}
