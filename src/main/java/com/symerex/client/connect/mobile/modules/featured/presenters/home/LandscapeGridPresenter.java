/*
 * Shows module items in a vertical grid below the title and see-all views. The column count, item
 * spacing and item limit all come from resources. bind creates the adapter once from the first
 * bind's data, trimmed to the resource limit, and swaps it into the bound holder each time. Layout
 * state saved in onDetached is restored once by the next bind and then dropped. hasMore reads the
 * same limit resource, so the see-all decision matches the trimming.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.home;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.core.ui.SpacesItemDecoration;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.ModuleItemPresenterAdapter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeGridItemPresenter;

import java.util.List;

public class LandscapeGridPresenter extends FeaturedModulePresenter<LandscapeGridPresenter.LandscapeGridVH> {

    private LandscapeGridItemPresenter mItemTemplate = new LandscapeGridItemPresenter();

    /**
     * Created on the first bind and kept, so the items shown stay those from that bind.
     */
    private ModuleItemPresenterAdapter mAdapter;
    private Parcelable mLayoutState;


    @Override
    public void bind(AggregatorModuleData module, LandscapeGridVH moduleVH, Activity activity, ModuleLoggingDecorator loggingDecorator) {

        bindTitleAndSeeAll(module, moduleVH, activity);

        if (mAdapter == null) {    // only create adapter when needed, otherwise reuse it
            // Read only when the adapter is first built. If the resource is 6 and there are 10
            // items, subList(0, 6) is shown.
            int maxItems = activity.getResources().getInteger(R.integer.module_landscape_grid_max_items);
            List<ContentData> sublist = module.getData().subList(0, Math.min(maxItems, module.getData().size()));
            mAdapter = new ModuleItemPresenterAdapter(sublist, mItemTemplate, new ModuleItemPresenterAdapter.VHProvider() {
                @Override
                public FeaturedModuleVH createVH(Context context, ViewGroup parent, int viewType) {
                    return LandscapeGridItemPresenter.createItemVH(context, parent);
                }
            }, activity);
        }

        // Set on every bind because the adapter is reused across binds with different decorators.
        mAdapter.setLoggingDecorator(loggingDecorator);
        // false lets RecyclerView keep its current views for reuse with the swapped adapter
        // instead of removing and recycling them.
        moduleVH.mRecycler.swapAdapter(mAdapter, false);

        // Applied after the adapter is set so the grid has items; cleared so it is restored only
        // once.
        if (mLayoutState != null) {
            moduleVH.mRecycler.getLayoutManager().onRestoreInstanceState(mLayoutState);
            mLayoutState = null;
        }
    }

    @Override
    public void onDetached(LandscapeGridVH holder) {
        // Captures the scroll position for the next bind; nothing is restored here.
        mLayoutState = holder.mRecycler.getLayoutManager().onSaveInstanceState();
    }


    public static LandscapeGridVH createViewHolder(Context context, ViewGroup parent) {
        return new LandscapeGridVH(LayoutInflater.from(context).inflate(R.layout.module_landscape_grid, parent, false));
    }

    @Override
    protected boolean hasMore(Context context, AggregatorModuleData module) {
        // True only when the data exceeds the same limit that bind uses for the sublist.
        return module.getData().size() > context.getResources().getInteger(R.integer.module_landscape_grid_max_items);
    }

    public static class LandscapeGridVH extends FeaturedModuleVH {
        private RecyclerView mRecycler;

        public LandscapeGridVH(View view) {
            super(view);

            mRecycler = (RecyclerView) view.findViewById(R.id.module_recycler);

            // there are variable number of columns via resources
            int columnsCount = view.getResources().getInteger(R.integer.module_landscape_grid_spancount);
            GridLayoutManager glm = new GridLayoutManager(view.getContext(), columnsCount);
            glm.setOrientation(GridLayoutManager.VERTICAL);

            int space = view.getResources().getDimensionPixelSize(R.dimen.module_landscape_grid_item_space);
            // The column count passed here matches the grid's span count. The decoration is added
            // once in the constructor, because adding it in bind would stack a new decoration on
            // every rebind.
            mRecycler.addItemDecoration(new SpacesItemDecoration(space, columnsCount, true));

            mRecycler.setLayoutManager(glm);

        }

    }


}
