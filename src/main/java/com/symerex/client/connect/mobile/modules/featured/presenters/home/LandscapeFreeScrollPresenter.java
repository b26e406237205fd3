/*
 * Shows up to 15 module items in a horizontally scrolling RecyclerView under the module title and
 * see-all views. bind creates the adapter once from the first bind's data and swaps it into
 * whichever holder is bound, reusing it afterwards. onDetached saves the layout manager's scroll
 * state. The next bind restores that state once and clears it, so the horizontal position survives
 * rebinding.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.home;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeFreeScrollItemPresenter;

import java.util.List;

public class LandscapeFreeScrollPresenter extends FeaturedModulePresenter<LandscapeFreeScrollPresenter.LandscapeFSVH> {
    private LandscapeFreeScrollItemPresenter mItemTemplate = new LandscapeFreeScrollItemPresenter();

    /**
     * Built on the first bind and reused; later changes to the module's data are not picked up.
     */
    private ModuleItemPresenterAdapter mAdapter;
    private Parcelable mLayoutState;
    /**
     * The same limit trims the list in bind and decides hasMore, so the two agree.
     */
    private final static int MAX_ITEMS = 15;

    public static LandscapeFSVH createVH(Context context, ViewGroup parent) {
        return new LandscapeFSVH(LayoutInflater.from(context).inflate(R.layout.module_landscape_horizontal_free_scroll, parent, false));

    }

    @Override
    public void bind(AggregatorModuleData module, LandscapeFSVH moduleVH, Activity activity, ModuleLoggingDecorator loggingDecorator) {

        bindTitleAndSeeAll(module, moduleVH, activity);

        if (mAdapter == null) {    // only create adapter when needed, otherwise reuse it
            // With 20 items this is subList(0, 15); with 6 it is subList(0, 6). The sublist is a
            // view of the module's list.
            List<ContentData> sublist = module.getData().subList(0, Math.min(MAX_ITEMS, module.getData().size()));
            mAdapter = new ModuleItemPresenterAdapter(sublist, mItemTemplate, new ModuleItemPresenterAdapter.VHProvider() {
                @Override
                public FeaturedModuleVH createVH(Context context, ViewGroup parent, int viewType) {
                    return new LandscapeFreeScrollItemPresenter.ItemVH(LayoutInflater.from(context).inflate(R.layout.module_landscape_horizontal_free_scroll_item, parent, false));
                }
            }, activity);
        }

        // Updated each bind because the adapter outlives any single decorator passed in.
        mAdapter.setLoggingDecorator(loggingDecorator);
        // true makes the RecyclerView remove and recycle the views it held for its previous
        // adapter.
        moduleVH.mRecycler.swapAdapter(mAdapter, true);

        // Restored after the adapter is set so the layout manager has items to position; nulling
        // it applies the state only once.
        if (mLayoutState != null) {
            moduleVH.mRecycler.getLayoutManager().onRestoreInstanceState(mLayoutState);
            mLayoutState = null;
        }

    }

    @Override
    public void onDetached(LandscapeFSVH holder) {
        // Only saves; the restore happens in bind.
        mLayoutState = holder.mRecycler.getLayoutManager().onSaveInstanceState();
    }

    @Override
    protected boolean hasMore(Context context, AggregatorModuleData data) {
        // 20 items gives true; exactly 15 gives false.
        return data.getData().size() > MAX_ITEMS;
    }

    public static class LandscapeFSVH extends FeaturedModuleVH {
        private RecyclerView mRecycler;

        public LandscapeFSVH(View view) {
            super(view);

            mRecycler = (RecyclerView) view.findViewById(R.id.module_recycler);
            // Tells RecyclerView that changes to the adapter's content don't alter the
            // RecyclerView's own size.
            mRecycler.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(layoutManager);
        }
    }
}
