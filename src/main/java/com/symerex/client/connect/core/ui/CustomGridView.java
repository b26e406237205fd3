/*
 * setAdapter wraps the caller's adapter in FooterAdapter when footers exist. FooterAdapter pads
 * the item count to whole rows and adds one row per footer, putting the footer's holder in the
 * first cell of that row. Each holder is a FullWidthLayout that measures wider than its cell, so
 * it spans the row. onMeasure feeds the measured column count back into the wrapper, because the
 * padding and the footer positions are computed from it.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that can show footer views below its items, each across the full width of the grid,
 * as ListView does. Add the footers before setting the adapter.
 */
public class CustomGridView extends GridView {

    /**
     * Holds the FullWidthLayout holders, not the caller's views, in the order the footers were
     * added.
     */
    private final List<View> mFooterViews = new ArrayList<>();
    /**
     * Null when the adapter was set without wrapping; footers are not shown then.
     */
    private FooterAdapter mFooterAdapter;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a view in a row of its own below the items.
     */
    public void addFooterView(View view) {
        FrameLayout row = new FullWidthLayout(getContext());
        row.addView(view);
        mFooterViews.add(row);
        // With a wrapped adapter in place, the grid recounts its cells and shows the new row.
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no footers yet, the adapter goes in unwrapped; footers added later appear only
        // after setAdapter runs again.
        if (mFooterViews.isEmpty() || adapter == null) {
            mFooterAdapter = null;
            super.setAdapter(adapter);
        } else {
            mFooterAdapter = new FooterAdapter(adapter);
            super.setAdapter(mFooterAdapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first, so getNumColumns reflects this measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The number of columns is known only after measuring; the footer rows depend on it.
        if (mFooterAdapter != null && mFooterAdapter.setNumColumns(getNumColumns())) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder of a footer: measures itself to the width of the whole grid instead of one column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's own measured width, so it depends on the grid being measured before
            // its children.
            int width = CustomGridView.this.getMeasuredWidth()
                    - CustomGridView.this.getPaddingLeft() - CustomGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * The items, then empty cells up to the end of the last row, then for each footer a row that
     * starts with the footer's holder followed by empty cells.
     */
    private class FooterAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;
        private final List<DataSetObserver> mObservers = new ArrayList<>();
        /**
         * 1 until the first measure supplies the real count.
         */
        private int mNumColumns = 1;

        FooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * @return true when the number changed
         */
        boolean setNumColumns(int numColumns) {
            // Values below 1 become 1, so the divisions below never divide by zero.
            int columns = Math.max(numColumns, 1);
            if (columns == mNumColumns) {
                return false;
            }
            mNumColumns = columns;
            return true;
        }

        void notifyDataSetChanged() {
            // Iterates over a copy, so an observer that unregisters during onChanged does not
            // disturb the loop.
            for (DataSetObserver observer : new ArrayList<>(mObservers)) {
                observer.onChanged();
            }
        }

        private int getPaddedItemCount() {
            int count = mAdapter.getCount();
            // Rounds up to whole rows. Example: 7 items in 3 columns give (7 + 2) / 3 × 3 = 9,
            // leaving cells 7 and 8 empty.
            return (count + mNumColumns - 1) / mNumColumns * mNumColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            // Example: 9 padded cells and 2 footers in 3 columns give 9 + 6 = 15.
            return getPaddedItemCount() + mFooterViews.size() * mNumColumns;
        }

        @Override
        public Object getItem(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // -1 for padding and footer cells.
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getView(position, convertView, parent);
            }
            int paddedCount = getPaddedItemCount();
            // Continuing the example: positions 9 and 12 start footer rows 0 and 1, while 10, 11,
            // 13 and 14 are empty.
            if (position >= paddedCount && (position - paddedCount) % mNumColumns == 0) {
                return mFooterViews.get((position - paddedCount) / mNumColumns);
            }
            // An empty cell; the row takes its height from the other cells.
            View empty = new View(parent.getContext());
            empty.setVisibility(View.INVISIBLE);
            return empty;
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE stops the grid from recycling these cells, so a footer holder is not handed
            // to the wrapped adapter as convertView.
            return position < mAdapter.getCount() ? mAdapter.getItemViewType(position)
                    : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty() && mFooterViews.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Padding and footer cells are disabled, so not all items are enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mAdapter.getCount() && mAdapter.isEnabled(position);
        }

        /**
         * Observers are registered with the wrapped adapter too, so its changes reach the grid.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mObservers.add(observer);
            // The grid therefore hears about changes from either adapter; unregistering mirrors
            // this.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservers.remove(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
