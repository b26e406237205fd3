/*
 * Supplies pages for an Android ViewPager from a list of content items: each page gets a fresh
 * view holder from the VHProvider, which the VHBinder fills from the item at that position. The
 * page's root view itself is the key object returned to the pager, which is why destroyItem casts
 * it back to a View and isViewFromObject compares by identity. The optional logging decorator is
 * passed to every bind, so only pages bound after setLoggingDecorator is called receive it.
 */
package com.symerex.client.connect.mobile.modules.featured.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.modules.featured.ModuleItemView;
import com.symerex.client.connect.mobile.modules.featured.VHBinder;
import com.symerex.client.connect.mobile.modules.featured.VHProvider;

import java.util.List;

public class ViewPagerItemAdapter<T extends ModuleItemView> extends PagerAdapter {

    private final Context mContext;
    private final Activity mActivity;
    private final VHProvider<T> mVHProvider;
    private final VHBinder<T> mItemBinder;

    protected final List<ContentData> mData;
    private LoggingDecorator mLoggingDecorator;

    public ViewPagerItemAdapter(Activity activity,
                                VHProvider<T> viewHolderFactory,
                                VHBinder<T> itemBinder,
                                List<ContentData> data) {

        // Holders are created with the application context, while the activity itself is kept for
        // the binders, which navigate from it.
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mData = data;
        mVHProvider = viewHolderFactory;
        mItemBinder = itemBinder;
    }

    public void setLoggingDecorator(LoggingDecorator loggingDecorator) {
        mLoggingDecorator = loggingDecorator;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // A new holder is built for every page; pages are not recycled.
        T viewHolder = mVHProvider.createVH(mContext, null, 0);
        viewHolder.setItemPosition(position);
        View convertView = viewHolder.getRootView();

        ContentData data = mData.get(position);
        mItemBinder.bind(data, viewHolder, mActivity, mLoggingDecorator);

        collection.addView(convertView, 0);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
