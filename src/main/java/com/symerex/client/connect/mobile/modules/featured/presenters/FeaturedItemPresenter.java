package com.symerex.client.connect.mobile.modules.featured.presenters;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.VHBinder;

/**
 * Presents one ContentData item inside a featured module; the item view holder must be a
 * FeaturedModuleVH, so the factory's item view holders and these presenters share one type bound.
 */
public abstract class FeaturedItemPresenter<T extends FeaturedModuleVH> extends SimpleModulePresenter<ContentData, T> implements VHBinder<T> {

    /**
     * Called during onBind of item view holder
     * @param contentData  - data object
     * @param itemVh - item viewHolder
     * @param a  - {@link Activity} context
     * @param loggingDecorator {@link LoggingDecorator} that adds decorated parameters to {@link NavigationContext} object
     */
    @Override
    public abstract void bind(final ContentData contentData, final T itemVh, Activity a, LoggingDecorator loggingDecorator);


    /**
     * @return spanCount, exact value in items to show in one row item
     */
    public abstract int getSpanCountResourceInt();
}
