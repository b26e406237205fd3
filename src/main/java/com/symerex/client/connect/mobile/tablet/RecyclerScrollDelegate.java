/*
 * Serves two roles. As a pull-to-refresh view delegate, it combines the app bar's offset reports
 * with the list's ability to scroll up. As a scroll listener, it keeps a running vertical position
 * and pushes it to the registered callbacks.
 */
package com.symerex.client.connect.mobile.tablet;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symerex.client.connect.core.ui.CustomScrollInterface;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Ties a RecyclerView to pull-to-refresh and to scroll callbacks. A pull is allowed only when
 * the app bar is fully expanded and the list is at its top. Added as a scroll listener, it also
 * reports the list's vertical scroll position to its callbacks.
 */
public class RecyclerScrollDelegate extends RecyclerView.OnScrollListener
        implements ViewDelegate, CustomScrollInterface, AppBarLayout.OnOffsetChangedListener {

    private RecyclerView mRecyclerView;

    /**
     * Without an app bar nothing collapses, so the list alone decides.
     */
    private boolean mIsAppBarExpanded = true;

    private int mScrollY;

    private final List<CustomScrollCallback> mCallbacks = new ArrayList<>();

    /**
     * Creates a delegate for scroll callbacks only; add it to the list as a scroll listener.
     */
    public RecyclerScrollDelegate() {
    }

    /**
     * @param appBarLayout the app bar above the list, may be null
     * @param recyclerView the list that must be at its top for a pull
     */
    public RecyclerScrollDelegate(AppBarLayout appBarLayout, RecyclerView recyclerView) {
        if (appBarLayout != null) {
            // With an app bar present, no pull is allowed until its first offset report says it is
            // fully expanded.
            mIsAppBarExpanded = false;
            appBarLayout.addOnOffsetChangedListener(this);
        }
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        RecyclerView list = mRecyclerView;
        // A delegate built without a list falls back to the view the pull library passes in, when
        // that view is a RecyclerView.
        if (list == null && view instanceof RecyclerView) {
            list = (RecyclerView) view;
        }
        return mIsAppBarExpanded && list != null && !list.canScrollVertically(-1);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means fully expanded; any collapse gives a negative offset.
        mIsAppBarExpanded = (verticalOffset == 0);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Back at the top the position is exactly 0, so added-up steps can't drift.
        mScrollY = recyclerView.canScrollVertically(-1) ? mScrollY + dy : 0;
        for (CustomScrollCallback callback : mCallbacks) {
            // The horizontal value is always 0; callbacks run in the order they were added, and
            // one added twice is called twice.
            callback.onScrollChanged(0, mScrollY);
        }
    }

    @Override
    public int getScrollYPos() {
        return mScrollY;
    }

    @Override
    public void addCallbacks(CustomScrollCallback callback) {
        mCallbacks.add(callback);
    }
}
