package com.symerex.client.connect.core.ui;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views and the current
 * view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     *            The view pager
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     *            The view pager
     * @param initialPosition
     *            The initial position of the pager
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the pager's current item showing in the indicator.
     *
     * @param item
     *            - the item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     *            A page change listener to set.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notifies the indicator when a data set change happened.
     */
    void notifyDataSetChanged();
}
