/*
 * Turns a ListView's row layout into a single vertical scroll offset and pushes it to every
 * registered callback. Each onScrollChanged event calls getScrollYPos once. That method records
 * the heights of the visible rows in a cache keyed by position, then sums the cached heights of
 * the rows above the first visible one. This keeps the value consistent after rows scroll out of
 * view. The callback list and the height cache are the only state, and both live as long as the
 * view.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView that reports its scrolling through {@link CustomScrollInterface}, so that a screen can
 * move other views (a parallax background, for example) along with the list.
 */
public class CustomListView extends ListView implements CustomScrollInterface {

    /**
     * Callbacks are called in the order they were added; addCallbacks keeps out null and
     * duplicates.
     */
    private final List<CustomScrollCallback> mCallbacks = new ArrayList<>();
    /** Heights of the rows seen so far, by position, for the rows scrolled out above the top. */
    private final SparseIntArray mRowHeights = new SparseIntArray();

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return the position of the top of the list's content relative to the top of the list:
     * 0 when not scrolled, negative by the distance scrolled down. Rows above the top that were
     * never laid out count with the height of the first visible row.
     */
    @Override
    public int getScrollYPos() {
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        int firstPosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Records each visible row's height so later calls can sum rows that have scrolled
            // out; a position laid out again overwrites its old height.
            mRowHeights.put(firstPosition + i, getChildAt(i).getHeight());
        }
        // The part of the first visible row that is hidden above the padding; with padding 10 and
        // a first child top of -30, this starts at 40.
        int scrolled = getPaddingTop() - firstChild.getTop();
        for (int position = 0; position < firstPosition; position++) {
            // Each earlier row adds its recorded height, or the first visible row's height if it
            // was never seen, plus one divider. Example: firstPosition 2, heights 100 and 120,
            // divider 1 and 40 hidden gives 40+101+121=262, returned as -262.
            scrolled += mRowHeights.get(position, firstChild.getHeight()) + getDividerHeight();
        }
        return -scrolled;
    }

    @Override
    public void addCallbacks(CustomScrollCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    /**
     * AbsListView calls this whenever its rows move, also when it scrolls its children rather
     * than itself.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!mCallbacks.isEmpty()) {
            // Computed once per event so every callback gets the same value; the horizontal offset
            // passed to them is always 0.
            int scrollY = getScrollYPos();
            for (CustomScrollCallback callback : mCallbacks) {
                callback.onScrollChanged(0, scrollY);
            }
        }
    }
}
