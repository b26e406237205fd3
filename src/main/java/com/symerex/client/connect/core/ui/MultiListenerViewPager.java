package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.LinkedList;
import java.util.List;

/**
 * ViewPager that allows for multiple {@link OnPageChangeListener}s to be attached. Listeners are
 * guaranteed to be chained in the order they were added.
 */
public class MultiListenerViewPager extends ViewPager {
    /**
     * Kept in insertion order so listeners are called in the order they were added.
     */
    private List<OnPageChangeListener> pageChangeListeners = new LinkedList<>();

    /**
     * Constructor.
     *
     * @param context
     *            The Activity Context
     */
    public MultiListenerViewPager(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context
     *            The Activity Context
     * @param attrs
     *            The desired attributes to be applied.
     */
    public MultiListenerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // One internal listener registered on the superclass fans every event out to all added
        // listeners.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener pageChangeListener : pageChangeListeners) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener pageChangeListener : pageChangeListeners) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener pageChangeListener : pageChangeListeners) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Adds rather than replaces, skipping duplicates; a listener once added cannot be removed
        // through this class.
        if (!this.pageChangeListeners.contains(listener)) {
            this.pageChangeListeners.add(listener);
        }
    }
}
