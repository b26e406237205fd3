package com.symerex.client.connect.core.epg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.log.MobiLog;

public class EpgLiveBtnView extends ViewGroup {
    public static final String TAG = EpgLiveBtnView.class.getSimpleName();

    private Button mLiveRightButton;

    private ViewGroup.LayoutParams mLiveRightButtonLayoutParams;

    private int mLiveRightButtonWidth;

    private int mCurrentScrollX;

    // Flag to indicate of initial views have been added to the view hierarchy.
    private boolean mInitialViewsAdded = false;

    public EpgLiveBtnView(Context context) {
        super(context);
        init();
    }

    public EpgLiveBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EpgLiveBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addLiveBtnIndicator();
    }

    /**
     * Stores the current scroll x such that you can compute
     * the proper position of the indicator based on it.
     */
    @Override
    public void scrollTo(int x, int y) {
        // super.scrollTo is not called, so the content never shifts; only the button position is
        // recomputed on layout.
        mCurrentScrollX = x;
        requestLayout();
    }

    /**
     * Positions the live button based on the current scroll position.
     */
    protected void updateLiveBtn() {
        // Scroll x beyond which the button stays fixed at the right edge; isButtonVisible uses the
        // same threshold.
        int leftEdge = EpgConfig.MIN_SCROLL_X + EpgConfig.MINUTE_WIDTH
                * EpgConfig.MINUTES_TO_UPDATE;
        int seamStartScrollRightPos;
        if (mCurrentScrollX > leftEdge) {
            // the live indicator is going to be on the right edge
            seamStartScrollRightPos = getWidth() - mLiveRightButtonWidth;
        }
        else {
            // position relative to the scroll point
            seamStartScrollRightPos = (EpgConfig.MIN_SCROLL_X - mCurrentScrollX)
                    + EpgConfig.MINUTE_WIDTH * (EpgConfig.MINUTES_TO_SHOW + EpgConfig.MINUTES_TO_UPDATE)
                    - mLiveRightButtonWidth;

            // A negative position is moved off screen to the right instead of clipping at the
            // left.
            if (seamStartScrollRightPos < 0) {
                // before 0, so move it past the display width
                seamStartScrollRightPos = EpgConfig.DISPLAY_WIDTH;
            }
        }
        MobiLog.getLog().d(TAG, "updateLiveBtn {} {} {}",
                EpgConfig.MIN_SCROLL_X, mCurrentScrollX, seamStartScrollRightPos);

        mLiveRightButton.measure(
                MeasureSpec.makeMeasureSpec(mLiveRightButtonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        mLiveRightButton.layout(seamStartScrollRightPos, 0, seamStartScrollRightPos
                + mLiveRightButtonWidth, getHeight());

        // This invalidate may not be necessary.  
        invalidate();
    }

    public boolean isButtonVisible() {
        int leftEdge = EpgConfig.MIN_SCROLL_X + EpgConfig.MINUTE_WIDTH
                * EpgConfig.MINUTES_TO_UPDATE;
        return mCurrentScrollX > leftEdge;
    }

    /**
     * Updates the live indicators status based on the current scroll position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mInitialViewsAdded) {
            // The button is added once, on the first layout, because it is inflated in
            // onFinishInflate before the view is laid out.
            addViewInLayout(mLiveRightButton, 0, mLiveRightButtonLayoutParams, true);
            mInitialViewsAdded = true;
        }
        updateLiveBtn();
    }

    private void nowButtonOnClick() {
        ((EpgView)getParent()).goBackToLive();
    }

    private void addLiveBtnIndicator() {
        mLiveRightButton = (Button)inflate(getContext(), R.layout.epg_live_btn, null);
        mLiveRightButton.setContentDescription(getResources()
                .getString(R.string.accessibility_live_button));
        mLiveRightButtonLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLiveRightButtonWidth = (int)getResources().getDimension(R.dimen.EpgLiveBtnWidth);
        mLiveRightButton.measure(
                MeasureSpec.makeMeasureSpec(mLiveRightButtonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        mLiveRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowButtonOnClick();
            }
        });
    }

    /**
     * The arguments are unused; only a redraw is triggered.
     */
    public void setTimeRange(long startTimeEpoch, long endTimeEpoch) {
        // The live indicator actually checks whether the mCurrentScrollX is past
        // the threshhold
        invalidate();
    }

}
