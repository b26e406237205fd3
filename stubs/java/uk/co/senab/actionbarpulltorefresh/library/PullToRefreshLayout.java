/*
 * Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which no registry
 * serves here: a layout whose pullable views refresh when pulled down. No header is drawn.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Pulling a pullable view down, from where its delegate (or, without one, the view itself being
 * scrolled to its top) allows, by the options' part of the layout's height, starts a refresh and
 * tells the listener; setRefreshComplete() ends it.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private Options mOptions = Options.create().build();
    private OnRefreshListener mListener;
    private List<View> mPullableViews = new ArrayList<View>();
    private Map<Class<?>, ViewDelegate> mViewDelegates;
    private boolean mRefreshing;
    private View mPullView;
    private float mDownY;
    private boolean mPulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(Options options, OnRefreshListener listener, List<View> pullableViews,
               Map<Class<?>, ViewDelegate> viewDelegates) {
        mOptions = options;
        mListener = listener;
        mPullableViews = pullableViews;
        mViewDelegates = viewDelegates;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * This only clears the flag so that the next pull can start, whereas the library's version
     * also hides its refreshing header.
     */
    public final void setRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = onPull(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mPullView != null) {
            return true;
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Follows a pull; true while a pull is under way (its events are this layout's).
     */
    private boolean onPull(MotionEvent event) {
        if (mListener == null || mRefreshing || !isEnabled()) {
            mPullView = null;
            mPulling = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullView = pullableViewAt(event.getX(), event.getY());
                mDownY = event.getY();
                mPulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mPullView == null) {
                    return false;
                }
                float pulled = event.getY() - mDownY;
                if (!mPulling && pulled > mTouchSlop && isReadyForPull(mPullView, event)) {
                    mPulling = true;
                }
                if (mPulling && pulled >= mOptions.scrollDistance * getHeight()) {
                    View view = mPullView;
                    mPullView = null;
                    mPulling = false;
                    mRefreshing = true;
                    mListener.onRefreshStarted(view);
                    return true;
                }
                return mPulling;
            default:
                boolean pulling = mPulling;
                mPullView = null;
                mPulling = false;
                return pulling;
        }
    }

    /**
     * The pullable view under a point of this layout.
     */
    private View pullableViewAt(float x, float y) {
        int[] origin = new int[2];
        int[] location = new int[2];
        getLocationOnScreen(origin);
        for (View view : mPullableViews) {
            view.getLocationOnScreen(location);
            float left = location[0] - origin[0];
            float top = location[1] - origin[1];
            if (view.isShown() && x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight()) {
                return view;
            }
        }
        return null;
    }

    private boolean isReadyForPull(View view, MotionEvent event) {
        if (mViewDelegates != null) {
            for (Map.Entry<Class<?>, ViewDelegate> entry : mViewDelegates.entrySet()) {
                if (entry.getKey().isInstance(view)) {
                    return entry.getValue().isReadyForPull(view, event.getX(), event.getY());
                }
            }
        }
        return !view.canScrollVertically(-1);
    }
}
