/*
 * Builds the view holders for a list of featured modules, choosing the holder layout from each
 * module's own type. The value from getItemViewType becomes the viewType given to
 * onCreateViewHolder, where FeaturedPresenterFactory turns it into the matching holder.
 */
package com.symerex.client.connect.mobile.modules.featured.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.symerex.client.connect.mobile.modules.BaseModuleAdapter;
import com.symerex.client.connect.mobile.modules.featured.FeaturedModule;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedPresenterFactory;

import java.util.List;

public class FeaturedModuleAdapter extends BaseModuleAdapter<FeaturedModule, FeaturedModuleVH> {

    public FeaturedModuleAdapter(List<FeaturedModule> featuredModuleList, Activity activity) {
        super(featuredModuleList, activity);
    }

    @Override
    public FeaturedModuleVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return FeaturedPresenterFactory.createModuleVH(viewType, parent.getContext(), parent);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the module type from the module's data, so each distinct module type
        // gets its own kind of holder.
        return mModules.get(position).getData().getModuleType();
    }
}
