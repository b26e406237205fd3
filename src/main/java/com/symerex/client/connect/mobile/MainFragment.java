package com.symerex.client.connect.mobile;

import android.support.v4.app.Fragment;

import com.symerex.client.connect.core.log.MobiLog;

/**
 * Base of the tab, settings and web fragments. It holds the refresh and scroll state the tabs
 * share and reports how far the user scrolled when the fragment stops being shown.
 */
public abstract class MainFragment extends Fragment {

    /**
     * True while a load started by the user's pull-to-refresh is running.
     */
    protected boolean mIsManualRefresh;

    /**
     * Highest item index the user has seen so far, for the page-load analytics.
     */
    protected int mHighestVisibleIndex;

    /**
     * Refreshes what the fragment shows, for example after a REFRESH_UI or SUBSCRIPTION_CHANGED
     * broadcast.
     *
     * @param action the action that asked for the refresh, may be null
     */
    public abstract void refreshUI(String action);

    /**
     * Get the current Screen name
     * @return String - This should be a readable String
     */
    public String getScreenName() {
        return null;
    }

    /**
     * Tag of this fragment, also the key of its filter settings.
     *
     * @return the tag
     */
    public String getTAG() {
        return getClass().getSimpleName();
    }

    /**
     * Loads the fragment's data again. By default the shown data is refreshed.
     */
    public void refreshData() {
        refreshUI(null);
    }

    /**
     * Called when the universal content filters have changed.
     */
    public void notifyUniversalFilterChanged() {
    }

    /**
     * Shows the part of the fragment that a deep-link path names.
     *
     * @param path the path of the deep link
     */
    public void handleDeepLink(String path) {
    }

    /**
     * Logs the visible and highest seen item indexes.
     */
    public void sendHighestIndexLog() {
    }

    /**
     * Keeps the highest index seen; lower indexes leave it unchanged.
     *
     * @param index the last visible item index
     */
    public void setHighestVisibleIndex(int index) {
        if (index > mHighestVisibleIndex) {
            mHighestVisibleIndex = index;
        }
    }

    protected MobiLog getLog() {
        return MobiLog.getLog();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A tab the user leaves reports how far it was scrolled.
        if (!isVisibleToUser && getUserVisibleHint() && isResumed()) {
            sendHighestIndexLog();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        if (getUserVisibleHint()) {
            sendHighestIndexLog();
        }
        super.onPause();
    }
}
