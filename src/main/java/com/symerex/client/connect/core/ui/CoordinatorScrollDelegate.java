/*
 * Decides when pull-to-refresh may start in a coordinated layout: only when the app bar is fully
 * expanded and the scrolling view is at its top.
 */
package com.symerex.client.connect.core.ui;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class CoordinatorScrollDelegate implements AppBarLayout.OnOffsetChangedListener, ViewDelegate {

  private boolean isAppBarExpanded;
  private View mScrollingView;

  public CoordinatorScrollDelegate(AppBarLayout appBarLayout, View scrollingView) {
    if (appBarLayout != null) {
      appBarLayout.addOnOffsetChangedListener(this);
    }

    mScrollingView = scrollingView;
  }

  @Override
  public boolean isReadyForPull(View view, float v, float v1) {
    // With no app bar passed in, the flag stays false and this never allows a pull.
    return isAppBarExpanded && (mScrollingView.getScrollY() <= 0);
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // An offset of 0 means fully expanded; any collapse gives a nonzero offset.
    isAppBarExpanded = (verticalOffset == 0);
  }
}
