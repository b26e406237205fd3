/*
 * Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which no registry
 * serves here: decides for a kind of view whether a pull may start.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

/**
 * Says whether a view is where a pull can start (for a list: scrolled to its top).
 */
public interface ViewDelegate {
    boolean isReadyForPull(View view, float x, float y);
}
