/*
 * Keeps one shared copy of the TV-guide channel lineup and splits program data into time pages and
 * channel batches for a grid. Channel requests pass through getChannels: under a lock they are
 * queued until the first load has fetched channels, ordered them by the channel-listing tiles and
 * indexed them by id and category; sendOnEpgDataRequestSuccess then answers them from memory.
 * Program loads ask the guide for one batch of channels over one page, and indexPrograms fills
 * gaps with "to be announced" placeholders before the result is posted on the event bus. Static
 * page arithmetic works relative to the range given to setTimeRange, so that call must come before
 * the page helpers mean anything. Rx wrappers expose channel, current-program and program-detail
 * lookups.
 */
package com.symerex.client.connect.core.epg;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.aggregator.ChannelListingViewModel;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.BusProvider;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.ChannelsResponse;
import com.symerex.client.guide.GuideListenerAdapter;
import com.symerex.client.guide.Program;
import com.symerex.client.guide.ProgramsRequest;
import com.symerex.client.guide.ProgramsResponse;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.VendingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * Channel state is reached through getInstance and rebuilt as a whole by reallocateMemory, while
 * page geometry lives in statics shared by every caller.
 */
public class EpgData {
    public static final String TAG = EpgData.class.getSimpleName();
    /**
     * Value stored under the "all" key of the category dictionary; it marks a category with no
     * list of its own in mChannelsIndexWarehouse, not a position.
     */
    private static final int CHANNEL_CATEGORY_ALL = -1;
    /**
     * A long, so products such as pageDay * SECONDS_PER_DAY are computed in long arithmetic.
     */
    private static final long SECONDS_PER_DAY = 86400;
    /**
     * Static lock that makes the check-and-queue step in getChannels atomic, so that only one of
     * several concurrent requests starts a channel load.
     */
    private static final Object channelLock = new Object();

    /**
     * Full lineup in listing order; null until a load succeeds and again after reset. Positions in
     * this list are the channel indexes used by mChannelsIdDict, the batches and
     * EpgProgram.mChannelIndex.
     */
    private List<Channel> mChannels;
    /**
     * The mChannels subset that passes the current filter, in listing order; when the filter
     * returns null it is mChannels itself.
     */
    private List<Channel> mFilteredChannels;

    /**
     * Acts as a "load in progress" flag: getChannels sets it before loading, and a failure or
     * reallocateMemory clears it so that a later request can load again.
     */
    private boolean mChannelsLoaded = false;
    /**
     * Requests that arrived while no channels were loaded; they are answered and cleared after
     * indexing. reallocateMemory leaves this list untouched.
     */
    private List<ChannelRequestInfo> mChannelRequest = new ArrayList<>();
    /**
     * One list of channel positions per category, in the order in which categories were first
     * seen; mChannelCategoryDict gives each category's slot. Null until reallocateMemory runs.
     */
    private ArrayList<ArrayList<Short>> mChannelsIndexWarehouse = null;
    /**
     * Source of the tile order used to sort channels and of display positions; it is created on
     * the first channel load.
     */
    private ChannelListingViewModel mChannelListingViewModel = null;

    private long mStartEpochSeconds = 0;
    /**
     * Taken from AppManager when the singleton is built, and used for string resources and for the
     * view model's application context.
     */
    private Context mContext = AppManager.getContext();

    /**
     * Channel id to position in mChannels, filled by indexChannelData.
     */
    private Map<String, Integer> mChannelsIdDict = new HashMap<>();
    /**
     * Channel id to position in mFilteredChannels, which differs from the mChannels position once
     * a filter drops channels.
     */
    private Map<String, Integer> mFilteredChannelsIdDict = new HashMap<>();
    /**
     * Program id to program, filled only by makeChannelListFromProgramList; a repeated id keeps
     * the last program.
     */
    private Map<String, EpgProgram> mProgramsIdDict = new HashMap<>();
    /**
     * Lower-cased category name to slot in mChannelsIndexWarehouse, plus the "all" sentinel.
     */
    private Map<String, Integer> mChannelCategoryDict = new HashMap<>();

    private static EpgData sInstance;

    /**
     * Page geometry, set by the constructor from EpgConfig and shared by all static helpers.
     */
    private static int sRowThreshold;
    private static int sPageDurationMinutes;
    private static int sNumberOfPagesPerDay;
    /**
     * Day count and time range are volatile, so that setTimeRange from one thread is seen by page
     * arithmetic on another.
     */
    private static volatile int sNumberOfDays = 0;
    private static volatile long sStartEpochSeconds;
    private static volatile long sEndEpochSeconds;

    /**
     * Fills the static geometry. With 30-minute pages, for example, 1440 / 30 gives 48 pages per
     * day. The page duration must be positive, and a duration that does not divide 1440 loses the
     * remainder to integer division.
     */
    protected EpgData() {
        sRowThreshold = EpgConfig.CHANNELS_PER_BATCH;
        sPageDurationMinutes = EpgConfig.PAGE_DURATION_MINUTES;
        sNumberOfPagesPerDay = 1440 / sPageDurationMinutes;
    }

    /**
     * Synchronized, so concurrent first callers end up sharing a single instance.
     */
    public static synchronized EpgData getInstance() {
        if (sInstance == null) {
            sInstance = new EpgData();
        }

        return sInstance;
    }

    /**
     * Drops the loaded lineup, so the next getChannels call sees no channels and loads them again.
     */
    public void reset() {
        reallocateMemory();
    }

    /**
     * Clears every channel and program index and re-registers the "all" category. Queued requests
     * in mChannelRequest are kept.
     */
    private void reallocateMemory() {
        MobiLog.getLog().d(TAG, "reallocateMemory");
        mChannels = null;
        mFilteredChannels = null;
        mChannelsLoaded = false;
        mChannelsIdDict.clear();
        mFilteredChannelsIdDict.clear();
        mProgramsIdDict.clear();
        mChannelCategoryDict.clear();
        mChannelCategoryDict.put("All".toLowerCase(Locale.US), CHANNEL_CATEGORY_ALL);

        // Must be replaced together with the category dictionary, because the slot numbers stored
        // there index into this list.
        mChannelsIndexWarehouse = new ArrayList<>();
    }

    /* Bus stuff */
    public void registerWithBus() {
        BusProvider.getInstance().register(this);
    }

    public void unRegisterWithBus() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Public Channel API's
     */
    public Channel getChannelByID(String channelId) {
        // Linear scan rather than a mChannelsIdDict lookup. The match ignores case, channels with
        // a null network are never returned, the first match wins, and the result is null when
        // MobiUtil.isValid rejects mChannels.
        if (MobiUtil.isValid(mChannels)) {
            for (Channel channel : mChannels) {
                //  skip the channels having null network
                if (channel.getNetwork() != null && channel.getId().equalsIgnoreCase(channelId)) {
                    return channel;
                }
            }
        }

        return null;
    }

    public Channel getChannelByIndex(int channelIndex) {
        if (MobiUtil.isValid(mChannels)) {
            // Bounds check, so an index from a stale grid returns null instead of throwing.
            if (channelIndex >= 0 && channelIndex < mChannels.size()) {
                return mChannels.get(channelIndex);
            }
        }

        return null;
    }

    public ArrayList<String> getChannelCategoryList() {
        // A sorted copy of the lower-cased category keys, including "all", so callers can change
        // it without touching the dictionary.
        ArrayList<String> channelCategories = new ArrayList(mChannelCategoryDict.keySet());
        Collections.sort(channelCategories);
        return channelCategories;
    }

    public List<Channel> getFilteredChannels() {
        // Returns the live list, not a copy; setFilterChannels replaces it.
        return mFilteredChannels;
    }

    public int getChannelCount() {
        return (mChannels != null) ? mChannels.size() : 0;
    }

    public int getFilteredChannelCount() {
        return (mFilteredChannels != null) ? mFilteredChannels.size() : 0;
    }


    /**
     * These sort helpers sort the given list in place and return that same list.
     */
    private ArrayList<EpgProgram> sortProgramsByStartTime(ArrayList<EpgProgram> programs) {
        Collections.sort(programs, new ProgramStartComparator());
        return programs;
    }

    private ArrayList<EpgProgram> sortProgramsByChannelId(ArrayList<EpgProgram> programs) {
        Collections.sort(programs, new ProgramChannelIdComparator());
        return programs;
    }
    private ArrayList<EpgProgram> sortProgramsByChannelIndex(ArrayList<EpgProgram> programs) {
        Collections.sort(programs, new ProgramChannelIndexComparator());
        return programs;
    }

    private List<Channel> sortChannelsByChannelId(List<Channel> channels) {
        Collections.sort(channels, new ChannelIdComparator());
        return channels;
    }

    /**
     * The order comes from ChannelIndexComparator, which compares the first program of each list.
     */
    private ArrayList<ArrayList<EpgProgram>> sortChannelsByChannelIndex(ArrayList<ArrayList<EpgProgram>> channels) {
        Collections.sort(channels, new ChannelIndexComparator());
        return channels;
    }

    /**
     * Expects programs sorted by start time. Each program except the last takes the end time of
     * the program after it, and the list is changed in place. For example, A(0–10), B(10–20) and
     * C(20–30) become A ending at 20 and B at 30, while C keeps 30.
     */
    private ArrayList<EpgProgram> correctProgramEndTimes(ArrayList<EpgProgram> programSortedByStartTime) {
        EpgProgram disappearingProgram = null;
        for (EpgProgram nextProgram : programSortedByStartTime) {
            if ((disappearingProgram != null)) {
                if (disappearingProgram.mEndEpochSeconds != nextProgram.mEndEpochSeconds) {
                    disappearingProgram.mEndEpochSeconds = nextProgram.mEndEpochSeconds;
                }
            }

            disappearingProgram = nextProgram;
        }

        return programSortedByStartTime;
    }

    public static int getPageDurationMinutes() {
        return sPageDurationMinutes;
    }

    /**
     * Puts each program into one of pagesPerDay buckets by its page within its own day, so
     * programs from different days that fall at the same time of day share a bucket. mPageNumber
     * still keeps the absolute page.
     */
    private ArrayList<ArrayList<EpgProgram>> fractureProgramListIntoPages(
            ArrayList<EpgProgram> programsSortedByStartTime, int pageDurationMinutes) {
        ArrayList<ArrayList<EpgProgram>> epgProgramList = new ArrayList<>();
        int pagesPerDay = 1440 / pageDurationMinutes;

        for (int i = 0; i < pagesPerDay; i++) {
            epgProgramList.add(new ArrayList<EpgProgram>());
        }

        for (EpgProgram program : programsSortedByStartTime) {
            // The cast applies to the difference in seconds before the divisions. With 60-minute
            // pages and 24 pages per day, a program starting 93600 s after the range start gives
            // page 26, day 1 and day page 26 − 24 = 2.
            int pageNumber = (int) (program.mStartEpochSeconds -
                    EpgData.sStartEpochSeconds) / 60 / sPageDurationMinutes;
            int dayAdjustment = (int) ((program.mStartEpochSeconds -
                    EpgData.sStartEpochSeconds) / SECONDS_PER_DAY);
            //  page number within the program's own day
            int dayPageNumber = pageNumber - dayAdjustment * sNumberOfPagesPerDay;

            // Only the upper bound is checked; a program that starts before sStartEpochSeconds
            // gives a negative page, and get() then throws.
            if (dayPageNumber < epgProgramList.size()) {
                program.mPageNumber = pageNumber;
                epgProgramList.get(dayPageNumber).add(program);
            }
        }

        return epgProgramList;
    }

    /**
     * Sorts the programs in place by channel index, then cuts them into runs of equal index. For
     * example, indexes [2,0,2,1] become [[0],[1],[2,2]]. Collections.sort is stable, so programs
     * in a run keep their incoming order.
     */
    private ArrayList<ArrayList<EpgProgram>> makeChannelListFromProgramList(ArrayList<EpgProgram> programs,
                                                                            Map<String, Integer> channelIndexById) {
        sortProgramsByChannelIndex(programs);
        ArrayList<ArrayList<EpgProgram>> channels = new ArrayList<>();
        int currentChannelIndex = -1;
        ArrayList<EpgProgram> programList = null;

        for (EpgProgram program : programs) {
            // Every program passes through here, so mProgramsIdDict gets one entry per distinct
            // program id.
            mProgramsIdDict.put(program.getProgramId(), program);

            if (programList == null) {
                programList = new ArrayList<>();
                channels.add(programList);
                programList.add(program);
                currentChannelIndex = program.mChannelIndex;
                continue;
            }

            //  start a new list once the channel changes
            if (program.mChannelIndex != currentChannelIndex) {
                // A new channel index closes the current run; this relies on the sort above to
                // make each channel's programs contiguous.
                programList = new ArrayList<>();
                channels.add(programList);
                programList.add(program);
                currentChannelIndex = program.mChannelIndex;
                continue;
            }

            programList.add(program);
        }

        return channels;
    }

    /**
     * Offset from the range start in whole pages, truncated. With 30-minute pages, 5400 s after
     * the start is 90 minutes, which is page 3.
     */
    public static int epochSecondsToPageNumber(long epochSeconds)
    {
        return (int) (((epochSeconds - sStartEpochSeconds) / 60) / sPageDurationMinutes);
    }

    public static long pageNumberToEpochSeconds(int pageNumber) {
        // The product is computed in int before it is added to the long. With 30-minute pages,
        // page 3 gives start + 5400.
        return sStartEpochSeconds + (sPageDurationMinutes * pageNumber * 60);
    }

    public static long pageNumberToDayStartEpochSeconds(int pageNumber) {
        // With 48 pages per day, page 50 is on day 1, so the result is start + 86400.
        int pageDay = pageNumber / sNumberOfPagesPerDay;
        return sStartEpochSeconds + pageDay * SECONDS_PER_DAY;
    }

    public static int pageNumberToDayNumber(int pageNumber) {
        return pageNumber / sNumberOfPagesPerDay;
    }

    public static long dayNumberToDayStartEpochSeconds(int dayNumber) {
        // dayNumber * SECONDS_PER_DAY is long arithmetic because of the long constant.
        return sStartEpochSeconds + (dayNumber * SECONDS_PER_DAY);
    }

    private void printChannels(ArrayList<ArrayList<EpgProgram>> channels) {
        for (ArrayList<EpgProgram> channelPrograms : channels) {
            if (MobiUtil.hasFirstItem(channelPrograms)) {
                channelPrograms.get(0).getChannelId();
            }
        }
    }

    /**
     * Builds one list per channel slot in the batch, holding the real programs and "to be
     * announced" fillers for the page's leading gap, gaps between programs and trailing gap. Slot
     * i holds channel startingChannelIndex + i. Channels with no programs keep an empty list, so
     * the caller always gets a full row count. Synchronized, so concurrent guide callbacks do not
     * interleave.
     */
    private synchronized ArrayList<ArrayList<EpgProgram>> indexPrograms(
            List<List<Program>> batchOfChannels,
            Map<String, Integer> channelIndexById,
            int startingChannelIndex,
            int batchNumber,
            int pageNumber) {
        ArrayList<ArrayList<EpgProgram>> epgPageChannels = new ArrayList<>();
        int channelsCount = (MobiUtil.isValid(batchOfChannels)) ? batchOfChannels.size() : 0;
        // Slots run from the batch start to the batch end or the end of the lineup, whichever
        // comes first. With 45 channels and 20 per batch, batch 2 gets min(60, 45) − 40 = 5 slots.
        // A batch beyond the lineup gives a negative count, so no slots are made.
        int totalChannelsOnPage =
                Math.min((batchNumber + 1) * getNumberOfChannelsPerBatch(), channelIndexById.size()) -
                        startingChannelIndex;

        //  get the purchase status on the channel
        VendingManager vending = VendingManager.getInstance();
        VendingManager.PurchaseStatus purchaseStatus = VendingManager.PurchaseStatus.NOT_PURCHASED;

        for (int i = 0; i < totalChannelsOnPage; i++) {
            epgPageChannels.add(new ArrayList<EpgProgram>());
        }
            //  if there are channels in the page batch
        if (channelsCount > 0) {
            // The page's start time is the anchor for the leading-gap filler.
            long pageStartTimeSeconds = pageNumberToEpochSeconds(pageNumber);

            // batchOfChannels holds only this batch, so it is indexed from 0.
            for (int channelCount = 0; channelCount < channelsCount; ++channelCount) {

                List<Program> channelPrograms = batchOfChannels.get(channelCount);

                if (MobiUtil.isValid(channelPrograms)) {
                    boolean toBeAnnounced;
                    boolean toBeAnnouncedFirst = false;
                    Integer channelIndex = 0;
                    int channelsIndex = -1;
                    ArrayList<EpgProgram> epgPrograms = null;
                    Program prevProgram = null;

                    for (Program program : channelPrograms) {
                        toBeAnnounced = false;
                        toBeAnnouncedFirst = false;
                        // Reset for each program, so a program whose channel lookup fails carries
                        // no status over from the one before.
                        purchaseStatus = VendingManager.PurchaseStatus.NOT_PURCHASED;

                        if (prevProgram == null) {
                            //  on the first program of the page
                            prevProgram = program;

                            //  check for no actual id's for the page content
                            if (MobiUtil.isEmpty(program.getId())) {
                                // A first program without an id gets a filler spanning its own
                                // times; the program itself is still added after the filler.
                                toBeAnnounced = true;
                            }

                            //  if the first program doesn't start at the beginning of the epoch.
                            if (prevProgram.getStartTime() > pageStartTimeSeconds) {
                                // The first program starts after the page start, so a filler
                                // covers the time from the page start up to that program.
                                toBeAnnouncedFirst = true;
                            }
                        } else {
                            //  if there's a hole then create a filler epg program and push it into the list
                            if (prevProgram.getEndTime() != program.getStartTime()) {
                                // Any mismatch between the previous end and this start, in either
                                // direction, yields a filler between them.
                                toBeAnnounced = true;
                            }
                        }

                        // Uses the previous program's channel, which for the first program is the
                        // program itself. Positions come from channelIndexById, so they must match
                        // the mChannels order that built the batch.
                        channelIndex = channelIndexById.get(prevProgram.getChannelId());

                        if (channelIndex == null) {
                            MobiLog.getLog().e(TAG, "Internal Error! channelIndexById doesn't contain the expected channel");
                            // An unknown channel skips only this program; later programs in the
                            // same list are still tried.
                            continue;
                        }

                        Channel channel = getChannelByIndex(channelIndex);

                        if (channel == null) {
                            MobiLog.getLog().e(TAG, "Internal Error! getChannelByIndex failed to get a valid channel");
                            continue;
                        }

                        //  fetch the purchase status for the channel this program belongs to
                        purchaseStatus = vending.getPurchaseStatusBySkuIds(channel.getSKUIds());
                        channelsIndex = channelIndex;
                        // The slot is the absolute channel index minus the batch start. For
                        // example, channel 43 in a batch starting at 40 goes to slot 3.
                        epgPrograms = epgPageChannels.get(channelIndex - startingChannelIndex);

                        if (toBeAnnounced || toBeAnnouncedFirst) {
                            long startTimeSeconds;
                            long endTimeSeconds;

                            // When both flags are set, the leading-gap filler wins; the empty-id
                            // filler is then not made for that program.
                            if (toBeAnnouncedFirst) {
                                startTimeSeconds = pageStartTimeSeconds;
                                endTimeSeconds = prevProgram.getStartTime();
                            }
                            else
                            if (prevProgram == program) {
                                // Only reachable for the first program with an empty id, since
                                // prevProgram equals program only on the first pass.
                                startTimeSeconds = program.getStartTime();
                                endTimeSeconds = program.getEndTime();
                            }
                            else {
                                startTimeSeconds = prevProgram.getEndTime();
                                endTimeSeconds = program.getStartTime();
                            }

                            // The filler's title is the localized "to be announced" string, with
                            // empty id and description fields.
                            String unserviced = mContext.getResources().getString(R.string.to_be_announced);
                            EpgProgram unservicedEpgProgram = new EpgProgram(unserviced, "",
                                    startTimeSeconds, endTimeSeconds, "",
                                    "", "", prevProgram.getChannelId());
                            unservicedEpgProgram.mChannelIndex = channelIndex;
                            unservicedEpgProgram.mBatchNumber = batchNumber;
                            unservicedEpgProgram.mPageNumber = pageNumber;
                            unservicedEpgProgram.setToBeAnnounced(true);
                            unservicedEpgProgram.setPurchaseStatus(purchaseStatus);
                            // added program to programs array for channel
                            epgPrograms.add(unservicedEpgProgram);
                        }

                        // The real program is always added after any filler, so within a slot the
                        // fillers and programs stay in time order.
                        EpgProgram epgProgram = EpgProgram.fromProgram(program);
                        epgProgram.mChannelIndex = channelIndex;
                        epgProgram.mBatchNumber = batchNumber;
                        epgProgram.mPageNumber = pageNumber;

                        // added program to programs array for channel
                        epgPrograms.add(epgProgram);

                        epgProgram.setPurchaseStatus(purchaseStatus);

                        // Advanced only after a successful lookup; a skipped program leaves the
                        // gap check measured from the last indexed one.
                        prevProgram = program;
                    }

                    // channelIndex is null when the last program's lookup failed, and then no
                    // trailing filler is added.
                    if (channelIndex != null) {
                        // The end of the page is the start of the next one. With 30-minute pages,
                        // page 3 ends at start + 7200.
                        long pageEndTimeSeconds = pageNumberToEpochSeconds(pageNumber + 1);

                        //  if the previous program ends before the end of the epoch
                        if (prevProgram != null && prevProgram.getEndTime() < pageEndTimeSeconds) {
                            String unserviced = mContext.getResources().getString(R.string.to_be_announced);
                            EpgProgram unservicedEpgProgram = new EpgProgram(unserviced, "",
                                    prevProgram.getEndTime(), pageEndTimeSeconds, "",
                                    "", "", prevProgram.getChannelId());
                            unservicedEpgProgram.mChannelIndex = channelIndex;
                            unservicedEpgProgram.mBatchNumber = batchNumber;
                            unservicedEpgProgram.mPageNumber = pageNumber;
                            unservicedEpgProgram.setToBeAnnounced(true);

                            // added program to programs array for channel
                            epgPrograms.add(unservicedEpgProgram);

                            // The trailing filler takes the purchase status fetched for the
                            // channel's last program.
                            unservicedEpgProgram.setPurchaseStatus(purchaseStatus);
                        }
                        //  finally push the list of programs onto the return list for the next page
                        if (channelsIndex != -1) {
                            epgPageChannels.set(channelIndex - startingChannelIndex, epgPrograms);
                        }
                    }
                }
            }
        }

        return epgPageChannels;
    }

    /**
     * The day count rounds the span down to whole days and adds one, so a range whose end is
     * 172800 s after its start covers 3 days.
     */
    public static void setTimeRange(long startEpochTimeSeconds, long endEpochTimeSeconds) {
        sStartEpochSeconds = startEpochTimeSeconds;
        sEndEpochSeconds = endEpochTimeSeconds;
        sNumberOfDays = (int) ((sEndEpochSeconds - sStartEpochSeconds) / SECONDS_PER_DAY) + 1;
    }

    public static int getNumberOfPagesPerDay() {
        return sNumberOfPagesPerDay;
    }

    public static int getNumberOfChannelsPerBatch() {
        return sRowThreshold;
    }

    public static int getNumberOfPages() {
        // With 3 days of 48 pages, this gives 144 pages, and getMaxPageNumber gives 143.
        return sNumberOfDays * sNumberOfPagesPerDay;
    }

    public static int getMaxPageNumber() {
        return getNumberOfPages() - 1;
    }

    /**
     * Does nothing while mChannels is null; no event is posted then. Otherwise it always ends in a
     * bus event, either from the guide callback or at once for a batch beyond the lineup.
     */
    public void loadAndIndexProgramData(final int pageNumber,
                                        final int batchNumber,
                                        final Object objectToReturnToSubscriber){
        if (mChannels != null) {
            Date startDate = new Date(EpgData.pageNumberToEpochSeconds(pageNumber) * 1000L);
            Date endDate = new Date();
            // The end time is the last minute of the page. With 30-minute pages, the request
            // covers start to start + 29 minutes, so programs starting at the next page's first
            // minute are left out.
            endDate.setTime(startDate.getTime() + (EpgData.getPageDurationMinutes() - 1) * 60 * 1000);
            // With 20 channels per batch, batch 2 starts at channel 40 and ends at channel 59, or
            // at the last channel if the lineup is shorter.
            int startingChannelIndex = batchNumber * EpgData.getNumberOfChannelsPerBatch();

            if (startingChannelIndex < mChannels.size()) {
                int endingChannelIndex =
                        Math.min((batchNumber + 1) * EpgData.getNumberOfChannelsPerBatch(),
                                mChannels.size()) - 1;

                List<Channel> channels = new ArrayList<>();

                for (int ii = startingChannelIndex; ii <= endingChannelIndex; ++ii) {
                    channels.add(mChannels.get(ii));
                }

                // The request's channel order is the mChannels order, which indexPrograms maps
                // back through mChannelsIdDict.
                ProgramsRequest request = new ProgramsRequest(startDate, endDate, channels);

                // Keeps the page, batch and caller token with the callback, so the posted event
                // can be matched to its request however responses interleave.
                class Callback extends GuideListenerAdapter {
                    /**
                     * Request parameters kept so the asynchronous callback
                     * can return the correct data.
                     */
                    public int pageNumber;
                    public int batchNumber;
                    public Object objectToReturnToSubscriber;

                    Callback(int pageNumber,
                             int batchNumber,
                             Object objectToReturnToSubscriber) {
                        this.pageNumber = pageNumber;
                        this.batchNumber = batchNumber;
                        this.objectToReturnToSubscriber = objectToReturnToSubscriber;
                    }

                    @Override
                    public void onProgramRequestSuccess(ProgramsResponse programsResponse) {
                        // A response with an error message or no program lists posts no event, so
                        // a subscriber waiting on this batch gets no reply.
                        if (programsResponse.getErrorMessage() == null) {
                            List<List<Program>> programs = programsResponse.getPrograms();

                            if (MobiUtil.isValid(programs)) {
                                // The starting index is recomputed from the stored batch number
                                // and matches startingChannelIndex of the request.
                                ArrayList<ArrayList<EpgProgram>> indexedBatchOfChannels =
                                        indexPrograms(programs,
                                                mChannelsIdDict,
                                                (batchNumber *
                                                 EpgData.getNumberOfChannelsPerBatch()),
                                                this.batchNumber, this.pageNumber);
                                BusProvider.getInstance().post(
                                        new EpgEvents.ProgramBatchIndexedEvent(
                                                this.pageNumber,
                                                this.batchNumber,
                                                indexedBatchOfChannels,
                                                objectToReturnToSubscriber
                                        ));
                            }
                        }
                    }

                    @Override
                    public void onProgramRequestFailure(ProgramsResponse programsResponse) {
                        // Failures are posted without page or batch numbers, so they cannot be
                        // tied to a particular request.
                        BusProvider.getInstance().post(
                            new EpgEvents.ProgramDataRequestFailedEvent(programsResponse.getErrorMessage()));
                    }
                }

                getTVGuide().getPrograms(request, new Callback(pageNumber,
                                                               batchNumber,
                                                               objectToReturnToSubscriber));
            } else {
                //  send a request for the out of range batch and the indexPrograms will return an empty list of channels for us.
                ArrayList<ArrayList<EpgProgram>> indexedBatchOfChannels =
                        indexPrograms(null,
                                mChannelsIdDict,
                                (batchNumber * EpgData.getNumberOfChannelsPerBatch()),
                                batchNumber, pageNumber);
                // indexPrograms with null programs gives an empty list here, so the subscriber
                // still receives an event for the out-of-range batch.
                BusProvider.getInstance().post(
                        new EpgEvents.ProgramBatchIndexedEvent(
                                pageNumber,
                                batchNumber,
                                indexedBatchOfChannels,
                                objectToReturnToSubscriber
                        ));
            }
        }
    }

    /**
     * Adds positions in the given list; setFilterChannels clears the dictionary first, so channels
     * that were filtered out drop out of it.
     */
    private synchronized void indexFilteredChannelData(List<Channel> channels) {
        Channel channel;
        int channelsCount = channels.size();

        for (int i = 0; i < channelsCount; i++) {
            channel = channels.get(i);
            mFilteredChannelsIdDict.put(channel.getId(), i);
        }
    }

    /**
     * Fills the id dictionary and the category lists. For example, channel 0 in "News" and channel
     * 1 in "news" and "Sports" give "news" → slot 0 [0,1] and "sports" → slot 1 [1]. A category
     * seen for the first time gets slot size(), which is the index of the list appended next.
     */
    private synchronized void indexChannelData(List<Channel> channels) {
        Channel channel;
        int channelsCount = channels.size();

        for (int i = 0; i < channelsCount; i++) {
            channel = channels.get(i);
            mChannelsIdDict.put(channel.getId(), i);

            if (channel.getCategories() != null) {
                for (String category : channel.getCategories()) {
                    String lowerCaseCategory = category.toLowerCase(Locale.US);
                    Integer index = mChannelCategoryDict.get(lowerCaseCategory);
                    if (index != null) {
                        // Positions are stored as short, so a position only fits as itself up to
                        // 32767.
                        mChannelsIndexWarehouse.get(index).add((short)i);
                    } else {
                        int size = mChannelsIndexWarehouse.size();
                        ArrayList<Short> newIndexDict = new ArrayList<>();
                        newIndexDict.add((short)i);
                        mChannelsIndexWarehouse.add(newIndexDict);
                        mChannelCategoryDict.put(lowerCaseCategory, size);
                    }
                }
            }
        }
    }

    /**
     * Looks up the tile at the channel's mChannels position and returns its display_position, or 0
     * when the view model, the tiles, the id or the tile is missing.
     */
    public int getDisplayPosition(String channelId)
    {
        Integer channelIndex = mChannelsIdDict.get(channelId);

        if ((mChannelListingViewModel != null) &&
                (mChannelListingViewModel.getTiles() != null) &&
                (channelIndex != null) &&
                (mChannelListingViewModel.getTiles().size() > channelIndex)) {
            Tile channelTile = mChannelListingViewModel.getTiles().get(channelIndex);

            return channelTile != null ? channelTile.display_position : 0;
        }

        return 0;
    }

    /**
     * Orders channels by tile order. Channels without a tile are dropped, tiles that name unknown
     * ids are skipped, and a tile repeated for the same id adds that channel twice. Returns an
     * empty list when there is no view model.
     */
    private List<Channel> sortChannelsByChannelListing(List<Channel> channelList) {
        if (mChannelListingViewModel != null) {
            List<Tile> channelTileListing = mChannelListingViewModel.getTiles();

            if (MobiUtil.isValid(channelTileListing) && MobiUtil.isValid(channelList)) {
                Tile channelTile;
                Channel channel;
                Map<String, Integer> indexMap = new HashMap<>();
                List<Channel> newChannelList = new ArrayList<>();
                Integer currentChannelIndex;

                // Id to position in the input, so each tile is matched in constant time instead of
                // by a scan.
                for (int i = 0; i < channelList.size(); ++i) {
                    indexMap.put(channelList.get(i).getId(), i);
                }

                for (int i = 0; i < channelTileListing.size(); ++i) {
                    channelTile = channelTileListing.get(i);
                    currentChannelIndex = indexMap.get(channelTile.ref_id);

                    if(currentChannelIndex != null
                    && channelList.size() > currentChannelIndex) {
                        channel = channelList.get(currentChannelIndex);
                        newChannelList.add(channel);
                    }
                }

                return newChannelList;
            }
        }

        // Callers keep their unsorted list when MobiUtil.isValid rejects this empty result.
        return new ArrayList<>();
    }

    /**
     * Does nothing without a view model; loadAndIndexChannels creates one before the guide
     * request, so this does not happen on that path. The work runs inside the action passed to
     * getChannelListing, so the tile order is taken from the view model when that action is
     * invoked.
     */
    private void parseAndIndexChannelData(final List<Channel> channels){
        MobiLog.getLog().d(TAG, "parseAndIndexChannelData");
        if (mChannelListingViewModel != null) {
            mChannelListingViewModel.getChannelListing().subscribe(new Action0() {
                    @Override
                    public void call() {
                        final List<Tile> tiles = mChannelListingViewModel.getTiles();

                        if (MobiUtil.isValid(tiles)) {
                            MobiLog.getLog().d(TAG, "getChannelListing callback - index channels");
                            // Clears the old indexes before the new list is set, so id and
                            // category positions never mix two lineups.
                            reallocateMemory();
                            mChannels = channels;

                            if (MobiUtil.isValid(mChannels)) {
                                List<Channel> sortedChannels = sortChannelsByChannelListing(mChannels);

                                if (MobiUtil.isValid(sortedChannels))
                                {
                                    // A size mismatch means some channels had no tile, or some
                                    // tile repeated; the sorted list is used anyway.
                                    if (sortedChannels.size() != mChannels.size())
                                    {
                                        MobiLog.getLog().w(TAG,
                                                "mChannels and sortedChannels' size doesn't match : mChannels {} : sortedChannelsByChannelListing {} : mChannelListingVM tiles {}",
                                                mChannels.size(), sortedChannels.size(), tiles.size());
                                    }

                                    mChannels = sortedChannels;
                                }

                                // Indexing must come before filtering: setFilterChannels sorts the
                                // filtered list by the same tiles, and the filtered dictionary is
                                // built separately.
                                indexChannelData(mChannels);
                                setFilterChannels();

                            }

                            // Answers every request queued while loading, now that mChannels is
                            // set.
                            for (ChannelRequestInfo channelRequetInfo : mChannelRequest) {
                                sendOnEpgDataRequestSuccess(channelRequetInfo, null);
                            }

                            mChannelRequest.clear();
                        }
                        else {
                            // Without tiles nothing is indexed and the queued requests stay
                            // queued; the cleared flag lets the next getChannels call start a new
                            // load.
                            mChannelsLoaded = false;
                        }
                    }
                });
        }
    }

    /**
     * Private method used to access the singleton guide object used to
     * initiate guide data requests.
     */
    private TVGuide getTVGuide() {
        return AppManager.getModels().getTVGuide();
    }

    /**
     * Applies the current filter to mChannels; a null filter result means unfiltered. The filtered
     * list is then reordered by the listing and its id positions rebuilt. The category dictionary
     * and warehouse, built from mChannels, are left as they are.
     */
    public synchronized void setFilterChannels() {
        // Runs after mChannels is replaced, and can be called again on its own when the filter
        // changes.
        mFilteredChannels = FilterManager.getInstance().getFilteredChannels(mChannels);
        mFilteredChannels = (mFilteredChannels != null) ? mFilteredChannels : mChannels;

        if (mFilteredChannelsIdDict != null) {
            mFilteredChannelsIdDict.clear();
        }

        if (MobiUtil.isValid(mFilteredChannels)) {
            List<Channel> sortedChannels = sortChannelsByChannelListing(mFilteredChannels);

            if (MobiUtil.isValid(sortedChannels)) {
                if (mFilteredChannels.size() != sortedChannels.size()) {
                    MobiLog.getLog().w(TAG,
                            "filteredChannels and sortedChannels' size doesn't match : mFilteredChannels {} : sortedChannelsByChannelListing {} : mChannelListingVM tiles {}",
                            mFilteredChannels.size(), sortedChannels.size(),
                            (mChannelListingViewModel != null && mChannelListingViewModel.getTiles() != null) ?
                                    mChannelListingViewModel.getTiles().size() : 0);
                }

                mFilteredChannels = sortedChannels;
            }

            // Positions stored here refer to the filtered, tile-sorted list, not to mChannels.
            indexFilteredChannelData(mFilteredChannels);
        }
    }

    /**
     * Requests channel data from the guide asynchronously and hands it
     * over for parsing and indexing once it arrives.
     */
    private void loadAndIndexChannelData() {
        class Callback extends GuideListenerAdapter {
            /**
             * Callback methods that processes the collection of channel data once the
             * server responds with success.
             * @param channelsResponse The result of the channel request.
             */
            @Override
            public void onChannelRequestSuccess(ChannelsResponse channelsResponse) {
                List<Channel> updatedChannels = channelsResponse.getChannels();
                // An empty lineup counts as a failure, so the queued requests wait for a later
                // load.
                if (updatedChannels != null && !updatedChannels.isEmpty()) {
                    parseAndIndexChannelData(updatedChannels);
                } else {
                    BusProvider.getInstance().post(
                            new EpgEvents.ChannelDataRequestFailedEvent(
                                    mContext.getString(R.string.no_data_error)));
                    mChannelsLoaded = false;
                }
            }

            /**
             * Callback method to handle failure condition during channel data collection.
             * @param channelsResponse Container for error message and any channel data available.
             */
            @Override
            public void onChannelRequestFailure(ChannelsResponse channelsResponse) {
                BusProvider.getInstance().post(
                        new EpgEvents.ChannelDataRequestFailedEvent(
                                channelsResponse.getErrorMessage()));
                // Clearing the flag lets the next getChannels call retry the load.
                mChannelsLoaded = false;
            }
        }

        getTVGuide().getChannels(new Callback());
    }

    /**
     * Creates the channel listing view model if needed and starts loading the channel data.
     */
    private void loadAndIndexChannels() {

        // The view model must exist before the channel response arrives, because
        // parseAndIndexChannelData does nothing without one.
        if (mChannelListingViewModel == null) {
            mChannelListingViewModel = new ChannelListingViewModel(mContext.getApplicationContext());
        }

        loadAndIndexChannelData();
    }

    public void loadAndIndexPrograms(final int pageNumber, final int batchNumber,
                                     final Object objectToReturnToSubscriber) {
        // Delegates unchanged; the caller's token comes back in the ProgramBatchIndexedEvent.
        loadAndIndexProgramData(pageNumber, batchNumber, objectToReturnToSubscriber);
    }

    /**
     * Looks the channel up with getChannelByID. An unknown id, or one whose channel has a null
     * network, still sends a request, but with an empty channel list, and the listener gets
     * whatever the guide returns for it.
     */
    public void getChannelPrograms(String channelId,
                                   Date startDate,
                                   Date endDate,
                                   GuideListenerAdapter listener) {

        List<Channel> channels = new ArrayList<>();
        Channel channel = getChannelByID(channelId);

        if (channel != null) {
            channels.add(channel);
        }

        ProgramsRequest programsRequest = new ProgramsRequest(startDate, endDate, channels);
        getTVGuide().getPrograms(programsRequest, listener);
    }

    public void getChannel(final ChannelRequestInfo channelRequestInfo) {
        getChannels(channelRequestInfo);
    }

    /**
     * Each call runs on a new thread, so the callback is invoked on that thread when channels are
     * already loaded, or on the thread of the listing action when the request had to wait in the
     * queue.
     */
    public void getChannels(final ChannelRequestInfo channelRequestInfo) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (channelLock) {
                    // No channels yet, so the request waits in mChannelRequest until
                    // parseAndIndexChannelData drains it.
                    if (mChannels == null || mChannels.isEmpty()) {
                        mChannelRequest.add(channelRequestInfo);

                        // Only the first of several waiting requests starts a load; the rest just
                        // queue.
                        if (!mChannelsLoaded) {
                            mChannelsLoaded = true;
                            loadAndIndexChannels();
                        }
                    } else {
                        // Channels are present, so the request is answered straight from memory.
                        sendOnEpgDataRequestSuccess(channelRequestInfo, null);
                    }
                }
            }
        };
        thread.start();
    }

    public Observable<Channel> getChannels() {
        // Each subscription issues its own CHANNEL_ALL request, so subscribing twice runs the
        // whole path twice.
        return Observable.create(new Observable.OnSubscribe<Channel>() {
            @Override
            public void call(final Subscriber<? super Channel> subscriber) {

                getChannels(new ChannelRequestInfo(
                        ChannelRequestInfo.RequestType.CHANNEL_ALL,
                        null,
                        new IEpgDataRequestCallback() {

                            @Override
                            public void onEpgDataRequestSuccess(ChannelsResponse response) {
                                // A null response or an empty list completes the stream without
                                // emitting any items.
                                if (response != null) {
                                    if (MobiUtil.hasFirstItem(response.getChannels())) {
                                        for (Channel c : response.getChannels()) {
                                            subscriber.onNext(c);
                                        }
                                    }
                                }

                                subscriber.onCompleted();
                            }

                            @Override
                            public void onEpgDataRequestDataFailure(ChannelsResponse response) {
                                subscriber.onError(new Exception("EpgData.getChannels(): " + response.getErrorMessage()));
                            }

                            @Override
                            public void onEpgDataRequestServerFailure(ChannelsResponse response) {
                                subscriber.onError(new Exception("EpgData.getChannels(): " + response.getErrorMessage()));
                            }
                        }
                ));
            }
        });
    }

    /**
     * Needs mChannels to be non-null; on the path shown it runs only after channels are loaded.
     * Matching ignores case, and channels with a null network are skipped.
     */
    private List<Channel> getChannelsByNetwork(String network) {
        List<Channel> channels = new ArrayList<>();

        for (Channel item : mChannels) {
            //  skip the channels having null network
            if (item.getNetwork() != null && item.getNetwork().equalsIgnoreCase(network)) {
                channels.add(item);
            }
        }

        return channels;
    }

    /**
     * This method sends the results of channel data requests back to the caller.
     *
     * @param channelRequestInfo
     * Container with info about the request and callback function.
     * @param errorMessage
     * The error from a failed request, if applicable.
     */
    private void sendOnEpgDataRequestSuccess(final ChannelRequestInfo channelRequestInfo,
                                             final String errorMessage) {
        List<Channel> channels = new ArrayList<>();
        // errorMessage is null on every call shown, so the responses carry no error text.
        switch (channelRequestInfo.mRequestType) {
            case CHANNEL_ID:
                // The channel info is turned into an id with toString. A missing channel is
                // reported as a data failure, not as an empty success.
                Channel channel = getChannelByID(channelRequestInfo.mChannelInfo.toString());

                if (channel != null) {
                    channels.add(channel);
                    channelRequestInfo.mEpgDataRequestCallback.onEpgDataRequestSuccess(
                            new ChannelsResponse(channels, errorMessage));
                } else {
                    channelRequestInfo.mEpgDataRequestCallback.onEpgDataRequestDataFailure(
                            new ChannelsResponse(channels, errorMessage));
                }

                break;
            case CHANNEL_INDEX:
                // For this request type mChannelInfo must be an Integer; anything else fails the
                // cast.
                int channelIndex = (Integer) channelRequestInfo.mChannelInfo;

                if (mChannels != null && channelIndex >= 0 && channelIndex < mChannels.size()) {
                    channels.add(mChannels.get(channelIndex));
                }

                // Reported as success even when the index is out of range, with an empty channel
                // list.
                channelRequestInfo.mEpgDataRequestCallback.onEpgDataRequestSuccess(
                        new ChannelsResponse(channels, errorMessage));
                break;
            case CHANNEL_NETWORK:
                // An unmatched network also succeeds, with an empty list.
                channels = getChannelsByNetwork(channelRequestInfo.mChannelInfo.toString());
                channelRequestInfo.mEpgDataRequestCallback.onEpgDataRequestSuccess(
                        new ChannelsResponse(channels, errorMessage));
                break;
            case CHANNEL_ALL:
                // The bus event is posted before the callback is run, and the callback may be
                // null. The response carries the full mChannels, not the filtered list.
                BusProvider.getInstance().post(new EpgEvents.ChannelDataParsedAndIndexedEvent());
                if (channelRequestInfo.mEpgDataRequestCallback != null) {
                    channelRequestInfo.mEpgDataRequestCallback.onEpgDataRequestSuccess(
                            new ChannelsResponse(mChannels, errorMessage));
                }
                break;
            default:
                break;
        }
    }


    //------------------------------
    // Rx
    //------------------------------

    /**
     * Obtains the Program object directly following the current Program for the given Channel
     */
    public Observable<Program> getNextProgramObservable(final Channel channel,
                                                        Program currentProgram) {
        // With no channel or program there is nothing to wait for, so the stream completes at
        // once.
        if (channel == null || currentProgram == null) {
            return Observable.empty();
        }

        return Observable
                .timer(currentProgram.getEndTime() - DateTimeHelper.getCurrentTimeSeconds(), TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<Program>>() {
                    @Override
                    public Observable<Program> call(Long aLong) {
                        return getLatestProgramObservable(channel);
                    }
                });
    }

    /**
     * Obtains the latest Program object for a given {@link Channel}
     */
    public Observable<Program> getLatestProgramObservable(final Channel channel) {
        if (channel == null) {
            return Observable.empty();
        }

        // Each subscription asks the guide for the current program again; nothing is cached here.
        return Observable.create(new Observable.OnSubscribe<Program>() {
            @Override
            public void call(final Subscriber<? super Program> subscriber) {
                getTVGuide().getCurrentProgram(channel, new GuideListenerAdapter() {

                    @Override
                    public void onProgramRequestSuccess(ProgramsResponse programsResponse) {
                        List<List<Program>> channels = programsResponse.getPrograms();
                        // The response holds lists of programs per channel, and only the first
                        // program of the first list is used; an empty response becomes DATA_ERROR.
                        if (MobiUtil.hasFirstItem(channels) && MobiUtil.hasFirstItem(channels.get(0))) {
                            subscriber.onNext(channels.get(0).get(0));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new SimpleException(ErrorType.DATA_ERROR));
                        }
                    }

                    @Override
                    public void onProgramRequestFailure(ProgramsResponse programsResponse) {
                        subscriber.onError(new SimpleException(programsResponse));
                    }
                });
            }
        });
    }

    /**
     * Obtains detailed information for a specific {@link Channel}
     */
    public Observable<Channel> getChannelDetailsObservable(final String channelId) {
        return Observable.create(new Observable.OnSubscribe<Channel>() {
            @Override
            public void call(final Subscriber<? super Channel> subscriber) {
                // Goes through getChannel, so a lookup made before channels are loaded waits for
                // the first load to finish.
                EpgData.getInstance().getChannel(new ChannelRequestInfo(
                        ChannelRequestInfo.RequestType.CHANNEL_ID,
                        channelId, new IEpgDataRequestCallback() {

                    @Override
                    public void onEpgDataRequestSuccess(ChannelsResponse response) {
                        // Emits a single channel and completes; a missing channel becomes
                        // DATA_ERROR either here or in onEpgDataRequestDataFailure.
                        if (response != null && MobiUtil.hasFirstItem(response.getChannels())) {
                            subscriber.onNext(response.getChannels().get(0));
                            subscriber.onCompleted();

                        } else {
                            subscriber.onError(new SimpleException(ErrorType.DATA_ERROR));
                        }
                    }

                    @Override
                    public void onEpgDataRequestDataFailure(ChannelsResponse response) {
                        subscriber.onError(new SimpleException(ErrorType.DATA_ERROR));
                    }

                    @Override
                    public void onEpgDataRequestServerFailure(ChannelsResponse response) {
                        subscriber.onError(new SimpleException(
                                ErrorType.SERVER_ERROR,
                                mContext.getString(R.string.generic_server_error)));
                    }
                }));
            }
        });
    }

    /**
     * Obtains detailed information for a specific {@link Program}
     */
    public Single<Program> getProgramDetailsSingle(final String programId) {
        return Single.create(new Single.OnSubscribe<Program>() {
            @Override
            public void call(final SingleSubscriber<? super Program> singleSubscriber) {
                // A new guide request is made for each subscription of the Single.
                getTVGuide().getProgram(programId, new GuideListenerAdapter() {

                    @Override
                    public void onProgramRequestSuccess(ProgramsResponse programsResponse) {
                        if (programsResponse == null) {
                            singleSubscriber.onError(new SimpleException(ErrorType.DATA_ERROR));
                            return;
                        }

                        List<List<Program>> channels = programsResponse.getPrograms();
                        Program programDetails = null;
                        // Uses the first program of the first list; an empty or null response
                        // becomes DATA_ERROR instead of a null success.
                        if (MobiUtil.hasFirstItem(channels) && MobiUtil.hasFirstItem(channels.get(0))) {
                            programDetails = channels.get(0).get(0);
                        }

                        if (programDetails != null) {
                            singleSubscriber.onSuccess(programDetails);
                        } else {
                            singleSubscriber.onError(new SimpleException(ErrorType.DATA_ERROR));
                        }
                    }

                    @Override
                    public void onProgramRequestFailure(ProgramsResponse programsResponse) {
                        singleSubscriber.onError(new SimpleException(programsResponse));
                    }
                });
            }
        });
    }

    /**
     * Ascending start time, with equal starts comparing as 0; written out with comparisons instead
     * of subtraction, so no long difference is cast to int.
     */
    public class ProgramStartComparator implements Comparator<EpgProgram> {
        @Override public int compare(EpgProgram left, EpgProgram right) {
            return left.mStartEpochSeconds < right.mStartEpochSeconds ? -1 : left.mStartEpochSeconds > right.mStartEpochSeconds ? 1 : 0;
        }
    }

    /**
     * Null channel ids sort first, then ids in String.compareTo order.
     */
    public class ProgramChannelIdComparator implements Comparator<EpgProgram> {
        @Override public int compare(EpgProgram left, EpgProgram right) {
            String leftChannelId = left.getChannelId();
            String rightChannelId = right.getChannelId();
            return leftChannelId == null && rightChannelId == null ? 0 : leftChannelId == null ? -1 : rightChannelId == null ? 1 : leftChannelId.compareTo(rightChannelId);
        }
    }

    /**
     * Ascending mChannelIndex; the stable sort keeps the relative order of programs on the same
     * channel.
     */
    public class ProgramChannelIndexComparator implements Comparator<EpgProgram> {
        @Override public int compare(EpgProgram left, EpgProgram right) {
            return left.mChannelIndex > right.mChannelIndex ? 1 : left.mChannelIndex < right.mChannelIndex ? -1 : 0;
        }
    }

    /**
     * Same null-first ordering as ProgramChannelIdComparator, applied to Channel ids.
     */
    public class ChannelIdComparator implements Comparator<Channel> {
        @Override public int compare(Channel left, Channel right) {
            String leftChannelId = left.getId();
            String rightChannelId = right.getId();
            return leftChannelId == null && rightChannelId == null ? 0 : leftChannelId == null ? -1 : rightChannelId == null ? 1 : leftChannelId.compareTo(rightChannelId);
        }
    }

    public class ChannelIndexComparator implements Comparator<ArrayList<EpgProgram>> {
        @Override public int compare(ArrayList<EpgProgram> left, ArrayList<EpgProgram> right) {
            // Starts at −1, so an empty left list sorts before any right list, and a left first
            // index below the right one also gives −1.
            int channelComparison = -1;

            if (!left.isEmpty()) {
                // A non-empty list goes after an empty one.
                if (right.isEmpty()) {
                    channelComparison = 1;
                } else {
                    EpgProgram leftProgram = left.get(0);
                    EpgProgram rightProgram = right.get(0);
                    if (leftProgram.mChannelIndex > rightProgram.mChannelIndex) {
                        channelComparison = 1;
                    }
                    else if (leftProgram.mChannelIndex >= rightProgram.mChannelIndex) {
                        channelComparison = 0;
                    }
                }
            }

            return channelComparison;
        }
    }
}
