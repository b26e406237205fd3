/*
 * Fills a vertical list of small landscape cells with the module's items in order, hiding cells
 * that get no item. The holder builds its cell holders from the inflated layout, reading two
 * levels of nested containers on tablets and a single container otherwise, and so fixes how many
 * cells bind can fill. bind pairs cell i with item i and lets the item presenter do the per-item
 * binding; items beyond the cell count are not shown. The holder also returns its own title and
 * see-all views through the accessors it overrides.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.SmallLandscapeListItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.SmallLandscapeListItemPresenter.SmallLandscapeListItemVH;

import java.util.ArrayList;
import java.util.List;

public class SmallLandscapeListPresenter extends FeaturedModulePresenter<SmallLandscapeListPresenter.SmallLandscapeListVH> {

    /**
     * One item presenter shared by all cells; it holds no per-cell state in this class.
     */
    private SmallLandscapeListItemPresenter mItemPresenter = new SmallLandscapeListItemPresenter();

    public static SmallLandscapeListVH createViewHolder(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context).inflate(R.layout.module_small_landscape_list, parent, false);
        SmallLandscapeListVH theVH = new SmallLandscapeListVH(layout);
        return theVH;
    }

    @Override
    public void bind(AggregatorModuleData data, SmallLandscapeListVH holder, Activity activity, ModuleLoggingDecorator loggingDecorator) {
        bindTitleAndSeeAll(data, holder, activity);

        // Local list of the module's items, read fresh on each bind.
        List<ContentData> mData = data.getData();

        int dataIndex = 0;
        //Bind each cell view:
        for(int i = 0; i < holder.mCells.size(); i++){
            // Cells are read by index in the order the constructor added them, which is row by row
            // on tablets.
            SmallLandscapeListItemPresenter.SmallLandscapeListItemVH cellVH = holder.mCells.get(i);
            if (dataIndex >= mData.size()) {
                // GONE, unlike INVISIBLE, frees the cell's space, so with 3 items and 5 cells the
                // list shrinks to three rows.
                cellVH.getRootView().setVisibility(View.GONE);
            } else {
                cellVH.getRootView().setVisibility(View.VISIBLE);
                // Passes the item's index in the module data, which equals the cell index here.
                cellVH.setItemPosition(dataIndex);
                mItemPresenter.bind(mData.get(dataIndex), cellVH, activity, loggingDecorator);
            }
            dataIndex++;
        }
    }

    @Override
    protected boolean hasMore(Context context, AggregatorModuleData data) {
        // True only when the item count is strictly above the resource value, the case where some
        // items have no cell.
        return data.getData().size() > context.getResources().getInteger(R.integer.module_small_landscape_list_max_data_shown);
    }

    public static class SmallLandscapeListVH extends FeaturedModuleVH {

        /**
         * Cell holders in fill order; its size is the number of items a bind can show.
         */
        public List<SmallLandscapeListItemVH> mCells = new ArrayList<>();
        public TextView mTitle;
        public TextView mSeeAll;

        public SmallLandscapeListVH(View view) {
            super(view);
            // Looked up here so the overridden accessors below can return them.
            mTitle = (TextView) view.findViewById(R.id.module_title);
            mSeeAll = (TextView) view.findViewById(R.id.module_see_all);

            // The tablet layout nests cells inside row containers, so both levels must be walked;
            // the phone layout keeps them directly in one container.
            if (AppManager.isTablet()) {
                ViewGroup layout = (ViewGroup) view.findViewById(R.id.children_table);
                int childContainerCount = layout.getChildCount();
                for (int containerIndex = 0; containerIndex < childContainerCount; ++containerIndex) {
                    // Each child of the table is cast to a ViewGroup, so every direct child must
                    // be a container of cells.
                    ViewGroup container = (ViewGroup) layout.getChildAt(containerIndex);
                    int childCount = container.getChildCount();
                    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                        // Cells are added row by row, left to right within a row, which sets the
                        // order items fill them.
                        mCells.add(new SmallLandscapeListItemVH(container.getChildAt(childIndex)));
                    }
                }
            } else {
                ViewGroup layout = (ViewGroup) view.findViewById(R.id.children_container);
                int childCount = layout.getChildCount();
                for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                    // Each direct child is one cell, in child order.
                    mCells.add(new SmallLandscapeListItemVH(layout.getChildAt(childIndex)));
                }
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
