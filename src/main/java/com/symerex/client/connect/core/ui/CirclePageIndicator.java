/*
 * The indicator registers itself as the pager's page-change listener and keeps two pieces of
 * state: the current page and the scroll offset toward the next page. The pager callbacks update
 * them and invalidate; onDraw places the filled dot at page plus offset, and onMeasure sizes the
 * row from the adapter count. An optional listener set through setOnPageChangeListener gets every
 * callback after the indicator has updated itself, because the pager holds only the indicator.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.symerex.client.connect.core.R;

/**
 * Row of dots, one for each page of a ViewPager, with the current page's dot filled; the filled
 * dot slides along while the pager is scrolled. Subclasses may map pager positions to pages
 * ({@link #getAdapterCount()}, {@link #getActualPage(int)}).
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * In dp, converted to pixels once in the constructor. Example: density 2.0 gives a 6 px
     * radius.
     */
    private static final float RADIUS_DP = 3f;
    /**
     * ARGB: the same white as the selected dot at about half alpha.
     */
    private static final int PAGE_COLOR = 0x80FFFFFF;
    private static final int SELECTED_COLOR = 0xFFFFFFFF;

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * How far the scroll has moved from mCurrentPage toward the next page, from 0 to 1; it is 0
     * when the pager is idle.
     */
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.CirclePaginationIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(PAGE_COLOR);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(SELECTED_COLOR);
    }

    /**
     * @return the number of dots: the pager adapter's count, or 0 without a pager or adapter
     */
    protected int getAdapterCount() {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * @return the page (dot) shown for a pager position; here the position itself
     */
    protected int getActualPage(int position) {
        return position;
    }

    /**
     * Binds the indicator to the pager and takes its current item; binding the same pager again
     * only takes the current item again.
     */
    @Override
    public void setViewPager(ViewPager view) {
        // Switching pagers moves the listener, so the old pager no longer drives this view; null
        // unbinds.
        if (mViewPager != view) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(this);
            }
            mViewPager = view;
            if (mViewPager != null) {
                mViewPager.addOnPageChangeListener(this);
            }
        }
        if (mViewPager != null) {
            mCurrentPage = getActualPage(mViewPager.getCurrentItem());
        }
        // A stale offset from an earlier scroll would draw the dot between pages.
        mPageOffset = 0;
        // The dot count, and with it the measured width, may have changed.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binding first lets setCurrentItem move the new pager.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // Also set directly, so the dot moves even without a pager or before its callbacks arrive.
        mCurrentPage = getActualPage(item);
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page to the left of the viewport. Example: halfway from page 1 to page 2
        // gives position 1 and offset 0.5, drawn midway between dots 1 and 2.
        mCurrentPage = getActualPage(position);
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is under way, onPageScrolled drives the dot, so a selection made
        // mid-swipe does not snap it ahead of the finger.
        if (mPageOffset == 0) {
            mCurrentPage = getActualPage(position);
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            // At rest the offset is cleared and the page is re-read from the pager, undoing any
            // drift left by the scroll callbacks.
            mCurrentPage = getActualPage(mViewPager.getCurrentItem());
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getAdapterCount();
        // With no pages there is nothing to draw, and this also keeps count - 1 from going
        // negative below.
        if (count == 0) {
            return;
        }
        // Dots are 2r wide with r between them, centred in the view.
        float spacing = mRadius * 3;
        // Example: r 6 px and 3 dots give spacing 18 and a row of 3 × 12 + 2 × 6 = 48. With no
        // padding and a width of 100, left is 26 + 6 = 32, giving centres at 32, 50 and 68.
        float rowWidth = count * 2 * mRadius + (count - 1) * mRadius;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + (contentWidth - rowWidth) / 2 + mRadius;
        // Vertically centred in the padded area.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, mPagePaint);
        }
        // The filled dot does not slide past the last dot (an endless pager wraps to the first).
        float selected = mCurrentPage < count - 1 ? mCurrentPage + mPageOffset : mCurrentPage;
        // Example: with 3 dots, page 0 at offset 0.4 gives selected 0.4, drawn 0.4 × 18 = 7.2 px
        // right of the first centre.
        canvas.drawCircle(left + selected * spacing, cy, mRadius, mSelectedPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getAdapterCount();
        // The same row width as onDraw plus padding, rounded up. Example: r 6 px, 3 dots and no
        // padding give ceil(48) + 1 = 49 px; with no dots, max keeps the gap term at 0.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(count - 1, 0) * mRadius) + 1;
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
        // resolveSize keeps the wanted size unless the parent's spec caps or fixes it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Public so that a recycled list row can keep the indicator's page while it is rebound.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        // Only the page is saved; the offset restarts at 0.
        savedState.mCurrentPage = mCurrentPage;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that this class did not create goes to View untouched.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mCurrentPage = savedState.mCurrentPage;
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    static class SavedState extends BaseSavedState {
        int mCurrentPage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the order writeToParcel wrote them: the View state first, then the page.
         */
        private SavedState(Parcel in) {
            super(in);
            mCurrentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mCurrentPage);
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild the state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
