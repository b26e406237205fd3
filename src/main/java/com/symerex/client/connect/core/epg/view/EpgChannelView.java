package com.symerex.client.connect.core.epg.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgEvents;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.BusProvider;
import com.symerex.client.guide.Channel;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * EpgChannelView is responsible for displaying channel number and icon in EPG
 * <p/>
 * TODO Combine EpgChannelView and EpgView.
 */
public class EpgChannelView extends ViewGroup {
    public static final String TAG = EpgChannelView.class.getSimpleName();

    /** layout indicator for end of list */
    private static final int END_OF_LIST = -1;

    /** layout indicator for no data */
    private static final int LAYOUT_NO_DATA = 1;

    /** layout indicator for data load */
    private static final int LAYOUT_INITIAL_LOAD = 2;

    /** layout indicator for normal state */
    private static final int LAYOUT_NORMAL = 0;

    /** layout indicator for date change */
    private static final int LAYOUT_UPDATE_INDICATORS = 3;

    /** View cache */
    private LinkedList<EpgChannelItemView> mViewCache;

    /** selected channel view */
    private WeakReference<EpgChannelItemView> mChannelViewSelected;

    /** total channel count */
    private int mChannelCount;

    /** vertical scroll travel counted in rows */
    private int mScrollYTravelTracker;

    /** previous Y scroll value */
    private int mPreviousScrollY;

    /** current Y scroll value */
    private int mCurrentScrollY;

    /** is data is changed on date change */
    private boolean mDateChanged = false;

    /** first visible channel number on screen */
    private int mFirstRow;

    /** last visible channel number on screen */
    private int mLastRow;

    /** channel clicked index */
    private int mChannelSelectedIndex;

    /** EpgView adapter */
    private EpgViewAdapter mAdapter;

    private boolean mScrollVertically;

    private Context mContext;

    /** Type of layout depending on the state of the channel data */
    private int mLayoutMode;

    /** Android Layout Params */
    private ViewGroup.LayoutParams mEpgChannelLayoutParams;

    /** true for TV, false otherwise */
    private boolean mIsTV;

    /** channel item click listener */
    private View.OnClickListener mEpgChannelClickListener;

    /** External Click Listener */
    private ExternalClickListener mExternalClickListener;

    public EpgChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EpgChannelView(Context context) {
        this(context, null);
        init();
    }

    public void setExternalClickListener(ExternalClickListener listener) {
        mExternalClickListener = listener;
    }

    private void init() {
        /* layout data */
        mLayoutMode = LAYOUT_NO_DATA;

        /* cache data */
        mViewCache = new LinkedList<>();

        // Counts scroll travel in whole rows; recycleViews adds or removes one row each time the
        // scroll crosses a row boundary past this value.
        mScrollYTravelTracker = 1;

        /* show data default */
        mChannelSelectedIndex = -1;

        mExternalClickListener = null;

        /* initial scroll data */
        mPreviousScrollY = 0;
        mCurrentScrollY = 0;

        setWillNotDraw(false);
        mIsTV = AppManager.isTVDevice();

        /* channel view on click listener */
        mEpgChannelClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int channelIndex = ((EpgChannelItemView)v).getRow();
                setSelected(channelIndex);
                // Analytics
                Channel selectedChannel = EpgData.getInstance().getChannelByIndex(channelIndex);
                if (selectedChannel == null) {
                    return;
                }
                Analytics.fillNavigationInfo("", "", Integer.valueOf(channelIndex), "",
                        "", "live channel", selectedChannel.getName());
                Analytics.logTileInfo();

                ExternalClickListener listener = mExternalClickListener;
                if (listener != null) {
                    listener.onChannelClicked(selectedChannel);
                }
                else {
                    Flow.goTo((Activity)mContext, PathHelper.getChannelDetails(selectedChannel));
                }
            }
        };

        mEpgChannelLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @return true if view is ready to be drawn.
     */
    protected boolean hasData() {
        return mAdapter != null && mAdapter.getChannelCount() > 0;
    }

    /**
     * Marks the channel as selected. Currently does nothing.
     * @param firstVisibleChannel The index of the channel
     */
    public void setSelected(int firstVisibleChannel) {
        /* do nothing */
    }

    /**
     * Sets the view that receives focus to the right of the channel
     * @param channelIndex The index of the channel
     * @param nextViewId The id of the view to focus next to the right
     */
    public void setChannelFocusable(int channelIndex, int nextViewId) {
        // Sets the focus target on the displayed row view bound to this channel.
        for (int i = 0; i < getChildCount(); i++) {
            EpgChannelItemView channelItemView = (EpgChannelItemView)getChildAt(i);
            if (channelItemView.getRow() == channelIndex) {
                channelItemView.setNextFocusRightId(nextViewId);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scrollTo(int x, int y) {
        /* only need to handle vertical scroll */
        mCurrentScrollY = y;
        // The x offset is dropped, so this column only ever scrolls vertically with the grid.
        super.scrollTo(0, y);
    }

    /**
     * Track the vertical scroll to perform channel view measure
     * @param isHorizontal Flag to indicate if the scroll direction is horizontal
     * @param isVertical Flag to indicate if the scroll direction is vertical
     * @param x The x scroll value
     * @param y The y scroll value
     */
    public void scrollTo(boolean isHorizontal, boolean isVertical, int x, int y) {
        /* track vertical scroll */
        mScrollVertically = isVertical;

        /* scroll vertically */
        scrollTo(0, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The mode changes as a state machine: NO_DATA does nothing, INITIAL_LOAD builds rows,
        // then NORMAL recycles rows on scroll. UPDATE_INDICATORS lays out once and returns to
        // NORMAL.
        switch (mLayoutMode) {
            case LAYOUT_INITIAL_LOAD:
                addInitialViews();
                /* After a date change, lay out again and update the indicators */
                if (mDateChanged) {
                    mDateChanged = false;
                    // A second layout pass is needed so the rows are laid out again in
                    // UPDATE_INDICATORS mode after a date change.
                    requestLayout();
                    mLayoutMode = LAYOUT_UPDATE_INDICATORS;
                }
                else {
                    mLayoutMode = LAYOUT_NORMAL;
                }
                break;
            case LAYOUT_NORMAL:
                recycleViews();
                break;
            case LAYOUT_UPDATE_INDICATORS:
                layoutChildren(true);
                mLayoutMode = LAYOUT_NORMAL;
                return;
            case LAYOUT_NO_DATA:
                return;
            default:
                break;
        }
        layoutChildren(false);
    }

    /**
     * Add intial channel views.
     */
    private void addInitialViews() {
        mFirstRow = 0;

        /* visible rows plus 20 extra rows */
        mLastRow = Math.min(mChannelCount - 1, (int)Math.ceil(getHeight() / EpgConfig.ROW_HEIGHT)
                + EpgConfig.VERTICAL_BUFFER);
        for (int i = mFirstRow; i <= mLastRow; ++i) {
            EpgChannelItemView rowView =
                    mAdapter.getView(i, getCachedView());
            if (rowView != null) {
                addView(rowView, END_OF_LIST);
            }
        }

        MobiLog.getLog().d(TAG, "Initial load complete from first row {} to last row {}"
                + " | current cache size {}", mFirstRow, mLastRow, mViewCache.size());
    }

    /**
     * Recycle channel views based on scrolling position
     */
    private void recycleViews() {
        boolean removed;
        EpgChannelItemView childView;

        /* scroll vertically */
        if (mScrollVertically) {
            /* calculate whether scrolling upward or downward */
            boolean scrollingDownward = (mCurrentScrollY - mPreviousScrollY > 0);
            // Row index of the current top edge; for example, scrollY 350 with ROW_HEIGHT 100
            // gives 3.
            int currentScrollTravelTracker = mCurrentScrollY / EpgConfig.ROW_HEIGHT;

            /* scrolling downward */
            while (scrollingDownward
                    && (currentScrollTravelTracker > mScrollYTravelTracker)
                    && (mLastRow + 1 < mChannelCount)) {
                /* update vertical scroll travel tracker */
                ++mScrollYTravelTracker;

                /* detach view as many as possible */
                removed = false;
                childView = (EpgChannelItemView)getChildAt(0);
                // Takes every leading child whose row equals mFirstRow, so duplicate views bound
                // to the same row all go back to the cache.
                while (childView.getRow() == mFirstRow) {
                    removeViewInLayout(childView);
                    mViewCache.addLast(childView);
                    childView = (EpgChannelItemView)getChildAt(0);
                    removed = true;

                    MobiLog.getLog().d(TAG, "Detached view on scrolling downward {}",
                            childView.toString());
                }

                /* update first row */
                if (removed) {
                    mFirstRow += 1;
                }

                /* attach a view */
                ++mLastRow;
                // A cached view, if there is one, is rebound to the new last row before being
                // appended.
                childView = mAdapter.getView(mLastRow, getCachedView());
                if (childView != null) {
                    /* add view to last in ViewGroup */
                    addView(childView, END_OF_LIST);

                    MobiLog.getLog().d(TAG, "Attached new view on scrolling downward {}",
                            childView.toString());
                }
            }

            /* scrolling upward */
            while (!scrollingDownward
                    && (currentScrollTravelTracker <= (mScrollYTravelTracker - 1))
                    && (mFirstRow > 0)) {
                /* update vertical scroll travel tracker */
                --mScrollYTravelTracker;

                /* detach view as many as possible */
                removed = false;
                childView = (EpgChannelItemView)getChildAt(getChildCount() - 1);
                while (childView.getRow() == mLastRow) {
                    removeViewInLayout(childView);
                    mViewCache.addLast(childView);
                    childView = (EpgChannelItemView)getChildAt(getChildCount() - 1);
                    removed = true;

                    MobiLog.getLog().d(TAG, "Detached view on scrolling upward {}",
                            childView.toString());
                }

                /* update last row */
                if (removed) {
                    mLastRow -= 1;
                }

                /* attach a view */
                --mFirstRow;
                childView = mAdapter.getView(mFirstRow, getCachedView());
                if (childView != null) {
                    addView(childView, 0);

                    MobiLog.getLog().d(TAG, "Attached new view on scrolling upward {}",
                            childView.toString());
                }
            }

            /* track vertical scrolling */
            mPreviousScrollY = mCurrentScrollY;
            // The flag is cleared here, so recycling happens only on a layout that follows a
            // vertical scrollTo.
            mScrollVertically = false;
        }
    }

    /**
     * Add view to this container
     * @param view The view to add.
     * @param index The index at which to add the view.
     */
    private void addView(final EpgChannelItemView view, int index) {
        // Adds the view without requesting another layout, because this runs during onLayout.
        // Measuring is done by hand to full width and exactly one row height.
        addViewInLayout(view, index, mEpgChannelLayoutParams, true);
        view.measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(EpgConfig.ROW_HEIGHT, MeasureSpec.EXACTLY));
        view.setOnClickListener(mEpgChannelClickListener);

        if (mIsTV) {
            // A new focus listener is attached every time a view is recycled. The parent must be
            // an EpgView.
            view.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((EpgView)getParent()).onFocusedRow(view.getRow());
                    }
                }
            });
        }
        MobiLog.getLog().d(TAG, "Added new view {}", view.toString());
    }

    /**
     * Layout all views.
     * @param updateAllIndicators For date change, we want all views to update their state with new
     *            data
     */
    private void layoutChildren(boolean updateAllIndicators) {
        /* layout worker */
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final EpgChannelItemView child = (EpgChannelItemView)getChildAt(i);
            // Children are placed at absolute row offsets in content coordinates; scrollY moves
            // them into view.
            int channelItemTop = child.getRow() * EpgConfig.ROW_HEIGHT;
            child.layout(0, channelItemTop, getWidth(), channelItemTop +
                    EpgConfig.ROW_HEIGHT);
        }
    }

    /**
     * Get cached view
     * @return The cached view.
     */
    private EpgChannelItemView getCachedView() {
        EpgChannelItemView cachedView = null;
        if (!mViewCache.isEmpty()) {
            // The cache is used as a stack: last in, first out.
            cachedView = mViewCache.removeLast();
        }
        return cachedView;
    }

    /**
     * Moves all child views to the view cache and removes them from the hierarchy.
     */
    private void cacheAndDetachChildren() {
        final int childCount = this.getChildCount();
        if (childCount > 0) {
            // Children are pushed in reverse so the first child ends up last and is reused first
            // by getCachedView.
            for (int i = childCount - 1; i >= 0; --i) {
                mViewCache.addLast((EpgChannelItemView)this.getChildAt(i));
            }
            this.removeAllViews();
            MobiLog.getLog().d(TAG, "cacheAndDetachChildren() -> current cache count {}",
                    mViewCache.size());
        }
    }

    /**
     * Runnable to post request layout
     */
    private void postRequestLayout() {
        // The layout request is posted, so a request made during a layout pass or off the layout
        // cycle runs on the next UI loop.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Reset data
     * @param layoutMode The new layout mode.
     */
    private void resetData(int layoutMode) {
        /* cache channel view and remove from hierarchy */
        cacheAndDetachChildren();
        // Must match the start value set in init, or the scroll tracking drifts after a reset.
        mScrollYTravelTracker = 1;
        /* set layout mode */
        mLayoutMode = layoutMode;

        requestLayout();
    }

    /**
     * Refresh data.
     */
    public void refreshData() {
        resetData(LAYOUT_NO_DATA);
    }

    /**
     * Called when the day changes.
     */
    protected void onDayChange() {

    }

    /**
     * SetAdapter on the EpgView
     * @param adapter The adapter to set.
     */
    protected void setAdapter(EpgViewAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Shut down on EpgChannelView
     */
    protected void shutdown() {
        mAdapter = null;
        mViewCache.clear();
        removeAllViews();
    }

    /**
     * Registers this view on the event bus.
     */
    protected void onStartHook() {
        BusProvider.getInstance().register(this);
    }

    /**
     * Unregisters this view from the event bus and removes all views.
     */
    protected void onStopHook() {
        BusProvider.getInstance().unregister(this);
        removeAllViews();
        // The next data event or layout rebuilds the visible rows from scratch.
        mLayoutMode = LAYOUT_INITIAL_LOAD;
    }

    /**
     * Handle the event signalling that channel data has been parsed and indexed.
     * @param event ChannelDataParsedAndIndexedEvent indicating new EPG data.
     */
    public void onChannelDataParsedAndIndexed(EpgEvents.ChannelDataParsedAndIndexedEvent event) {
        MobiLog.getLog().d(TAG, "ChannelDataIndexedEvent received.");

        /* set channel count */
        mChannelCount = mAdapter.getChannelCount();

        /* just call request layout */
        if (mLayoutMode != LAYOUT_NORMAL) {
            mLayoutMode = LAYOUT_INITIAL_LOAD;
        }
        postRequestLayout();
    }

    /**
     * External click listener
     */
    public interface ExternalClickListener {
        public void onChannelClicked(Channel channel);
    }

}
