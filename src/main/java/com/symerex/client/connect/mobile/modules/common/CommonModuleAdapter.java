package com.symerex.client.connect.mobile.modules.common;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.symerex.client.connect.mobile.modules.BaseModuleAdapter;
import com.symerex.client.connect.mobile.modules.Module;

import java.util.List;

/**
 * Adapter whose ViewHolders are all created by one {@link CommonViewFactory}. Relies on the
 * ViewFactory-ViewType pattern where each Module contains a viewtype which is mapped to a
 * ViewHolder in the factory's "createVH()" method.
 */
public class CommonModuleAdapter extends BaseModuleAdapter<Module, RecyclerView.ViewHolder> {

    /**
     * One factory per adapter. It maps each CommonViewConstants view type to a holder.
     */
    private CommonViewFactory mFactory = new CommonViewFactory();

    public CommonModuleAdapter(List<Module> modules, Activity activity) {
        super(modules, activity);
    }

    // see class javadoc
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type makes the factory throw IllegalArgumentException, so every module
        // type must be one of CommonViewConstants.
        return mFactory.createVH(viewType, parent.getContext(), parent);
    }
}
