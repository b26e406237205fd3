/*
 * Shows up to 15 content items in a horizontally scrolling RecyclerView and keeps the scroll
 * position across detach and rebind. The first bind builds an adapter over the first items of the
 * module data and keeps it; later binds reuse it and only refresh the logging decorator.
 * onDetached stores the layout manager's state, and the next bind restores it once and then clears
 * it. The row's layout manager is set up once, in the view holder.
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
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterFreeScrollItemPresenter;

import java.util.List;

public class PosterFreeScrollPresenter extends FeaturedModulePresenter<PosterFreeScrollPresenter.PosterFSVH> {

    /**
     * Cap on the items handed to the adapter; hasMore uses the same cap, so "see all" applies
     * exactly when items are cut off.
     */
    private static final int MAX_ITEMS = 15;

    private PosterFreeScrollItemPresenter mItemTemplate = new PosterFreeScrollItemPresenter();
    /**
     * Built lazily on the first bind and then kept for the life of this presenter.
     */
    private ModuleItemPresenterAdapter mAdapter;
    /**
     * Scroll state saved on detach; non-null only between a detach and the next bind.
     */
    private Parcelable mLayoutState;

    public static PosterFSVH createViewHolder(Context context, ViewGroup parent) {
        PosterFSVH theVH = new PosterFSVH(LayoutInflater.from(context).inflate(R.layout.module_poster_horizontal_free_scroll, parent, false));
        return theVH;
    }

    @Override
    public void bind(AggregatorModuleData module, PosterFSVH moduleVH, Activity activity, ModuleLoggingDecorator loggingDecorator) {
        bindTitleAndSeeAll(module, moduleVH, activity);

        // Only the first bind reads the module data, so a different module passed later still
        // shows the items captured here.
        if (mAdapter == null) {
            // With 20 items this takes indices 0 to 14; with 6 it takes all 6, since the end is
            // clipped to the list size.
            final List<ContentData> sublist = module.getData().subList(0, Math.min(MAX_ITEMS, module.getData().size()));

            mAdapter = new ModuleItemPresenterAdapter(sublist, mItemTemplate, new ModuleItemPresenterAdapter.VHProvider() {
                @Override
                public FeaturedModuleVH createVH(Context context, ViewGroup parent, int viewType) {
                    return new PosterFreeScrollItemPresenter.ItemVH(LayoutInflater.from(context).inflate(R.layout.module_poster_horizontal_free_scroll_item, parent, false));
                }
            }, activity);
        }
        // Set on every bind, even when the adapter is reused, so item logging uses the decorator
        // from the latest call.
        mAdapter.setLoggingDecorator(loggingDecorator);

        moduleVH.mRecycler.setAdapter(mAdapter);

        if (mLayoutState != null) {
            // Runs after the adapter is attached, so the restored position applies to the items
            // just set; the state is then cleared so later binds start fresh.
            moduleVH.mRecycler.getLayoutManager().onRestoreInstanceState(mLayoutState);
            mLayoutState = null;
        }
    }

    @Override
    public void onDetached(PosterFSVH holder) {
        // Captured here so that a holder reused for this module scrolls back to where the user
        // left it.
        mLayoutState = holder.mRecycler.getLayoutManager().onSaveInstanceState();
    }

    @Override
    protected boolean hasMore(Context context, AggregatorModuleData module) {
        return module.getData().size() > MAX_ITEMS;
    }

    public static class PosterFSVH extends FeaturedModuleVH {
        private RecyclerView mRecycler;

        public PosterFSVH(View view) {
            super(view);
            mRecycler = (RecyclerView) view.findViewById(R.id.module_recycler);
            // Lets the RecyclerView skip re-measuring itself when adapter contents change.
            mRecycler.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(layoutManager);
        }
    }
}
