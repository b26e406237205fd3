package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * PaginationAdapter
 *
 * @param <T>
 *            Data set type
 */
abstract public class PaginationAdapter<T> extends BaseAdapter {

    /** Data */
    protected List<T> mData;
    /** Pagination enabled */
    protected boolean mPaginationEnabled;
    /**
     * Number of items currently exposed while pagination is on; stays between 0 and the data size.
     */
    private int mCount;
    private Context mContext;

    /**
     * PaginationAdapter
     * @param context
     *          The application context
     * @param layoutResourceID
     *          The resource id of the layout
     * @param objects
     *          The data
     * @param paginationEnabled
     *          Whether pagination enabled or not
     */
    public PaginationAdapter(Context context, int layoutResourceID, List<T> objects, boolean paginationEnabled) {
        mContext = context;
        mData = objects;
        mPaginationEnabled = paginationEnabled;
        resetCount();
    }

    @Override
    public int getCount() {
        // With pagination on, only the first mCount items are reported to the list.
        return mData == null ? 0 : (mPaginationEnabled ? mCount : mData.size());
    }

    /**
     * Returns Application context
     * @return Application Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Increase the top of range count by the page size.
     */
    public void increaseCount() {
        // Grows by up to one page of 20, capped at the data size, e.g. 45 items and count 40 gives
        // 45.
        mCount += Math.min(mData.size() - mCount, 20);
    }

    /**
     * True when all data are in view.
     * @return All data are in view
     */
    public boolean reachedEnd() {
        return mData.size() == mCount;
    }

    /**
     * Determines if the pre-fetch threshold has been reached.
     * @return True if approaching the end of current range and paginated data should be loaded
     */
    public boolean needPrefetch() {
        // True once 20 or fewer items remain beyond the visible range, e.g. 50 items with count
        // 30.
        return (mData.size() - mCount) <= 20;
    }

    /**
     * Resets the pagination items count to initial viewable range.
     */
    public void resetCount() {
        // Starts at one page, e.g. 8 items gives 8 and 100 items gives 20. Call again after
        // replacing the data.
        mCount = mData == null ? 0 : Math.min(20, mData.size());
    }
}
