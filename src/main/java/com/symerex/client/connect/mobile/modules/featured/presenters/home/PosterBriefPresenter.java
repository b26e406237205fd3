/*
 * Fills a fixed set of poster cells with the module's content items in order, inside a layout
 * inflated once per view holder. The holder collects one cell holder per child of the children
 * container when it is built, and bind walks those cells by index: cell i shows item i, and cells
 * past the end of the data are hidden. Content items beyond the cell count are never bound.
 * Whether there is more to see is decided separately, by comparing the data size against an
 * integer resource.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.binders.PosterItemBinder;
import com.symerex.client.connect.mobile.modules.featured.binders.SimpleModuleItemBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterBriefItemPresenter;

import java.util.ArrayList;
import java.util.List;

public class PosterBriefPresenter extends FeaturedModulePresenter<PosterBriefPresenter.PosterBriefVH> {

    /**
     * Binder shared by every cell this presenter binds; it does the per-item binding, so this
     * class only decides which item goes into which cell.
     */
    private SimpleModuleItemBinder mItemBinder = new PosterItemBinder();

    public static PosterBriefVH createViewHolder(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context).inflate(R.layout.module_poster_brief, parent, false);
        PosterBriefVH theVH = new PosterBriefVH(layout);
        return theVH;
    }

    @Override
    public void bind(AggregatorModuleData module, PosterBriefVH holder, Activity activity, FeaturedModulePresenter<PosterBriefVH>.ModuleLoggingDecorator loggingDecorator) {
        bindTitleAndSeeAll(module, holder, activity);

        List<ContentData> content = module.getData();
        // Cell and item indices move together, so the item position set on a cell matches the
        // item's index in the module data.
        int dataIdx = 0;

        for (PosterBriefItemPresenter.PosterBriefCellVH cellVH : holder.mCells) {
            if (dataIdx >= content.size()) {
                // INVISIBLE rather than GONE keeps the empty cell's space, so with 2 items and 4
                // cells the two filled posters keep the same width and place as in a full row.
                cellVH.getRootView().setVisibility(View.INVISIBLE);
            } else {
                cellVH.getRootView().setVisibility(View.VISIBLE);
                cellVH.setItemPosition(dataIdx);

                mItemBinder.bind(content.get(dataIdx), cellVH, activity, loggingDecorator);
            }
            dataIdx++;
        }
    }

    @Override
    protected boolean hasMore(Context context, AggregatorModuleData module) {
        // True only when the data has strictly more items than the resource value; with a value of
        // 4, 4 items give false and 5 give true.
        return module.getData().size() > context.getResources().getInteger(R.integer.module_poster_brief_max_data_shown);
    }

    public static class PosterBriefVH extends FeaturedModuleVH {

        /**
         * Filled once in the constructor and never changed, so its size is the number of cells
         * bind can fill.
         */
        public List<PosterBriefItemPresenter.PosterBriefCellVH> mCells = new ArrayList<>();

        public PosterBriefVH(View view) {
            super(view);
            // Each direct child of the container becomes one cell, in child order; the layout file
            // therefore fixes how many posters are shown.
            ViewGroup layout = (ViewGroup) view.findViewById(R.id.children_container);
            int childCount = layout.getChildCount();
            for (int childIdx = 0; childIdx < childCount; ++childIdx) {
                mCells.add(new PosterBriefItemPresenter.PosterBriefCellVH(layout.getChildAt(childIdx)));
            }
        }
    }
}
