/*
 * Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which no registry
 * serves here: hears that a pull has started a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Told when the user has pulled a view down far enough to refresh.
 */
public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
