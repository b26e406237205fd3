/*
 * Shows a module's content as a grid in a RecyclerView, limited to an integer resource's item
 * count and keeping the scroll position across detach and rebind. The first bind builds an adapter
 * over the leading items and later binds reuse it, refreshing only the logging decorator. The
 * holder's layout manager is a grid whose column count comes from another integer resource. A
 * saved layout state is restored once on the next bind and then cleared.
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
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.ModuleItemPresenterAdapter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterGridItemPresenter;

import java.util.List;

public class PosterGridPresenter extends FeaturedModulePresenter<PosterGridPresenter.PosterGridVH> {

    private PosterGridItemPresenter mItemTemplate = new PosterGridItemPresenter();
    /**
     * Created on the first bind and reused after that, so the item list is fixed at that time.
     */
    private ModuleItemPresenterAdapter mAdapter;
    /**
     * Restored and cleared in bind; nothing in this class sets it.
     */
    private Parcelable mLayoutState;

    public static PosterGridVH createViewHolder(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context).inflate(R.layout.module_poster_grid, parent, false);
        PosterGridVH theVH = new PosterGridVH(layout);
        return theVH;
    }

    @Override
    public void bind(AggregatorModuleData module, PosterGridVH moduleVH, Activity activity, ModuleLoggingDecorator loggingDecorator) {
        bindTitleAndSeeAll(module, moduleVH, activity);

        if (mAdapter == null) {
            // Same resource hasMore reads, so with a value of 6 and 9 items six cells are shown
            // and hasMore is true.
            int maxItems = activity.getResources().getInteger(R.integer.module_poster_grid_max_data_shown);
            // The end index is clipped to the list size, so fewer items than the maximum give a
            // shorter grid rather than an exception.
            final List<ContentData> sublist = module.getData()
                    .subList(0, Math.min(maxItems, module.getData().size()));

            mAdapter = new ModuleItemPresenterAdapter(sublist, mItemTemplate, new ModuleItemPresenterAdapter.VHProvider() {
                @Override
                public FeaturedModuleVH createVH(Context context, ViewGroup parent, int viewType) {
                    return new PosterGridItemPresenter.ItemVH(LayoutInflater.from(context).inflate(R.layout.module_poster_grid_item, parent, false));
                }
            }, activity);
        }
        // Refreshed on each bind because the adapter outlives the decorator of any one bind.
        mAdapter.setLoggingDecorator(loggingDecorator);

        // swapAdapter shares the RecyclerView's view pool with the new adapter; false leaves the
        // views already in the list in place instead of removing and recycling them.
        moduleVH.mRecycler.swapAdapter(mAdapter, false);

        if (mLayoutState != null) {
            // Restored after the adapter is in place, then cleared so only one bind uses it.
            moduleVH.mRecycler.getLayoutManager().onRestoreInstanceState(mLayoutState);
            mLayoutState = null;
        }
    }

    @Override
    protected boolean hasMore(Context context, AggregatorModuleData module) {
        return module.getData().size() > context.getResources().getInteger(R.integer.module_poster_grid_max_data_shown);
    }

    public static class PosterGridVH extends FeaturedModuleVH {
        private RecyclerView mRecycler;

        public PosterGridVH(View view) {
            super(view);
            mRecycler = (RecyclerView) view.findViewById(R.id.module_recycler);

            // Number of columns, read from resources so it can differ by device configuration.
            int spanCount = view.getResources().getInteger(R.integer.module_poster_grid_spancount);
            GridLayoutManager glm = new GridLayoutManager(view.getContext(), spanCount);
            mRecycler.setLayoutManager(glm);
        }
    }
}
