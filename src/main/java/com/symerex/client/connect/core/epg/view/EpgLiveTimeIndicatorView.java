package com.symerex.client.connect.core.epg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.util.DateTimeHelper;

public class EpgLiveTimeIndicatorView extends ViewGroup {

    /** Live time indicator View */
    private View mLiveIndicatorView;

    private long mStartEpochSeconds;

    private long mEndEpochSeconds;

    public EpgLiveTimeIndicatorView(Context context) {
        super(context);
    }

    public EpgLiveTimeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgLiveTimeIndicatorView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    private void addLiveTimeIndicator() {
        mLiveIndicatorView = inflate(getContext(), R.layout.epg_live_ind, null);
        ViewGroup.LayoutParams layoutParams = mLiveIndicatorView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(mLiveIndicatorView, 0, layoutParams, true);
        // A width spec of 0 is UNSPECIFIED with size 0, letting the indicator take its natural
        // width, which is used to centre it.
        mLiveIndicatorView.measure(
                0,
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED));

    }

    /**
     * Updates the position of the live indicator based on the current time.
     */
    protected void updateLiveTimeIndicator() {
        int liveIndicatorLeftEdge = epochSecondsToScrollX(DateTimeHelper.getCurrentTimeSeconds());
        if (mLiveIndicatorView != null) {
            int indicatorMiddleTip = mLiveIndicatorView.getMeasuredWidth() / 2;
            // The indicator is centred on the current-time x position.
            mLiveIndicatorView.layout(liveIndicatorLeftEdge - indicatorMiddleTip,
                    0, liveIndicatorLeftEdge +
                            indicatorMiddleTip, getHeight());
        }

        if (mLiveIndicatorView != null) {
            mLiveIndicatorView.bringToFront();
        }

        // This invalidate may not be necessary.  
        invalidate();
    }

    /**
     * Converts epoch seconds to a position on the x axis relative to the
     * start of the time range.
     * @param second Time in epoch seconds
     * @return The x position
     */
    private int epochSecondsToScrollX(long second) {
        // Whole minutes are truncated before scaling; for example, 150 s after the start gives 2 ×
        // MINUTE_WIDTH.
        return (int)(((second - mStartEpochSeconds) / 60) * EpgConfig.MINUTE_WIDTH);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addLiveTimeIndicator();
    }

    /**
     * Updates the live indicators status based on the current scroll position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        updateLiveTimeIndicator();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

    }

    public void setTimeRange(long startTimeEpoch, long endTimeEpoch) {
        // Must be set before layout, or positions are measured from epoch 0.
        mStartEpochSeconds = startTimeEpoch;
        mEndEpochSeconds = endTimeEpoch;
    }

}
