/*
 * Shows a module's items in a fixed set of cells, one item per cell in order, after binding the
 * title and see-all views. The cells are the children of a layout container, so their number comes
 * from the layout, not the data. Extra cells are hidden and extra items are not shown. hasMore
 * reports when the items exceed a resource-defined maximum. A single item presenter instance binds
 * every cell.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeBriefItemPresenter;

import java.util.ArrayList;
import java.util.List;

public class LandscapeBriefPresenter extends FeaturedModulePresenter<LandscapeBriefPresenter.LandscapeBriefVH> {

    /**
     * Shared by all cells; bind calls it once per visible cell.
     */
    private LandscapeBriefItemPresenter mItemTemplate = new LandscapeBriefItemPresenter();

    @Override
    public void bind(AggregatorModuleData module, LandscapeBriefVH holder, Activity activity, ModuleLoggingDecorator loggingDecorator) {

        bindTitleAndSeeAll(module, holder, activity);

        // either bind the next section of adapter data to the child elements, or hide them.
        List<ContentData> mData = module.getData();
        int dataIdx = 0;
        // Cells pair with data by index: with 4 cells and 2 items, cells 0 and 1 are bound and
        // cells 2 and 3 are hidden.
        for (LandscapeBriefItemPresenter.LandscapeBriefCellVH cellVH : holder.mCells) {
            if (dataIdx >= mData.size()) {
                // INVISIBLE rather than GONE keeps the empty cell's space in the layout.
                cellVH.getRootView().setVisibility(View.INVISIBLE);
            } else {
                // Set back to VISIBLE because a reused holder may have hidden this cell for a
                // shorter list.
                cellVH.getRootView().setVisibility(View.VISIBLE);
                cellVH.setItemPosition(dataIdx);
                mItemTemplate.bind(mData.get(dataIdx), cellVH, activity, loggingDecorator);
            }
            dataIdx++;
        }
    }


    public static LandscapeBriefVH createViewHolder(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context).inflate(R.layout.module_landscape_brief, parent, false);

        return new LandscapeBriefVH(layout);
    }

    @Override
    protected boolean hasMore(Context context, AggregatorModuleData data) {
        // True only when items outnumber the resource maximum; a list exactly at that size returns
        // false.
        return data.getData().size() > context.getResources().getInteger(R.integer.module_landscape_brief_max_data_shown);
    }

    public static class LandscapeBriefVH extends FeaturedModuleVH {

        public TextView mTitle;
        public TextView mSeeAll;
        /**
         * Filled once in the constructor in child order, so its size equals the container's child
         * count.
         */
        public List<LandscapeBriefItemPresenter.LandscapeBriefCellVH> mCells = new ArrayList<>();


        public LandscapeBriefVH(View view) {
            super(view);

            mTitle = (TextView) view.findViewById(R.id.module_title);
            mSeeAll = (TextView) view.findViewById(R.id.module_see_all);

            // get the list of sub-view items for each module item.
            ViewGroup layout = (ViewGroup) view.findViewById(R.id.children_container);
            int childCount = layout.getChildCount();
            for (int childIdx = 0; childIdx < childCount; childIdx++) {
                mCells.add(new LandscapeBriefItemPresenter.LandscapeBriefCellVH(layout.getChildAt(childIdx)));
            }
        }

        @Override
        public TextView getTitleView() {
            return mTitle;
        }

        @Override
        public View getSeeAllView() {
            return mSeeAll;
        }
    }

}
