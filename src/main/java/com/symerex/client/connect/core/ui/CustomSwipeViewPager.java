/*
 * Gates a ViewPager's touch handling on one flag that setSwipe can change at any time. While the
 * flag is false, both touch methods return false without reaching ViewPager. Touches then go to
 * the page's children, and the pager never starts a drag.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be turned off; pages can still be changed in code
 * (tabs, setCurrentItem) while it is off. Swiping is on by default.
 */
public class CustomSwipeViewPager extends ViewPager {

    private boolean mSwipeEnabled = true;

    public CustomSwipeViewPager(Context context) {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param swipeEnabled true to let the user swipe between pages
     */
    public void setSwipe(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so ViewPager's drag tracking never sees events while swiping is
        // off.
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onTouchEvent(event);
    }
}
