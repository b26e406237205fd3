/*
 * Shows, for each channel, the program airing now, loading rows in pages as the user scrolls. A
 * refresh clears the rows, fetches the channel list, narrows it by the saved filter when the
 * layout has a filter bar, and fills every row with a to-be-announced placeholder. Programs for
 * the next three hours are then requested at most 20 channels at a time, and each reply writes the
 * current program into the matching rows. The pending-request flag keeps one request chain running
 * at a time. When a batch completes, a timer is scheduled for the earliest program end time, and
 * it triggers the next refresh.
 */
package com.symerex.client.connect.mobile.epg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.epg.IEpgDataRequestCallback;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.CustomGridView;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.ChannelsResponse;
import com.symerex.client.guide.GuideListenerAdapter;
import com.symerex.client.guide.Program;
import com.symerex.client.guide.ProgramsRequest;
import com.symerex.client.guide.ProgramsResponse;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.operators.OnSubscribeReduceSeed;
import rx.schedulers.Schedulers;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Live guide fragment shows you what's on Live for each channel subscribed
 */
public class LiveGuideFragment extends MainFragment implements AbsListView.OnScrollListener, OnRefreshListener {

    /**
     * Tag used for the log line written when programs are requested.
     */
    public static final String TAG = LiveGuideFragment.class.getSimpleName();

    /** Data list */
    private List<LiveGuideFragmentAdapter.RowData> mData;

    /** Data adapter */
    private LiveGuideFragmentAdapter mAdapter;

    /** custom grid view for live guide */
    private CustomGridView mGridView;

    /** pull to refresh layout for live tab */
    private PullToRefreshLayout mPullToRefreshLayout;

    /** main thread handler */
    private Handler mHandler;

    /** root view */
    private View mView;

    /** Subscription for the timed guide refresh */
    private Subscription mLiveGuideRefreshSubscription;

    /** Filter view for live guide fragment */
    private View mFilterTextLayout, mFilterArrow,mFilterErrorView;

    /** Filter text view for live guide fragment */
    private TextView mFilterTextView;

    /** Filter clear button for live guide fragment */
    private Button mFilterClearButton;

    /** Instance of guide filter manager */
    private final FilterManager mFilterManagerInstance = FilterManager.getInstance();

    /**
     * Set in onCreateView from whether the inflated layout contains the filter header bar; every
     * filter view is only looked up, and only touched, when this is true.
     */
    private boolean mHasFilterUI;

    /** true while a data request is in progress */
    private boolean mPendingRequest;
    
    /**
     * Shown when a request starts and hidden in setRefreshComplete; onCreateView also shows it
     * again if a request was still running when the view was rebuilt.
     */
    private ProgressBar mSpinner;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list and adapter are created only when absent, so rows already held by this instance
        // are kept rather than replaced.
        super.onCreate(savedInstanceState);
        // Bound to the main looper so that callbacks arriving on other threads can post their view
        // changes to the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        if (null == mData) {
            mData = new ArrayList<LiveGuideFragmentAdapter.RowData>();
        }
        if (null == mAdapter) {
            // The adapter is built on mData itself, so changes to mData show in the grid only
            // after notifyDataSetChanged.
            mAdapter = new LiveGuideFragmentAdapter(getActivity(), mData);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_live_guide, container, false);
        mGridView = (CustomGridView) mView.findViewById(R.id.live_channel_list);
        mGridView.setAdapter(mAdapter);
        // Scroll events drive paging through onScroll and getNextPage.
        mGridView.setOnScrollListener(this);

        // The same fragment serves layouts with and without a filter bar.
        mHasFilterUI = mView.findViewById(R.id.filter_header_bar) != null;
        if (mHasFilterUI) {
            initFilterBar();
        }
        mPullToRefreshLayout = (PullToRefreshLayout)mView.findViewById(R.id.live_channel_refresh);
        ActionBarPullToRefresh.SetupWizard wizard = ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(R.id.live_channel_list);
        wizard.mOnRefreshListener = this;
        // Options.create() returns a builder, and its mOptions field is the built options object
        // with a scroll distance of half the view height.
        wizard.mOptions = Options.create().scrollDistance(.5f).mOptions;
        wizard.setup(mPullToRefreshLayout);

        ((TextView)mView.findViewById(R.id.full_guide)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View viewIn) {
                Flow.goTo(getActivity(),PathHelper.getFullGuide());
            }
        });
        mSpinner = (ProgressBar) mView.findViewById(R.id.live_spinner);
        // A fresh view over rows that are already loaded reuses them; only an empty list starts an
        // automatic, non-manual load.
        if (mData.isEmpty()) {
            mIsManualRefresh = false;
            refreshData();
        }
        // A request started before the view was rebuilt still owns the spinner, so it is shown
        // again here.
        if (mPendingRequest) {
            mSpinner.setVisibility(View.VISIBLE);
        }
        return mView;
    }

    /**
     * Refresh the UI
     */
    public void refreshLayout() {
        // Posted to the main handler so callers on any thread end up running refreshData on the UI
        // thread.
        mHandler.post(new Runnable() {
            public void run() {
                mIsManualRefresh = false;
                refreshData();
            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        mIsManualRefresh = true;
        refreshData();
    }

    @Override
    public void refreshData() {
        // A load already running, or a fragment being detached or removed, makes this a no-op, so
        // repeated triggers do not start overlapping request chains.
        if (!mPendingRequest && !isDetached() && !isRemoving()) {
            if (NetworkUtil.isNetworkAvailable(AppManager.getContext())) {
                // Rows are cleared before channels are fetched, which also resets the adapter's
                // loaded count back to the first batch.
                clearAdapter();
                mSpinner.setVisibility(View.VISIBLE);
                if (mHasFilterUI) {
                    mFilterErrorView.setVisibility(View.GONE);
                }
                // The flag is set before the asynchronous request starts and is cleared only by
                // setRefreshComplete or by processError.
                mPendingRequest = true;
                getChannels();
            } else {
                processError(TVGuide.ErrorType.NETWORK_ERROR);
            }
        }
    }

    /**
     * Clear the adapter data
     */
    private void clearAdapter() {
        // Locks the shared row list so the snapshot in liveGuideRefreshObservable never copies it
        // halfway through a clear.
        synchronized (mData) {
            mData.clear();
            mAdapter.resetCount();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getChannels() {
        EpgData.getInstance().getChannels(new ChannelRequestInfo(ChannelRequestInfo.RequestType.CHANNEL_ALL, null, new IEpgDataRequestCallback() {

            @Override
            public void onEpgDataRequestSuccess(ChannelsResponse response) {
                // A null reply, or one without a first channel, is reported as a data error, which
                // raises the DATA_ERROR alert instead of the reply's own error type.
                if (response != null && MobiUtil.hasFirstItem(response.getChannels())) {
                    List<Channel> mChannelData;
                    // Filtering applies only when the filter bar exists and this tab has saved
                    // filter settings; if the filter returns null, the unfiltered list is used.
                    if (mHasFilterUI && mFilterManagerInstance.hasFilterSettings(getTAG())) {
                        EpgData.getInstance().setFilterChannels();
                        mChannelData = FilterManager.getInstance().getFilteredChannels(response.getChannels());
                        if (mChannelData == null) {
                            mChannelData = response.getChannels();
                        }
                    } else {
                        mChannelData = response.getChannels();
                    }
                    prepareData(mChannelData);
                } else {
                    processError(TVGuide.ErrorType.GENERIC_ERROR, true);
                }
            }

            @Override
            public void onEpgDataRequestDataFailure(ChannelsResponse response) {
                processError(response.getErrorType());
            }

            @Override
            public void onEpgDataRequestServerFailure(ChannelsResponse response) {
                processError(response.getErrorType());
            }
        }));
    }

    private void prepareData(List<Channel> channels) {
        // The placeholder starts at the current time with its minutes rounded down to a half hour
        // and runs for 10800 seconds, which is three hours.
        long currentOffsetTimeSecond = getCurrentOffsetTimeSecond();
        EpgProgram dummyProgram = new EpgProgram(AppManager.getContext().getString(R.string.to_be_announced), "",
                currentOffsetTimeSecond, (currentOffsetTimeSecond + 10800L), "",
                "", "", "");
        // The single placeholder instance is shared by every row until updateData gives each row
        // its own program; null channels get no row.
        for (Channel channel: channels) {
            if (channel != null) {
                mData.add(new LiveGuideFragmentAdapter.RowData(channel, dummyProgram));
            }
        }
        // get a batch of program
        getProgramBatch();
    }

    private void getProgramBatch() {
        // request a batch of data
        mPendingRequest = true;
        // The adapter count marks how many rows are already loaded, and the batch takes at most
        // the next 20 rows; with 45 rows and 40 loaded, endIndex is 40 + min(5, 20) = 45.
        int endIndex = mAdapter.getCount() + Math.min(mData.size() - mAdapter.getCount(), 20);
        // subList is a view on mData rather than a copy, and it is read immediately to build the
        // channel list.
        List<LiveGuideFragmentAdapter.RowData> currentBatch = mData.subList(mAdapter.getCount(), endIndex);
        List<Channel> channels = new ArrayList<Channel>();
        for (LiveGuideFragmentAdapter.RowData rowData : currentBatch) {
            if (rowData.mChannel == null && rowData.mProgram == null) {
                continue;
            }
            channels.add(rowData.mChannel);
        }
        // The channel order here matches the row order from the adapter count onward, which
        // updateData relies on when it writes the results back.
        getCurrentProgramForChannels(channels);
    }

    /**
     * Load current programs for given channels
     */
    private void getCurrentProgramForChannels(final List<Channel> channels) {
        // request from the current time until three hours later
        long currentTimeMS = DateTimeHelper.getCurrentTimeMillis();
        // 10800000 ms is three hours, matching the placeholder length used for rows.
        long endTimeMS = currentTimeMS + 10800000L;
        ProgramsRequest request = new ProgramsRequest(new Date(currentTimeMS), new Date(endTimeMS), channels);
        TVGuide guide = AppManager.getModels().getTVGuide();
        guide.getPrograms(request, new GuideListenerAdapter() {

            @Override
            public void onProgramRequestSuccess(ProgramsResponse response) {
                // Success and failure both end in updateData, so a batch always advances the
                // loaded count and clears the pending flag, even with no programs.
                updateData(channels, response != null ? response.getPrograms() : null);
            }

            @Override
            public void onProgramRequestFailure(ProgramsResponse response) {
                // With null programs, updateData fills every row in the batch with a
                // to-be-announced entry.
                updateData(channels, null);
            }
        });
        MobiLog.getLog().d(TAG, "Requesting programs for time range: {}ms to {}ms", currentTimeMS, endTimeMS);
    }

    private void updateData(List<Channel> channels, List<List<Program>> allChannelPrograms) {
        // Writing starts at the first row of the batch requested in getProgramBatch, since the
        // adapter count has not moved since then.
        int rowDataIndex = mAdapter.getCount();
        ArrayMap<String, List<Program>> channelPrograms = new ArrayMap<String, List<Program>>();
        // Builds a map from channel id to that channel's program list, keyed by the id of the
        // first non-null program in the list that has a valid channel id.
        if (MobiUtil.isValid(allChannelPrograms)) {
            for (List<Program> currentChannelPrograms : allChannelPrograms) {
                if (!MobiUtil.isValid(currentChannelPrograms)) {
                    // No programs exist, move to next List
                    continue;
                }
                // Iterate the programs in currentChannelPrograms until
                // a non-null program with a valid channelID is found
                for (Program program : currentChannelPrograms) {
                    if (program != null && MobiUtil.isValid(program.getChannelId())) {
                        channelPrograms.put(program.getChannelId(), currentChannelPrograms);
                        break;
                    }
                }
            }
        }
        long currentTimeSeconds = DateTimeHelper.getCurrentTimeSeconds();
        long currentOffsetTimeSecond = getCurrentOffsetTimeSecond();
        for (Channel channel : channels) {
            // it is possible that during loading, program data is refreshed and data size changes
            if (mData.size() <= rowDataIndex) {
                break;
            }
            // A channel with no entry in the map gets a null list, which getCurrentProgram turns
            // into a to-be-announced program.
            EpgProgram epgProgram = getCurrentProgram(channel, channelPrograms.get(channel.getId()), currentTimeSeconds, currentOffsetTimeSecond);
            LiveGuideFragmentAdapter.RowData rowData = mData.get(rowDataIndex);
            rowData.mProgram = epgProgram;
            mData.set(rowDataIndex, rowData);
            rowDataIndex++;
        }
        // Raising the count makes the newly filled rows visible and moves the start of the next
        // batch forward.
        mAdapter.increaseCount();
        setRefreshComplete();
    }

    private long getCurrentOffsetTimeSecond() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(DateTimeHelper.getCurrentTimeMillis()));
        // Round to last 30 minutes
        int minutes = calendar.get(Calendar.MINUTE);
        // Only the minute field changes, for example 14:47:23 becomes 14:30:23, so seconds and
        // milliseconds are kept in the result.
        int diff = minutes % 30;
        minutes = minutes - diff;
        calendar.set(Calendar.MINUTE, minutes);
        return calendar.getTimeInMillis() / 1000L;
    }
    /**
     * set refreshment to completion
     */
    protected void setRefreshComplete() {
        // Cleared first so paging and refreshes can start again, even when the fragment is no
        // longer added and the view work below is skipped.
        mPendingRequest = false;
        if (isAdded() && !isRemoving()) {
            // get these values outside of the handler and within this fragment
            final String tabText = mFilterManagerInstance.getTabText(getTAG());
            final Boolean hasSelectedFilters = mFilterManagerInstance.hasFilterSettings(getTAG());
            // non-blocking its safe to use handler
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                    mSpinner.setVisibility(View.INVISIBLE);
                    mPullToRefreshLayout.setRefreshComplete();
                    if (mHasFilterUI) {
                        mFilterTextLayout.setSelected(hasSelectedFilters);
                        mFilterTextView.setText(tabText);
                        mFilterArrow.setVisibility(hasSelectedFilters ? View.GONE : View.VISIBLE);
                        mFilterClearButton.setVisibility(hasSelectedFilters ? View.VISIBLE : View.INVISIBLE);

                    }
                }
            });
            // Set an observable to refresh the data at the end time of the loaded programs
            liveGuideRefreshObservable();
        }
    }

    /**
     * Errors other than the no-channels case raise an alert for the reply's own error type rather
     * than DATA_ERROR.
     */
    private void processError(TVGuide.ErrorType errorType) {
        processError(errorType, false);
    }

    private void processError(final TVGuide.ErrorType errorType, final boolean isDataError) {
        // check if we're visible
        if (getUserVisibleHint()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // With active filters, an empty or failed result is shown in the in-place
                    // no-content view instead of an alert, except for network errors, which always
                    // raise the alert.
                    if (mHasFilterUI && errorType != TVGuide.ErrorType.NETWORK_ERROR && mFilterManagerInstance.hasFilterSettings(getTAG())) {
                        mFilterErrorView.setVisibility(View.VISIBLE);
                    } else {
                        if (isDataError) {
                            new ErrorAlert.Builder(ErrorType.DATA_ERROR).queue();
                        } else {
                            new ErrorAlert.Builder(errorType).queue();
                        }
                    }
                    // Completing the refresh here hides the spinner, ends the pull-to-refresh
                    // animation and schedules the timed refresh.
                    setRefreshComplete();
                }
            });

        } else {
            // if this is coming back to non visible tab reset the loading flag
            mPendingRequest = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // no need to handle this
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more once the last visible position comes within four rows of the loaded count;
        // with 20 loaded, positions 14 to 16 visible give 17 > 16, which triggers a load.
        boolean loadMore = !mAdapter.isEmpty() && ((firstVisibleItem + visibleItemCount) > mAdapter.getCount() - 4);
        if (loadMore) {
            getNextPage();
        }
    }

    /**
     * function getNextPage, main goal is to get next page so active this function while scroll. make sure
     * there's only one batch to load at a time, check reachedEnd flag.
     */
    private void getNextPage() {
        // reachedEnd is taken from the adapter; the pending flag keeps the many scroll callbacks
        // from starting more than one batch at a time.
        if (!(mAdapter.reachedEnd() || mPendingRequest)) {
            getProgramBatch();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The adapter is redrawn only when the tab becomes visible, so rows updated while hidden
        // show up on return.
        super.setUserVisibleHint(isVisibleToUser);
        // only call to refresh Adapter when guide on visible
        if (isVisibleToUser && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * initialize filter bar in live guide fragment
     */
    private void initFilterBar() {
        // mutate gives this background its own drawable state, so the alpha change does not reach
        // other views that share the same drawable.
        mView.findViewById(R.id.filter_header_bar).getBackground().mutate().setAlpha(
                getResources().getInteger(R.integer.filter_bar_initial_alpha));
        mFilterTextLayout = mView.findViewById(R.id.filter_bar_text_layout);
        mFilterTextView = (TextView) mView.findViewById(R.id.filter_bar);

        mFilterArrow = mView.findViewById(R.id.filter_bar_arrow);
        mFilterClearButton = (Button) mView.findViewById(R.id.filter_bar_clear_button);
        mFilterErrorView=mView.findViewById(R.id.filter_no_content);
        // The arrow shows only when no filter is set, and the clear button only when one is;
        // setRefreshComplete and updateFilterUI repeat this same rule.
        final boolean hasFilterSettings = mFilterManagerInstance.hasFilterSettings(getTAG());
        mFilterTextView.setText(mFilterManagerInstance.getTabText(getTAG()));
        mFilterTextLayout.setSelected(hasFilterSettings);

        mFilterTextLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View viewIn) {
                mFilterManagerInstance.showFilterDialog(getTAG(), null);
            }
        });

        // if no filters are set, show arrow
        mFilterArrow.setVisibility(hasFilterSettings ? View.GONE : View.VISIBLE);

        // if no filters are set, hide clear button
        mFilterClearButton.setVisibility(hasFilterSettings ? View.VISIBLE : View.INVISIBLE);
        mFilterClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the saved settings are cleared here; the views and data are updated by
                // other callers, such as notifyUniversalFilterChanged.
                mFilterManagerInstance.clearFilterSettings(getTAG());
            }
        });
    }

    /**
     * update filter UI
     */
    private void updateFilterUI() {
        if (mHasFilterUI) {
            final String tabText = mFilterManagerInstance.getTabText(getTAG());
            final Boolean hasSelectedFilters = mFilterManagerInstance.hasFilterSettings(getTAG());
            // The no-content view is shown only when filters are set and the filtered channel
            // count is zero.
            final Boolean hasChannels = EpgData.getInstance().getFilteredChannelCount() > 0;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFilterTextView.setText(tabText);
                    mFilterTextLayout.setSelected(hasSelectedFilters);
                    mFilterTextView.invalidate();
                    mFilterArrow.setVisibility(hasSelectedFilters ? View.GONE : View.VISIBLE);
                    mFilterClearButton.setVisibility(hasSelectedFilters ? View.VISIBLE : View.INVISIBLE);
                    mFilterErrorView.setVisibility(!hasSelectedFilters || hasChannels ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyUniversalFilterChanged() {
        // The filter bar is updated first, then a full non-manual reload runs, which clears rows
        // and refetches channels under the new filter.
        updateFilterUI();
        mIsManualRefresh=false;
        refreshData();
    }

    @Override
    public String getScreenName() {
        return "Home/LiveOnNow";
    }

    public String getTAG() {
        // This key is used for every FilterManager lookup, so changing it detaches the tab from
        // the filter settings already saved under it.
        return "LiveGuideFragment";
    }

    /**
     * This method returns the current program. If current program does not exist, it returns to be announced program.
     *
     * @param channel current {@link Channel}
     * @param programList List of {@link Program}
     * @param currentTimeSeconds current time in seconds
     * @param currentOffsetTimeSecond current time rounded down to the last half hour, in seconds
     * @return {@link EpgProgram}
     */
    private EpgProgram getCurrentProgram(Channel channel, List<Program> programList, long currentTimeSeconds, long currentOffsetTimeSecond) {
        // The loop treats the list as ordered by start time: it stops at the first program
        // starting after now and takes the first one whose end time is at or after now.
        EpgProgram epgProgram = null;

        // take first program that matches, and return, break if program starts after current time
        if (MobiUtil.hasFirstItem(programList)) {
            for (Program program : programList) {
                if (program == null) {
                    continue;
                }
                if (program.getStartTime() > currentTimeSeconds) {
                    break;
                }

                if (currentTimeSeconds <= program.getEndTime()) {
                    epgProgram = EpgProgram.fromProgram(program);
                    break;
                }
            }
        }

        // No current program yields a placeholder from the rounded half hour until the next
        // program starts, or three hours if none starts later; at 14:47 with a program at 15:00,
        // it runs 14:30 to 15:00.
        if (null == epgProgram) {
            // no current program: set a TBA program until the next program starts, or 3 hours long
            String toBeAnnounced = AppManager.getContext().getString(R.string.to_be_announced);
            long tbaEndTime = getStartTimeOfNextProgram(programList, currentTimeSeconds);
            tbaEndTime = tbaEndTime <= 0 ? (currentOffsetTimeSecond + 10800L
                    ) : tbaEndTime;
            epgProgram = new EpgProgram(toBeAnnounced, "", currentOffsetTimeSecond, tbaEndTime, "", "","", channel.getId());
            // The flag marks the placeholder built here; the shared placeholder from prepareData
            // does not set it.
            epgProgram.setToBeAnnounced(true);
        }
        return epgProgram;
    }

    /**
     * get start time of next program
     *
     * @param programList
     *            the list of channel's programs
     * @param currentTime
     *            current time in seconds
     * @return the start time of next program or -1 if it doesn't exist
     */
    private long getStartTimeOfNextProgram(final List<Program> programList, final long currentTime) {
        // Returns the first positive start time at or after currentTime, in list order; programs
        // with non-positive start times are skipped, and a null list or no match gives -1.
        long startTime;
        // take first program starting at or after current time
        if (null != programList) {
            for (Program program : programList) {
                if (null == program) {
                    continue;
                }
                if (program.getStartTime() <= 0) {
                    // don't check invalid program time

                } else if (currentTime <= program.getStartTime()) {
                    startTime = program.getStartTime();
                    if (startTime > 0 && currentTime <= startTime) {
                        // return start time of next program
                        return startTime;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Used to resume the UI of the fragment
     */
    @Override
    public void refreshUI(String action) {
        // Only redraws existing rows; it starts no request.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Schedules a refresh of the program data at the earliest end time of the loaded programs
     */
    private void liveGuideRefreshObservable() {
        // At most one timer is kept, so a new schedule always cancels the previous one.
        if (mLiveGuideRefreshSubscription != null) {
            mLiveGuideRefreshSubscription.unsubscribe();
        }
        if (!MobiUtil.isEmpty(mData)) {
            final List<LiveGuideFragmentAdapter.RowData> rowSnapshot;
            synchronized (mData) {
                // The copy is taken under the same lock as clearAdapter, and the stream then reads
                // the copy instead of the live list.
                rowSnapshot = new ArrayList<LiveGuideFragmentAdapter.RowData>(mData);
            }
            Observable<Long> observable = Observable.from(rowSnapshot).map(new Func1<LiveGuideFragmentAdapter.RowData, Long>() {
                @Override
                public Long call(LiveGuideFragmentAdapter.RowData data) {
                    // Rows with no program, or a non-positive end time, are dropped by the filter
                    // below, so they never decide when the timer fires.
                    return data.mProgram == null ? -1L : data.mProgram.mEndEpochSeconds;
                }
            }).filter(new Func1<Long, Boolean>() {
                @Override
                public Boolean call(Long endProgramSec) {
                    return endProgramSec > 0;
                }
            });
            // Long.MAX_VALUE seeds the reduction, so the reducer keeps the smallest end time; if
            // no row has a positive end time, the seed itself is emitted and the timer is set so
            // far ahead that it does not fire in practice.
            Long seed = Long.MAX_VALUE;
            Func2<Long, Long, Long> reducer = new Func2<Long, Long, Long>() {
                @Override
                public Long call(Long currentValue, Long value) {
                    return value >= currentValue ?
                            currentValue : value;
                }
            };
            mLiveGuideRefreshSubscription = Observable.create(new OnSubscribeReduceSeed<Long, Long>(observable, seed, reducer))
                    .flatMap(new Func1<Long, Observable<Long>>() {
                        @Override
                        public Observable<Long> call(Long endProgramSec) {
                            // The delay is the earliest end time minus now, in seconds; with ends
                            // at 14:45 and 15:00 and now 14:40, the timer fires after 300 seconds.
                            return Observable.timer(endProgramSec - DateTimeHelper.getCurrentTimeSeconds(), TimeUnit.SECONDS);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long timeDuration) {
                                // Runs on the main thread because of observeOn, and goes through
                                // the same guards as any other refresh.
                                refreshData();
                            }
                        });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the pending timer so it cannot call refreshData after the fragment has left its
        // activity.
        if (mLiveGuideRefreshSubscription != null) {
            mLiveGuideRefreshSubscription.unsubscribe();
        }
    }
}
