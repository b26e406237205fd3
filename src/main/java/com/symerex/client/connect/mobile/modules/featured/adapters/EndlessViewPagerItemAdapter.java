/*
 * Presents a list of content items in a pager that wraps around, by reporting a near-infinite page
 * count and mapping each page position back onto the data with a modulo. Positions reach
 * ViewPagerItemAdapter already wrapped, so binders and click logging see the index in the data
 * rather than the raw page index.
 */
package com.symerex.client.connect.mobile.modules.featured.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.modules.featured.ModuleItemView;
import com.symerex.client.connect.mobile.modules.featured.VHBinder;
import com.symerex.client.connect.mobile.modules.featured.VHProvider;
import com.symerex.client.util.MobiUtil;

import java.util.List;

public class EndlessViewPagerItemAdapter<T extends ModuleItemView> extends ViewPagerItemAdapter<T> {

    private boolean mIsEndlessPager;

    public EndlessViewPagerItemAdapter(Activity activity,
                                       VHProvider<T> viewHolderFactory,
                                       VHBinder<T> itemBinder,
                                       List<ContentData> data) {
        super(activity, viewHolderFactory, itemBinder, data);

        // Wrapping needs at least two items; with zero or one the adapter behaves like its parent
        // and reports the true size.
        mIsEndlessPager = MobiUtil.isValid(data) && data.size() > 1;
    }


    @Override
    public int getCount() {
        return mIsEndlessPager ? Integer.MAX_VALUE : mData.size();
    }

    public int getActualCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Example: with 3 items, page 7 maps to 7 % 3 = 1, the second item.
        return super.instantiateItem(collection, mIsEndlessPager ? position % getActualCount() : position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, mIsEndlessPager ? position % getActualCount() : position, object);
    }
}
