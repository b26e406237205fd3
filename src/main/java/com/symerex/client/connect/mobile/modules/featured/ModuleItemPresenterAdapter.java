/*
 * Binds a list of ContentData to a RecyclerView, handing view creation to a VHProvider and item
 * filling to a VHBinder. It keeps the caller's list reference, so the item count and bound data
 * follow that list. The caller must therefore notify the adapter after changing it.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

import java.util.List;

public class ModuleItemPresenterAdapter extends RecyclerView.Adapter<FeaturedModuleVH> {

    public interface VHProvider {
        FeaturedModuleVH createVH(Context context, ViewGroup viewParent, int viewType);
    }

    private Context mContext;
    private List<ContentData> mData;
    private VHBinder mVHBinder;
    private VHProvider mVHProvider;
    private Activity mActivity;
    private LoggingDecorator mLoggingDecorator;

    public ModuleItemPresenterAdapter(List<ContentData> dataList, VHBinder binder, VHProvider provider, Activity act){
        mVHProvider = provider;
        mVHBinder = binder;
        mActivity = act;
        mContext = act.getApplicationContext();
        mData = dataList;
    }

    /**
     * Optional; when it is never set, the binder receives null.
     */
    public void setLoggingDecorator(LoggingDecorator decorator) {
        mLoggingDecorator = decorator;
    }

    @Override
    public FeaturedModuleVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return mVHProvider.createVH(parent.getContext(),parent,viewType);
    }

    @Override
    public void onBindViewHolder(FeaturedModuleVH holder, int position) {
        // Set before binding so the binder and its views can read the row's position through
        // getItemPosition.
        holder.setItemPosition(position);
        mVHBinder.bind(mData.get(position),holder, mActivity, mLoggingDecorator);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
