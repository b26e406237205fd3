package com.symerex.client.connect.core.epg.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.SelectionObject;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgEvents;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Hosts the EPG: channel list, program grid, time line, live button and live-time indicator, and
 * keeps all of their scroll offsets in step through scrollTo. Scroll limits and sizes live in
 * static EpgConfig fields, so only one EpgView should be laid out at a time.
 */
public class EpgView extends RelativeLayout implements EpgScrollListener {
    public static final String TAG = EpgView.class.getSimpleName();

    // Time in milliseconds since the last smooth scroll after which a new smooth scroll flings
    // instead of jumping directly.
    private static final int DEFAULT_SCROLLER_DURATION = 250;
    // The minimum fling velocity used for key-driven scrolling
    private static final int MINIMUM_VELOCITY = 2000;
    // Minute within a 30 minute interval from which snapping goes to the next interval
    private static final long SNAP_TIME_FRAME_DEMARCATION = 15L;

    // The selected items index (EPG day) in the date selector dropdown
    private int mSelectedItemIndex = 0;

    // The current scroll in the right, x direction
    private int mScrollX = 0;
    // The current scroll in the down, y direction
    private int mScrollY = 0;

    // Used to track what the distance of the pointer must be from its original position before
    // it is considered to be an actual scroll
    private int mTouchSlop;
    // The last x-position of the recorded by the most recent motion event
    private int mLastTouchX;
    // The last y-position of the recorded by the most recent motion event
    private int mLastTouchY;
    // Determines speed during touch scrolling
    private VelocityTracker mVelocityTracker;

    // Used during scrolling to retrieve the new offset from the fling.
    private OverScroller mScroller;
    // The minimum velocity to be used for flinging
    private int mMinimumVelocity;
    // The maximum velocity to be used for flinging
    private int mMaximumVelocity;
    // Time of the last smooth scroll, used to decide between flinging and jumping.
    private long mLastScroll;
    // Set to true on touch release so the scroll snaps to the time frame and row once finished
    private boolean mCanSnap;
    // Whether a touch drag is in progress
    private boolean mIsBeingDragged;

    // These variables track whether the EpgView should scroll up/down or right/left.
    // Their values need to be set prior to scrolling.
    private boolean mScrollVertically;
    private boolean mScrollHorizontally;

    private static boolean mLongPressActive = false;

    /****** Start values ******/

    // Width of the time line and the program grid.
    private int mContentWidth;

    // These hold Unix timestamps in seconds.
    private static long sStartEpochSeconds = 0;
    private static long sEndEpochSeconds = 0;
    private static long sCurrentDayEpochSeconds = 0;

    // This array holds the midnight of each day to be shown.
    private ArrayList<Date> mDateList;

    // Whether the next layout should scroll to the current time
    private boolean mInitialLoad = true;
    final Handler mHandler = new Handler();

    private boolean mIsTv;

    private boolean mIsChannelFocused;

    // Keeps track of the middle visible row of the EPG
    private int mMiddleTvRow;

    // This is used to know many "hidden" rows to skip
    private int mOffsetFromMiddleRow = 0;

    /****** View references ******/
    private EpgViewAdapter mAdapter;
    private EpgChannelView mChannelView;
    private EpgContentView mContentView;
    private EpgTimeLineView mTimeLineView;
    private EpgLiveBtnView mLiveBackView;
    private EpgLiveTimeIndicatorView mTimeIndicatorView;
    private LinearLayout mDateBtn;
    private View mEpgTimeBar;
    private ImageView mDateArrow;
    private PopupWindow mDateSelector;
    private ArrayList<SelectionObject> mDateSelectorArrayList;

    // Used to track whether or not an offset has been applied
    private boolean mContentIsOffset;
    private BroadcastReceiver mDateChangeReceiver;

    /****** OverScroll Glow ******/
    private EdgeEffectCompat mEdgeGlowTop;
    private EdgeEffectCompat mEdgeGlowBottom;
    private EdgeEffectCompat mEdgeGlowLeft;
    private EdgeEffectCompat mEdgeGlowRight;

    private AppManager mAppManager;

    public EpgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void updateDate() {
        MobiLog.getLog().d(TAG, "sCurrentDayEpochSeconds {} range from {} to {}", sCurrentDayEpochSeconds,
                sStartEpochSeconds, sEndEpochSeconds);
        // check if we're passing midnight, which means all dates on the
        // right side of the EPG need to be updated
        long timeMidnight = DateTimeHelper.getCurrentDayMidnightTimeSeconds();
        mContentView.updateProgramView();
        Calendar calendar = Calendar.getInstance();

        Date date = new Date();
        date.setTime(DateTimeHelper.getCurrentTimeMillis());
        calendar.setTime(date);

        // The minutes past the last half hour. With a ticking broadcast once a minute, a result of
        // 0 means a half-hour boundary has just passed, for example at 14:30, where 30 % 30 is 0.
        int modulo = calendar.get(Calendar.MINUTE) % 30;

        // sCurrentDayEpochSeconds only differs from today's midnight after the device clock has
        // crossed midnight, or after the app stayed in the background past it.
        if (timeMidnight != sCurrentDayEpochSeconds) {
            MobiLog.getLog().d(TAG, "day changed from {} to {}", sCurrentDayEpochSeconds, timeMidnight);

            // reset the sCurrentDayEpochSeconds to today
            sCurrentDayEpochSeconds = timeMidnight;

            // save the selected date before changing date ranges
            long savedDateInMillis = sStartEpochSeconds + mSelectedItemIndex * SECONDS_PER_DAY;

            // save the scroll location before changing date ranges
            long scrollLocationInMillis = scrollXToEpochSeconds(mScrollX);

            // rebuild dates list from the updated sCurrentDayEpochSeconds
            long startTime = sCurrentDayEpochSeconds;
            // The new range starts at today's midnight and covers DAYS_AFTER + 1 whole days.
            // Unlike onFinishInflate, it does not subtract one second at the end.
            long endTime = sCurrentDayEpochSeconds + (EpgConfig.DAYS_AFTER + 1) * SECONDS_PER_DAY;
            // prepareDateList also overwrites the static start, end and current-day fields, so
            // every conversion below uses the new range.
            mDateList = prepareDateList(startTime, endTime, timeMidnight);

            // get selected date index prior to midnight and make sure it's in the bounds
            int selectedIndex = (int) ((savedDateInMillis - startTime) / SECONDS_PER_DAY);
            if (selectedIndex < 0 || selectedIndex > EpgConfig.DAYS_AFTER) {
                selectedIndex = 0;
            }

            // set the itemSelected list for dateSelector dropdown
            setDateSelectorList();
            // selectDateIndex reads mDateSelectorArrayList, so setDateSelectorList must run before
            // it.
            selectDateIndex(selectedIndex);
            animateSetDateView(selectedIndex);

            // set the times and widths for epg views
            mTimeLineView.setTimeRange(startTime, endTime);
            mLiveBackView.setTimeRange(startTime, endTime);
            mContentView.setTimeRange(startTime, endTime);
            mTimeIndicatorView.setTimeRange(startTime, endTime);
            EpgData.setTimeRange(startTime, endTime);

            // we need to redraw the date grid if currently open
            if (mDateSelector != null && mDateSelector.isShowing()) {
                showDateSelectorDialog();
            }

            // programGrid will reset the wrong scroll location for the selected item index,
            // need to fix by setting it to the last location saved prior to date change
            int newXScroll = epochSecondsToScrollX(scrollLocationInMillis);
            if (newXScroll < 0) {
                // epochSeconds belongs to the day before which has been dumped,
                // hence moving to the the first day of the date range
                newXScroll = 0;
            }
            // Clears the live-time lower bound so the scrollTo below is not clamped by the
            // previous day's value.
            EpgConfig.MIN_SCROLL_X = 0;
            setScrollingBehaviour(false);
            scrollTo(newXScroll, mScrollY);
        } else {
            // we're not on midnight check against 30 min intervals to see if time indicator
            // requires update
            if (modulo == 0) {
                // Every half hour, moves MIN_SCROLL_X forward to the new current half hour and
                // scrolls again within the new bounds.
                scrollToCurrentTime(mScrollX, mScrollY);
            }
        }

        // update the live time indicator
        updateLiveTimeIndicator();
    }

    public void refreshData() {
        mContentView.resetLayout();
    }

    public void resetData() {
        mInitialLoad = true;
        mChannelView.refreshData();
        mContentView.refreshData();
    }

    private void updateLiveTimeIndicator() {
        // update the live time indicator
        mTimeIndicatorView.updateLiveTimeIndicator();
    }

    private void setResources(Context context) {
        Bitmap epgBtnPlayNormal;
        Bitmap epgBtnPlayPressed;
        Bitmap epgBtnPurchaseNormal;
        Bitmap epgBtnPurchasePressed;
        Bitmap epgBtnPrepaidNormal;
        Bitmap epgBtnPrepaidPressed;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This call only reads the bounds, because inJustDecodeBounds is set. It returns no
        // bitmap, and the options are not passed to any later decode.
        BitmapFactory.decodeResource(context.getResources(), R.drawable.program_cell_extended_bg, options);
        epgBtnPlayNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_epg_play_norm);
        epgBtnPlayPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_epg_play_press);
        epgBtnPurchaseNormal = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.btn_epg_premium_norm);
        epgBtnPurchasePressed = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.btn_epg_premium_press);
        epgBtnPrepaidNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_epg_prepaid_norm);
        epgBtnPrepaidPressed = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.btn_epg_prepaid_press);

        // The decoded buttons are stored in static EpgResources fields that the child views share,
        // and each new EpgView replaces them.
        EpgResources.epgBtnPlayNormal = epgBtnPlayNormal;
        EpgResources.epgBtnPlayPressed = epgBtnPlayPressed;
        EpgResources.epgBtnPurchaseNormal = epgBtnPurchaseNormal;
        EpgResources.epgBtnPurchasePressed = epgBtnPurchasePressed;
        EpgResources.epgBtnPrepaidNormal = epgBtnPrepaidNormal;
        EpgResources.epgBtnPrepaidPressed = epgBtnPrepaidPressed;
    }

    private void init(Context context) {
        setWillNotDraw(false);
        mAppManager = (AppManager) context.getApplicationContext();
        setResources(context);

        mIsTv = AppManager.isTVDevice();
        // This starts out true so that D-pad left and right scroll the grid until the date button
        // takes focus.
        mIsChannelFocused = true; // To make sure the left grid is flickable

        mScroller = new OverScroller(context);
        final ViewConfiguration touchConfig = ViewConfiguration.get(getContext().getApplicationContext());

        mTouchSlop = touchConfig.getScaledTouchSlop();
        mMinimumVelocity = touchConfig.getScaledMinimumFlingVelocity();
        mMaximumVelocity = touchConfig.getScaledMaximumFlingVelocity();

        mAdapter = new EpgViewAdapter(context);
        // The receiver posts to the main looper, so updateDate always touches the views on the UI
        // thread.
        mDateChangeReceiver = new DateChangeReceiver(new Handler(Looper.getMainLooper()));
        EpgConfig.ROW_HEIGHT = getResources().getDimensionPixelSize(R.dimen.EpgRowHeight);
        EpgConfig.MINUTES_TO_SHOW = getResources().getInteger(R.integer.minutes_to_show);

        mEdgeGlowTop = new EdgeEffectCompat(context);
        mEdgeGlowBottom = new EdgeEffectCompat(context);
        mEdgeGlowLeft = new EdgeEffectCompat(context);
        mEdgeGlowRight = new EdgeEffectCompat(context);

        // recomputed once the channel data has been indexed
        mMiddleTvRow = (int) Math.ceil(getHeight() / EpgConfig.ROW_HEIGHT) / 2;

        EpgConfig.STARTING_OFFSET_TIME = 0;

        // The horizontal buffer is six update intervals long.
        EpgConfig.HORIZONTAL_BUFFER_IN_TIME = EpgConfig.MINUTES_TO_UPDATE * 6;
    }

    private boolean canScroll() {
        // Touch scrolling is allowed only when the content is taller or wider than the display
        // area.
        return EpgConfig.DISPLAY_HEIGHT < EpgConfig.EPG_HEIGHT || EpgConfig.DISPLAY_WIDTH < EpgConfig.EPG_WIDTH;
    }

    private void computeHeightHelperConstants() {
        // The grid height grows with the channel count. MAX_SCROLL_Y is never negative, so it is 0
        // when every row fits.
        EpgConfig.EPG_HEIGHT = mAdapter.getChannelCount() * EpgConfig.ROW_HEIGHT;
        EpgConfig.MAX_SCROLL_Y = EpgConfig.EPG_HEIGHT > EpgConfig.DISPLAY_HEIGHT ? EpgConfig.EPG_HEIGHT
                - EpgConfig.DISPLAY_HEIGHT : 0;
        // The integer division runs before Math.ceil, so the ceil does nothing. For example, a
        // height of 1000 with a row height of 120 gives 8 / 2 = 4.
        mMiddleTvRow = (int) Math.ceil(getHeight() / EpgConfig.ROW_HEIGHT) / 2;

        MobiLog.getLog().d(TAG, "New EPG_HEIGHT is {} and MAX_SCROLL_Y is {}", EpgConfig.EPG_HEIGHT,
                EpgConfig.MAX_SCROLL_Y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (isEnabled()) {
            int restoreCount;
            super.draw(canvas);
            // A null check on one glow stands for all four, since init creates them together.
            if (mEdgeGlowTop != null) {
                final int topPosition = mChannelView.getTop();
                final int height = canvas.getHeight() - topPosition;
                final int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
                // Each glow is drawn in its own rotated and translated canvas state, and that
                // state is restored afterwards. invalidate() keeps frames coming until the glow
                // animation finishes.
                if (!mEdgeGlowTop.isFinished()) {
                    restoreCount = canvas.save();

                    canvas.translate(getPaddingLeft(), topPosition);
                    mEdgeGlowTop.setSize(width, height);

                    mEdgeGlowTop.draw(canvas);
                    canvas.restoreToCount(restoreCount);
                    invalidate();
                }
                if (!mEdgeGlowBottom.isFinished()) {
                    restoreCount = canvas.save();

                    // A 180° rotation about the origin followed by a negative translate puts the
                    // top-style glow at the bottom edge, facing up.
                    canvas.rotate(180, 0, 0);
                    canvas.translate(-width - getPaddingLeft(), -height - topPosition);
                    mEdgeGlowBottom.setSize(width, height);

                    mEdgeGlowBottom.draw(canvas);
                    canvas.restoreToCount(restoreCount);
                    invalidate();
                }
                if (!mEdgeGlowLeft.isFinished()) {
                    restoreCount = canvas.save();
                    // Rotated glows swap width and height in setSize, because their drawing axis
                    // now runs vertically.
                    canvas.rotate(270);
                    canvas.translate(-height - topPosition, mChannelView.getWidth() + getPaddingLeft());

                    mEdgeGlowLeft.setSize(height, width);
                    mEdgeGlowLeft.draw(canvas);
                    canvas.restoreToCount(restoreCount);
                    invalidate();
                }
                if (!mEdgeGlowRight.isFinished()) {
                    restoreCount = canvas.save();
                    canvas.rotate(90);
                    canvas.translate(topPosition, -(getPaddingRight() + width));

                    mEdgeGlowRight.setSize(height, width);
                    mEdgeGlowRight.draw(canvas);
                    canvas.restoreToCount(restoreCount);
                    invalidate();
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = (EpgContentView) findViewById(R.id.program_grid);
        mChannelView = (EpgChannelView) findViewById(R.id.channel_list);
        mTimeLineView = (EpgTimeLineView) findViewById(R.id.time_area);
        mLiveBackView = (EpgLiveBtnView) findViewById(R.id.live_time);
        mTimeIndicatorView = (EpgLiveTimeIndicatorView) findViewById(R.id.live_time_indicator);
        mDateBtn = (LinearLayout) findViewById(R.id.date_btn);
        mEpgTimeBar = findViewById(R.id.epg_time);

        // get display width on device
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) AppManager.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(metrics);
        EpgConfig.DISPLAY_WIDTH = metrics.widthPixels;

        // size timeline and content to their share of the display width
        mContentWidth = (int) ((mIsTv ? EpgConfig.TV_CONTENT_PERCENTAGE : EpgConfig.CONTENT_PERCENTAGE) * (double) EpgConfig.DISPLAY_WIDTH);

        // resize time line view
        ViewGroup.LayoutParams params = mTimeLineView.getLayoutParams();
        params.width = mContentWidth;
        mTimeLineView.setLayoutParams(params);

        // resize program grid view
        params = mContentView.getLayoutParams();
        params.width = mContentWidth;
        mContentView.setLayoutParams(params);

        // size channel and dateBtn to the remaining share of the display width
        int thumbnailWidth = (int) ((mIsTv ? EpgConfig.TV_CHANNEL_PERCENTAGE : EpgConfig.CHANNEL_PERCENTAGE) * (double) EpgConfig.DISPLAY_WIDTH);

        // resize channel view
        params = mChannelView.getLayoutParams();
        params.width = thumbnailWidth;
        mChannelView.setLayoutParams(params);

        // resize dateBtn
        params = mDateBtn.getLayoutParams();
        params.width = thumbnailWidth;
        mDateBtn.setLayoutParams(params);

        // adjust channel shadow margin to avoid overlapping date button
        View channelShadow = findViewById(R.id.channel_shadow);
        LayoutParams lp = (LayoutParams) channelShadow.getLayoutParams();
        // A copied params object with a left margin of the channel width starts the shadow right
        // after the channel column.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lp);
        layoutParams.setMargins(thumbnailWidth, lp.topMargin, 0, 0);
        channelShadow.setLayoutParams(layoutParams);

        // adjust channel header shadow margin to avoid overlapping date button
        View channelHeaderShadow = findViewById(R.id.channel_header_shadow);
        layoutParams = new RelativeLayout.LayoutParams(channelHeaderShadow.getLayoutParams());
        layoutParams.setMargins(thumbnailWidth, 0, 0, 0);
        channelHeaderShadow.setLayoutParams(layoutParams);

        // when EPG loads for the first time, it will load up the "Loading" progress bar drawable
        ProgressBar progressView = (ProgressBar) findViewById(R.id.epg_progress_bar);

        if (mAdapter != null) {
            mContentView.setAdapter(mAdapter);
            mChannelView.setAdapter(mAdapter);
        }

        // set the empty view when first loading EPG
        mContentView.setEmptyView(progressView);

        mContentView.setScrollListener(this);

        mDateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateSelectorDialog();
                mDateArrow.setSelected(true);
            }
        });
        // set onFocusChangeListener for dateBtn
        mDateBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // set flag
                    mIsChannelFocused = false;
                }
            }
        });

        mDateArrow = (ImageView) findViewById(R.id.date_thumb_arrow);

        // set the start and end times for current day
        sStartEpochSeconds = DateTimeHelper.getCurrentDayMidnightTimeSeconds();
        sEndEpochSeconds = sStartEpochSeconds + (EpgConfig.DAYS_AFTER + 1) * SECONDS_PER_DAY - 1;
        sCurrentDayEpochSeconds = sStartEpochSeconds;
        // initially set the date list
        mDateList = prepareDateList(sStartEpochSeconds, sEndEpochSeconds, sCurrentDayEpochSeconds);
        // set the itemSelected list for dateSelector dropdown
        setDateSelectorList();
        // mSelectedItemIndex is 0 here, so the label shows the text for today.
        setDateView(mSelectedItemIndex);

        // initially set the time ranges for the views
        mContentView.setTimeRange(sStartEpochSeconds, sEndEpochSeconds);
        mTimeLineView.setTimeRange(sStartEpochSeconds, sEndEpochSeconds);
        mLiveBackView.setTimeRange(sStartEpochSeconds, sEndEpochSeconds);
        mTimeIndicatorView.setTimeRange(sStartEpochSeconds, sEndEpochSeconds);
        EpgData.setTimeRange(sStartEpochSeconds, sEndEpochSeconds);

        MobiLog.getLog().d(TAG, "onFinishInflate called");
    }

    public void setChannelSelection(int selectedItemIndex) {
        mChannelView.setSelected(selectedItemIndex);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int channelWidth = (int) ((mIsTv ? EpgConfig.TV_CHANNEL_PERCENTAGE : EpgConfig.CHANNEL_PERCENTAGE) * (double) EpgConfig.DISPLAY_WIDTH);
        // Pixels per minute is the grid share of the display width divided by the minutes shown.
        // The integer division rounds down. For example, (1920 - 384) / 120 = 12.
        EpgConfig.MINUTE_WIDTH = (EpgConfig.DISPLAY_WIDTH - channelWidth) / EpgConfig.MINUTES_TO_SHOW;
        // Total width of the whole range. For example, 2 days at 12 px per minute is 2880 minutes
        // × 12 = 34560 px.
        EpgConfig.EPG_WIDTH = secondsToWidth((EpgConfig.DAYS_AFTER + 1) * SECONDS_PER_DAY);
        // The right scroll limit, so that the range's last minute lines up with the right edge of
        // the display.
        EpgConfig.MAX_SCROLL_X = EpgConfig.EPG_WIDTH + channelWidth - EpgConfig.DISPLAY_WIDTH;

        MobiLog.getLog().d(TAG, "onSizeChanged called, new width {} and height {}", w, h);
        MobiLog.getLog().d(TAG, "DISPLAY_WIDTH: {}, MINUTE_WIDTH: {}, EPG_WIDTH: {}, MAX_SCROLL_X: {}",
                EpgConfig.DISPLAY_WIDTH, EpgConfig.MINUTE_WIDTH, EpgConfig.EPG_WIDTH, EpgConfig.MAX_SCROLL_X);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        boolean toReturn = false;

        // Touches on the header row (date button or time bar) stop any running fling and are never
        // intercepted, so the header children receive them.
        if ((null != mDateBtn && event.getY() < mDateBtn.getBottom())
                || (null != mEpgTimeBar && event.getY() < mEpgTimeBar.getBottom())) {
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        } else if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            toReturn = true;
        } else if (!canScroll() || EpgConfig.EPG_HEIGHT == 0) {
            MobiLog.getLog().d(TAG, "!canScroll()");
            mIsBeingDragged = false;
        } else {
            // If this is a fling event and it comes back to intercept touch, halt further
            // action by setting mIsBeingDragged to false until an ACTION_DOWN.
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                mLastTouchX = x;
                mLastTouchY = y;

                // Touching down while a fling is still running counts as a drag, so the children
                // do not take that tap as a click.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int xDiff = Math.abs((int) event.getX() - mLastTouchX);
                final int yDiff = Math.abs((int) event.getY() - mLastTouchY);

                // The first axis to cross the touch slop sets the axis for this drag.
                if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                    if (xDiff > yDiff) {
                        setScrollingBehaviour(false);
                    } else {
                        setScrollingBehaviour(true);
                    }
                    mIsBeingDragged = true;
                }

                break;
            default:
                break;
            }
            toReturn = mIsBeingDragged;
        }
        return toReturn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches inside the header area are left for the header views to handle.
        if ((null != mDateBtn && event.getY() < mDateBtn.getBottom() && event.getX() < mDateBtn.getRight())
                || (null != mEpgTimeBar && event.getY() < mEpgTimeBar.getBottom() && event.getX() < mEpgTimeBar
                        .getRight())) {
            return false;
        }
        // A new gesture cancels any snap left over from the last release until this gesture ends.
        mCanSnap = false;
        // Edge check
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }

        if (!canScroll() || EpgConfig.EPG_HEIGHT == 0) {
            MobiLog.getLog().d(TAG, "!canScroll()");
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            mLastTouchX = x;
            mLastTouchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // Horizontal dragging can be turned off through EpgConfig, in which case only vertical
            // moves take effect.
            int deltaX = EpgConfig.HORIZONTAL_TOUCH_SCROLLING ? mLastTouchX - x : 0;
            int deltaY = mLastTouchY - y;
            mLastTouchX = x;
            mLastTouchY = y;

            if (deltaX == 0 && deltaY == 0) {
                break;
            }

            int newScrollX = mScrollX;
            int newScrollY = mScrollY;

            // At the top or bottom limit, pulling further only grows the glow. The glow on the
            // opposite edge is released so that only one shows.
            if (mScrollY == 0 && deltaY < 0) {
                mEdgeGlowTop.onPull((float) deltaY / getHeight());
                if (!mEdgeGlowBottom.isFinished()) {
                    mEdgeGlowBottom.onRelease();
                }
                invalidate();
            } else if (mScrollY == EpgConfig.MAX_SCROLL_Y && deltaY > 0) {
                mEdgeGlowBottom.onPull((float) deltaY / getHeight());
                if (!mEdgeGlowTop.isFinished()) {
                    mEdgeGlowTop.onRelease();
                }
                invalidate();
            }

            // Do the same to reflect the overscroll rule for the horizontal axis
            if ((Math.abs(mScrollX - EpgConfig.MIN_SCROLL_X) < EpgConfig.SCROLL_X_EPS) && deltaX < 0) {
                mEdgeGlowLeft.onPull((float) deltaX / mContentView.getWidth());
                if (!mEdgeGlowRight.isFinished()) {
                    mEdgeGlowRight.onRelease();
                }
                invalidate();
            } else if (mScrollX == EpgConfig.MAX_SCROLL_X && deltaX > 0) {
                mEdgeGlowRight.onPull((float) deltaX / mContentView.getWidth());
                if (!mEdgeGlowLeft.isFinished()) {
                    mEdgeGlowLeft.onRelease();
                }
                invalidate();
            }

            // Each move scrolls along its dominant axis only, and the flags record that axis for
            // the fling on release.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // synchronize horizontally
                setScrollingBehaviour(false);
                newScrollX += deltaX;
            } else {
                // synchronize vertically
                setScrollingBehaviour(true);
                newScrollY += deltaY;
            }

            scrollTo(newScrollX, newScrollY);

            // Once a drag moves the grid, the content view's pending snap refresh is dropped and
            // the program views are updated right away.
            if (mContentView.mCanSnap) {
                mContentView.mCanSnap = false;
                mContentView.updateProgramView();
            }

            break;

        case MotionEvent.ACTION_UP:
            final VelocityTracker velocityTracker = mVelocityTracker;
            // mCanSnap makes computeScroll snap to a time slot and a row once the fling ends.
            mCanSnap = true;
            mIsBeingDragged = false;
            // The velocity is in pixels per second, capped at the system maximum fling speed.
            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

            // Handle fling only along the current scrolling orientation
            int initialXVelocity = mScrollHorizontally ? (int) velocityTracker.getXVelocity() : 0;
            int initialYVelocity = mScrollVertically ? (int) velocityTracker.getYVelocity() : 0;

            if ((Math.abs(initialXVelocity) + Math.abs(initialYVelocity) > mMinimumVelocity)) {
                mScroller.forceFinished(true);
                // The velocities are negated because dragging a finger left moves the content
                // right, which means increasing scroll.
                mScroller.fling(mScrollX, mScrollY, -initialXVelocity, -initialYVelocity, 0,
                        EpgConfig.MAX_SCROLL_X, 0, EpgConfig.MAX_SCROLL_Y);
                invalidate();
            } else {
                // A slow release snaps at once and does not fling.
                snapToTimeFrame();
                snapToProgram();
            }

            int finalX = mScroller.getFinalX();
            MobiLog.getLog().d(TAG, "Fling {}", finalX);

            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            if (mEdgeGlowTop != null) {
                mEdgeGlowBottom.onRelease();
                mEdgeGlowTop.onRelease();
                mEdgeGlowLeft.onRelease();
                mEdgeGlowRight.onRelease();
            }

            break;
        default:
            break;
        }
        return true;
    }

    private void scrollToCurrentTime(int startX, int startY) {
        // Minutes from the range start to now. These are floored to the half hour below and turned
        // into a minimum scroll position, so the grid cannot scroll earlier than the current half
        // hour.
        int epgMinutes = (int) (DateTimeHelper.getCurrentTimeSeconds() - sStartEpochSeconds) / 60;

        // round down to the 30 minute interval within the hour
        int minutesPastHalfHour = epgMinutes % 30;
        epgMinutes -= minutesPastHalfHour;

        // convert int to short as minimum time/width value should be between 0 and maximum
        // value of short
        short minsToWidth = (short) epgMinutes;

        int minimumWidth = timeToWidth(minsToWidth);
        minimumWidth = (minimumWidth < 0) ? 0 : minimumWidth;
        EpgConfig.MIN_SCROLL_X = minimumWidth;
        // A negative startX asks for a jump to the current half hour, as onLayout does.
        if (startX < 0) {
            startX = minimumWidth;
        }

        setScrollingBehaviour(false);

        mContentView.resetMinScrollPrograms();
        scrollTo(startX, startY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This scrolls to the current time on the initial load.
        if (mInitialLoad && EpgConfig.DISPLAY_HEIGHT > 0 && EpgConfig.DISPLAY_WIDTH > 0) {
            scrollToCurrentTime(-1, mScrollY);
            mInitialLoad = false;
            MobiLog.getLog().d(TAG, "Initial scrollTo ({}, {})", mScrollX, mScrollY);
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void computeScroll() {
        // Moves the children along the running fling each frame. When the fling is done, it snaps
        // or refreshes the program views.
        if (mScroller.computeScrollOffset()) {
            final int oldX = mScrollX;
            final int oldY = mScrollY;
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();

            scrollTo(x, y);
            if (oldX != mScrollX || oldY != mScrollY) {
                // scrollTo updates mScrollX directly, so the change is reported by hand here.
                onScrollChanged(mScrollX, mScrollY, oldX, oldY);
            }
        } else if (mScroller.isFinished()) {
            // Snap only if the scroller has finished its regular snap, which is caused by
            // ACTION_UP.
            if (mCanSnap) {
                snapToTimeFrame();
                snapToProgram();
            }
            // Otherwise, we never have to snap but the animation has finished scrolling
            else if (!mIsBeingDragged) {
                mContentView.mCanSnap = true;
                mContentView.updateProgramView();
            }
        }
    }

    public void setChannelFocusable(int indexFocusRedirect, int id) {
        mChannelView.setChannelFocusable(indexFocusRedirect, id);
    }

    /**
     * Children of this class know to update their scroll positions with EpgView's scroll. This
     * function synchronizes all scroll positions of this class' children.
     * 
     * @param x
     * @param y
     */
    @Override
    public void scrollTo(int x, int y) {
        // A negative y means "leave the vertical scroll alone", so horizontal-only callers can
        // pass any negative value.
        if (y >= 0) {
            mScrollY = clampValue(y, EpgConfig.MAX_SCROLL_Y);
        }
        if (mChannelView != null) {
            // The channel list scrolls only vertically and the time line only horizontally. The
            // axis flags tell the children which axis is changing.
            mChannelView.scrollTo(false, mScrollVertically, 0, mScrollY);
        }

        // The lower horizontal limit is MIN_SCROLL_X, which tracks the live half hour. The upper
        // limit is MAX_SCROLL_X.
        x = x < EpgConfig.MIN_SCROLL_X ? EpgConfig.MIN_SCROLL_X : x;
        mScrollX = clampValue(x, EpgConfig.MAX_SCROLL_X);

        if (mTimeLineView != null) {
            mTimeLineView.scrollTo(mScrollHorizontally, false, mScrollX, 0);
        }
        if (mContentView != null) {
            mContentView.scrollTo(mScrollHorizontally, mScrollVertically, mScrollX, mScrollY,
                    mScroller.isFinished());
        }
        if (mLiveBackView != null) {
            mLiveBackView.scrollTo(mScrollX, mScrollY);
        }

        if (mTimeIndicatorView != null) {
            mTimeIndicatorView.scrollTo(mScrollX, 0);
        }
    }

    public final void smoothScrollHorizontallyBy(int dx) {
        // If the last key scroll was more than 250 ms ago, this flings to the target. Quicker
        // repeats stop any fling and scroll right away.
        if (AnimationUtils.currentAnimationTimeMillis() - mLastScroll > DEFAULT_SCROLLER_DURATION) {
            int newScrollX = mScrollX + dx;
            int xVelocity = 2 * dx;

            // The velocity is twice the distance, raised to at least 2000 px/s in the direction of
            // travel. For example, dx = 600 gives 1200, which becomes 2000.
            if (Math.abs(xVelocity) < MINIMUM_VELOCITY) {
                if (dx < 0) {
                    xVelocity = -MINIMUM_VELOCITY;
                } else {
                    xVelocity = MINIMUM_VELOCITY;
                }
            }

            // Only the positive side is capped at the maximum velocity.
            if (xVelocity >= mMaximumVelocity) {
                xVelocity = mMaximumVelocity;
            }

            if (dx < 0) {
                newScrollX = newScrollX > 0 ? newScrollX : 0;
                mScroller.forceFinished(true);
                // The fling's min and max X are set to the target, which makes the fling stop
                // there instead of running on to the range end.
                mScroller.fling(mScrollX, mScrollY, xVelocity, 0, newScrollX, EpgConfig.MAX_SCROLL_X, 0,
                        EpgConfig.MAX_SCROLL_Y);
            } else {
                newScrollX = newScrollX > EpgConfig.MAX_SCROLL_X ? EpgConfig.MAX_SCROLL_X : newScrollX;

                mScroller.forceFinished(true);
                mScroller.fling(mScrollX, mScrollY, xVelocity, 0, 0, newScrollX, 0, EpgConfig.MAX_SCROLL_Y);
            }
            invalidate();
        } else {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // This passes the absolute target as an offset, and it goes through scrollBy rather
            // than this class's scrollTo.
            scrollBy(mScrollX + dx, mScrollY);
        }
        mLastScroll = AnimationUtils.currentAnimationTimeMillis();
    }

    public final void smoothScrollHorizontallyTo(int x) {
        setScrollingBehaviour(false);
        smoothScrollHorizontallyBy(x - mScrollX);
    }

    public void showDateSelectorDialog() {
        View dateSelectorPopup = inflate(getContext(), R.layout.epg_date_grid, null);
        ViewGroup gridContainer = (ViewGroup) dateSelectorPopup.findViewById(R.id.date_grid);
        addDateSelectorItems(gridContainer);
        selectDateIndex(mSelectedItemIndex);
        dateSelectorPopup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int popupHeight;
        if (mIsTv) {
            int visibleItems = 6;
            int popupRowHeight = getResources().getDimensionPixelSize(R.dimen.EpgRowHeight);
            popupHeight = popupRowHeight * visibleItems;
        } else {
            // On TV the popup is 6 rows tall. On other devices it fills the screen below the date
            // button.
            popupHeight = display.getHeight() - mDateBtn.getHeight();
        }

        mDateSelector = new PopupWindow(dateSelectorPopup, display.getWidth()
                - (int) getResources().getDimension(R.dimen.epg_padding) * 2, popupHeight, true);
        // A background drawable lets the PopupWindow close on an outside touch.
        mDateSelector.setBackgroundDrawable(new BitmapDrawable(getResources()));
        mDateSelector.showAsDropDown(mDateBtn, 0, 0);
        mDateSelector.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // on dismiss, set ImageView arrow back to deselected
                mDateArrow.setSelected(false);
                mIsChannelFocused = true;
            }
        });

        mIsChannelFocused = false;
    }

    public void dismissDateSelectorPopupIfVisible() {
        if (mDateSelector != null && mDateSelector.isShowing()) {
            mDateArrow.setSelected(false);
            mDateSelector.dismiss();
        }
    }

    private void addDateSelectorItems(ViewGroup container) {
        GridLayout gridLayout = (GridLayout) container;
        int columnCount = EpgConfig.DATEBAR_GRID_COLUMNS_COUNT;
        gridLayout.setColumnCount(columnCount);
        // Number of grid rows for 4 columns, rounded up. For example, 7 dates give 2 rows.
        int rowCount = (int) Math.ceil(mDateSelectorArrayList.size() / 4.0);
        gridLayout.setRowCount(rowCount);
        gridLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissDateSelectorPopupIfVisible();
            }
        });

        int displayWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        int modWidth = container.getPaddingLeft() + container.getPaddingRight();
        int newWidth = (displayWidth - modWidth) / columnCount;
        for (int i = 0; i < mDateSelectorArrayList.size(); i++) {
            // inflate a date grid cell view
            View dateSelectorCell = inflate(getContext(), R.layout.epg_date_cell, null);

            String itemName = mDateSelectorArrayList.get(i).getSelectionName();
            ((TextView) dateSelectorCell.findViewById(R.id.date_cell_txt_day)).setText(itemName.substring(0,
                    itemName.indexOf(' ')));
            ((TextView) dateSelectorCell.findViewById(R.id.date_cell_txt_date)).setText(itemName.substring(
                    itemName.indexOf(' ') + 1, itemName.length()));

            if (mDateSelectorArrayList.get(i).isSelected()) {
                int textColor = getContext().getResources().getColor(R.color.menu_text_pressed);
                ((TextView) dateSelectorCell.findViewById(R.id.date_cell_txt_day)).setTextColor(textColor);
                ((TextView) dateSelectorCell.findViewById(R.id.date_cell_txt_date)).setTextColor(textColor);
                dateSelectorCell.findViewById(R.id.underline_img).setVisibility(View.VISIBLE);
            }

            // for today, change the "day" to be "TODAY"
            Date currentTime = new Date(DateTimeHelper.getCurrentTimeMillis());
            if (itemName.equals(DateTimeHelper.getDateInFormatEEEMD(currentTime))) {
                ((TextView) dateSelectorCell.findViewById(R.id.date_cell_txt_day))
                        .setText(getContext().getString(R.string.epg_date_today));
            }
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(i / columnCount),
                    GridLayout.spec(i % columnCount));
            layoutParams.width = newWidth;

            gridLayout.addView(dateSelectorCell, layoutParams);
            // The tag holds the cell's index in mDateList, which changeEpgDate reads.
            dateSelectorCell.setTag(i);
            dateSelectorCell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeEpgDate(v);
                    mDateSelector.dismiss();
                }
            });
        }
    }

    public void goBackToLive() {
        mInitialLoad = true;
        mDateBtn.requestFocus();
        requestLayout();
    }

    private void changeEpgDate(View v) {
        final int selectedDay;
        mSelectedItemIndex = (Integer) v.getTag();

        selectedDay = mSelectedItemIndex;
        selectDateIndex(selectedDay);
        animateSetDateView(selectedDay);
        // mDateList holds dates in milliseconds, and the content view works in epoch seconds.
        long epgDate = mDateList.get(selectedDay).getTime() / 1000;
        int newScrollX = mContentView.onDayChange(epgDate);
        setScrollingBehaviour(false);
        scrollTo(newScrollX, mScrollY);
        mChannelView.onDayChange();
    }

    private void snapToTimeFrame() {
        // 30 min time interval, so 30 minutes in width
        final int timeInterval = 30;

        mCanSnap = false;
        // find the time at the scroll location that the user "let go"
        long releaseInMillis = scrollXToEpochSeconds(mScrollX) * 1000;

        Calendar calendar = Calendar.getInstance();

        Date date = new Date();
        date.setTime(releaseInMillis);
        calendar.setTime(date);

        int modulo = calendar.get(Calendar.MINUTE) % timeInterval;

        // This is always true, since MINUTE is never negative.
        if (modulo >= 0) {
            int diff;
            // Minutes 15 to 29 past a slot round up to the next slot, and 0 to 14 round down. For
            // example, 10:47 is 17 past 10:30, so the diff is +13 and it snaps to 11:00.
            if (modulo >= SNAP_TIME_FRAME_DEMARCATION) {
                // closest to the next 30 min time interval
                diff = timeInterval - modulo;
            } else {
                // closest to the prior 30 min time interval
                diff = -modulo;
            }
            short timeDiff = (short) diff;
            scrollTo(getClosestSnapScrollX(mScrollX + timeToWidth(timeDiff)), mScrollY);
        }
    }

    /**
     * Rounds to the nearest multiple of a 30-minute width, with exact halves rounding down. For
     * example, with 12 px per minute the slot is 360, and 550 → 1 remainder 190 → 720.
     */
    private int getClosestSnapScrollX(int scrollX) {
        // width in pixels of a 30 minute interval
        int time = EpgConfig.MINUTE_WIDTH * 30;

        // round the absolute value to the nearest interval and restore the sign afterwards
        boolean scrollXIsPositive = scrollX >= 0;
        scrollX = Math.abs(scrollX);

        int halfInteger = scrollX / time;
        int demarcationMargin = scrollX % time;

        if (demarcationMargin > (time / 2)) {
            halfInteger++;
        }

        int retVal = halfInteger * time;

        if (scrollXIsPositive) {
            return retVal;
        } else {
            return -retVal;
        }

    }

    private void snapToProgram() {
        final int yScrollRemainder;

        // Rounds the vertical scroll to the nearest row boundary. The bottom limit is left alone
        // even if it falls partway through a row.
        yScrollRemainder = mScrollY % EpgConfig.ROW_HEIGHT;
        if (yScrollRemainder == 0 || mScrollY == EpgConfig.MAX_SCROLL_Y) {
            return;
        }
        setScrollingBehaviour(true);

        // round to the nearest row
        if (yScrollRemainder < EpgConfig.ROW_HEIGHT / 2) {
            scrollTo(mScrollX, mScrollY - yScrollRemainder);
        } else {
            scrollTo(mScrollX, mScrollY - yScrollRemainder + EpgConfig.ROW_HEIGHT);
        }
    }

    /**
     * This function uses the start time interval (always starts at midnight) and the end duration
     * to populate a list of Dates that will be used to populate the calendar UI
     * 
     * @param startInSeconds
     * @param endInSeconds
     * @param midnightToday
     * @return List of Dates
     */
    private ArrayList<Date> prepareDateList(long startInSeconds, long endInSeconds, long midnightToday) {
        // initially set the static variables for start and end dateTimes and current day
        sStartEpochSeconds = startInSeconds;
        sEndEpochSeconds = endInSeconds;
        sCurrentDayEpochSeconds = midnightToday;

        ArrayList<Date> dateList = new ArrayList<Date>();
        Date date;

        long oneDayInSeconds = SECONDS_PER_DAY;
        long dayInSecondsForLoop = startInSeconds;
        // One Date per day from the start up to, but not including, the end. A range of DAYS_AFTER
        // + 1 days gives DAYS_AFTER + 1 entries.
        while (dayInSecondsForLoop < endInSeconds) {
            date = new Date(dayInSecondsForLoop * 1000L);
            dateList.add(date);
            dayInSecondsForLoop += oneDayInSeconds;
        }
        return dateList;
    }

    public boolean hasData() {
        boolean hasData = false;
        if (mChannelView != null) {
            hasData = mChannelView.hasData();
        }
        return hasData;
    }

    public void refreshLayout() {
        post(new Runnable() {
            public void run() {
                requestLayout();
            }
        });
    }

    public void onStart() {
        MobiLog.getLog().d(TAG, "onStart");
        // The time tick arrives once a minute and drives updateDate. It is unregistered in onStop.
        getContext().registerReceiver(mDateChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        mContentView.onStartHook();
        mChannelView.onStartHook();
    }

    public void onResume() {
        MobiLog.getLog().d(TAG, "onResume");

        // on resume, update date and current time in the case date has changed or
        // we've gone past midnight while the app was in the background
        if (!mInitialLoad) {
            updateDate();
            scrollToCurrentTime(mScrollX, mScrollY);
        }
    }

    public void onStop() {
        MobiLog.getLog().d(TAG, "onStop");

        try {
            getContext().unregisterReceiver(mDateChangeReceiver);
        } catch (IllegalArgumentException e) {
            MobiLog.getLog().d(TAG, "mDateChangeReceiver is already unregistered");
        }
        mContentView.onStopHook();
        mChannelView.onStopHook();
    }

    @Subscribe
    public void onChannelDataParsedAndIndexed(EpgEvents.ChannelDataParsedAndIndexedEvent e) {
        MobiLog.getLog().d(TAG, "ChannelDataIndexedEvent received.");

        // The heights must be updated before the children lay out the new channel rows.
        computeHeightHelperConstants();
        mChannelView.onChannelDataParsedAndIndexed(e);
        mContentView.onChannelDataParsedAndIndexed(e);
    }
    
    @Subscribe
    public void onChannelDataRequestFailed(EpgEvents.ChannelDataRequestFailedEvent e) {
        MobiLog.getLog().d(TAG, "ChannelDataRequestFailedEvent received.");
        
        if (!hasData() && isEnabled()) {
            new ErrorAlert.Builder(ErrorType.SERVER_ERROR)
                          .message(R.string.generic_server_error).queue();
        }
    }

    // Helper functions for conversion of time, width, etc.
    /**
     * How many horizontal pixels a given time's width will consume in the EPG.
     * 
     * @param minutes
     * @return int the pixel count
     */
    protected static int timeToWidth(short minutes) {
        return EpgConfig.MINUTE_WIDTH * minutes;
    }

    /**
     * How many minutes a given width's pixel count takes up in the EPG.
     * 
     * @param pixels
     * @return short the minute count
     */
    protected static short widthToTime(int pixels) {
        // Returns 0 before MINUTE_WIDTH is set, so there is no division by zero.
        return EpgConfig.MINUTE_WIDTH == 0 ? 0 : (short) (pixels / EpgConfig.MINUTE_WIDTH);
    }

    // Simple clamp function.
    protected static int clampValue(int value, int max) {
        // Clamps value into [0, max]. If max is negative, the result is 0. For example, value 500
        // with max 300 gives 300, and value -20 gives 0.
        return (value > max ? max : value) < 0 ? 0 : (value > max ? max : value);
    }

    public void setDateSelectorList() {
        final String todaysDateString = DateTimeHelper.getDateInFormatEEEMD(new Date(DateTimeHelper
                .getCurrentTimeMillis()));
        String formattedDateString = "";

        // rebuild the mDateSelectorArrayList
        mDateSelectorArrayList = new ArrayList<SelectionObject>(mDateList.size());

        // set "today"
        for (Date date : mDateList) {
            formattedDateString = DateTimeHelper.getDateInFormatEEEMD(date);
            if (todaysDateString.equals(formattedDateString)) {
                mDateSelectorArrayList.add(new SelectionObject(formattedDateString, true));
            } else {
                mDateSelectorArrayList.add(new SelectionObject(formattedDateString, false));
            }
        }
    }

    private int newDateIndex;

    private void animateSetDateView(int newIndex) {
        // sets the dateView with the new
        newDateIndex = newIndex;

        final LinearLayout textContainer;
        textContainer = (LinearLayout) findViewById(R.id.date_txt_container);

        final Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(EpgConfig.DATE_FADE_ANIMATION_TIME);

        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(EpgConfig.DATE_FADE_ANIMATION_TIME);

        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setDateView(newDateIndex);
                textContainer.startAnimation(in);
            }
        });
        textContainer.startAnimation(out);

    }

    private void setDateView(int index) {
        newDateIndex = index;
        final TextView labelDay;
        TextView labelDate;

        labelDay = (TextView) findViewById(R.id.date_txt_day);
        labelDate = (TextView) findViewById(R.id.date_txt_date);
        // Index 0 is always shown as today, because the range starts at today's midnight.
        if (newDateIndex == 0) {
            labelDay.setText(getResources().getString(R.string.epg_date_today));
            labelDay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.epg_date_today_size));
            labelDay.setGravity(Gravity.CENTER_VERTICAL);
            labelDate.setVisibility(View.GONE);
        } else {
            String dateString = mDateSelectorArrayList.get(newDateIndex).getSelectionName();
            labelDay.setText(dateString.substring(0, dateString.indexOf(' ')));
            labelDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.epg_date_size));
            labelDate.setText(dateString.substring(dateString.indexOf(' ') + 1, dateString.length()));
            labelDate.setVisibility(View.VISIBLE);
        }
    }

    private void selectDateIndex(int selectedDateIndex) {
        int arrayCount = mDateSelectorArrayList.size();
        for (int i = 0; i < arrayCount; i++) {
            if (i == selectedDateIndex) {
                mDateSelectorArrayList.get(i).setSelected(true);
            } else {
                mDateSelectorArrayList.get(i).setSelected(false);
            }
        }
        mSelectedItemIndex = selectedDateIndex;
    }

    /**
     * Set synchronized scrolling. If vertical scrolling is true, the EPG will scroll in the up and
     * down position upon scroll commands. If it is false, then the EPG will scroll to the
     * right/left.
     * 
     * @param vertical
     */
    private void setScrollingBehaviour(boolean vertical) {
        mScrollVertically = vertical;
        mScrollHorizontally = !vertical;
    }

    /**
     * When set, the next layout scrolls the EPG to the current time.
     */
    public void setInitialLoad(boolean jumpToCurrentTime) {
        mInitialLoad = jumpToCurrentTime;
    }

    private class DateChangeReceiver extends BroadcastReceiver {
        private final Handler handler;

        DateChangeReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateDate();
                }
            });

        }
    }

    public void shutdown() {
        mChannelView.shutdown();
        mChannelView = null;

        mContentView.shutdown();
        mContentView = null;

        mTimeLineView.shutdown();
        mTimeLineView = null;

        mAdapter.clearViewCache();
        mAdapter = null;
    }

    private static final long SECONDS_PER_DAY = 86400L;

    /**
     * @param scrollX
     *            The current scrollX in pixels
     * @return long Epoch seconds represented by the current scroll position
     */
    private long scrollXToEpochSeconds(int scrollX) {
        // get the number of minutes corresponding to current scroll position
        return (scrollX / EpgConfig.MINUTE_WIDTH) * 60 + sStartEpochSeconds;
    }

    private int scrollXToDayNumber(int scrollX) {
        long currentEpochSeconds = scrollXToEpochSeconds(scrollX);
        return (int) ((currentEpochSeconds - sStartEpochSeconds) / SECONDS_PER_DAY);
    }

    /**
     * @param secondsTime
     *            a duration in seconds
     * @return int the width in pixels corresponding to the duration
     */
    protected static int secondsToWidth(long secondsTime) {
        // The duration is floored to whole minutes before scaling.
        return (int) ((secondsTime / 60) * EpgConfig.MINUTE_WIDTH);
    }

    private int epochSecondsToScrollX(long epochSeconds) {
        return (int) ((epochSeconds - sStartEpochSeconds) / 60 * EpgConfig.MINUTE_WIDTH);
    }

    @Override
    public void scrollChangedDay(int newDayNumber) {
        if (newDayNumber != mSelectedItemIndex) {
            selectDateIndex(newDayNumber);
            animateSetDateView(mSelectedItemIndex);
        }
    }

    public void onFocusedRow(int rowNumber) {
        // Confirm the date button has not been pressed, and allow tv scrolling
        mIsChannelFocused = true;
        if (mMiddleTvRow != 0) {
            // This will scroll the EPG down one slot if the row is below the middle row
            if (rowNumber - mOffsetFromMiddleRow > mMiddleTvRow) {
                mOffsetFromMiddleRow++;
                scrollTo(mScrollX, EpgConfig.ROW_HEIGHT * mOffsetFromMiddleRow);
            }

            // Works in a reverse to the logic above, as long as there are hidden rows above
            if (rowNumber - mOffsetFromMiddleRow < mMiddleTvRow - 1 && mOffsetFromMiddleRow > 0) {
                mOffsetFromMiddleRow--;
                scrollTo(mScrollX, EpgConfig.ROW_HEIGHT * mOffsetFromMiddleRow);
            }
        }

    }

    public boolean handleDpadClick(int keyCode, KeyEvent keyEvent) {
        boolean isHandled = false;
        if (mIsChannelFocused) {
            // if the channel view has focus, D-pad logic is the default that we want so return
            // early
            isHandled = scrollLeftOrRightByKeyCode(keyCode);
        } else if (mDateBtn.isFocused()) {
            if (mLiveBackView.isButtonVisible()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    mLiveBackView.requestFocus();
                    // Focus moves to the live button, but the event is reported as unhandled.
                    isHandled = false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    smoothScrollHorizontallyBy(mContentWidth * -1);
                }
            } else {
                isHandled = scrollLeftOrRightByKeyCode(keyCode);
            }

        } else if (mLiveBackView.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // This uses up right presses on the live button so focus does not leave it.
            isHandled = true;
        }
        return isHandled;
    }

    private boolean scrollLeftOrRightByKeyCode(int keyCode) {
        boolean isHandled;
        isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            smoothScrollHorizontallyBy(mContentWidth * -1);
            isHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            smoothScrollHorizontallyBy(mContentWidth);
            isHandled = true;
        }
        return isHandled;
    }

    public void offsetContent(boolean shouldOffset) {
        mContentIsOffset = shouldOffset;
        // The display height is read again from the content view, and the vertical limit is set
        // again. The current scroll is pulled back if it now lies beyond the limit.
        EpgConfig.DISPLAY_HEIGHT = mContentView.getHeight();
        EpgConfig.MAX_SCROLL_Y = EpgConfig.EPG_HEIGHT > EpgConfig.DISPLAY_HEIGHT ? EpgConfig.EPG_HEIGHT
                - EpgConfig.DISPLAY_HEIGHT : 0;
        if (mScrollY > EpgConfig.MAX_SCROLL_Y) {
            scrollTo(mScrollX, EpgConfig.MAX_SCROLL_Y);
        }
    }

    /**
     * A static flag shared by all EPG items. It is synchronized because setters and readers may
     * run on different threads.
     */
    public static synchronized void epgItemLongPressed() {
        mLongPressActive = true;
    }

    public static synchronized void epgItemLongPressProcessed() {
        mLongPressActive = false;
    }

    public static synchronized boolean isEpgItemLongPressed() {
        return mLongPressActive;
    }

    public void setExternalChannelClickListener(EpgChannelView.ExternalClickListener clickListener) {
        if (mChannelView != null) {
            mChannelView.setExternalClickListener(clickListener);
        }
    }
}
