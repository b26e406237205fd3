/*
 * Shows the featured-apps tab as a two-column grid whose first cell spans the full width. Data
 * comes from an AggregatorTileModel keyed "featured-apps". Each call to displayItems rebuilds the
 * inherited mModules list: up to five leading items go into one full-bleed carousel module, and
 * every later item becomes its own landscape tile. The span lookup gives position 0, the carousel,
 * both columns, so the remaining tiles fill the rows two at a time.
 */
package com.symerex.client.connect.mobile;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.mobile.home.AggregatorTileModel;
import com.symerex.client.connect.mobile.home.RecyclerTabFragment;
import com.symerex.client.connect.mobile.home.SimpleDataModel;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.client.connect.mobile.modules.common.CommonViewConstants;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeBriefItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.FullBleedPresenter;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display the featured application tiles.
 *
 * Different from OOTB recycler tab fragments to display first item as a full-bleed tile.
 */
public class AppsFragment extends RecyclerTabFragment {

    /**
     * Grid span count and bigger first item.
     */
    private static final int GRID_SPAN_COUNT = 2;
    /**
     * Equal to GRID_SPAN_COUNT, so the first cell fills a whole row while every other cell takes
     * half of one.
     */
    private static final int FIRST_ITEM_SPAN = 2;
    private static final int ITEM_SPAN = 1;

    /**
     * Maximum number of items shown in the full bleed module.
     */
    private static final int FULL_BLEED_ITEM_COUNT = 5;

    @Override
    protected SimpleDataModel createDataModel() {
        return new AggregatorTileModel("featured-apps");
    }

    /**
     * Display custom grid layout with first item being nearly 2x other items.
     *
     * @return layout manager of RecyclerView
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        final GridLayoutManager gridLayout = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);
        gridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Only adapter position 0 is widened, so positions 1 and 2 share the second row, 3
                // and 4 the third, and so on.
                return i == 0 ? FIRST_ITEM_SPAN : ITEM_SPAN;
            }
        });
        return gridLayout;
    }

    @Override
    public void displayItems(List<ContentData> items) {
        // Old modules are dropped first, so each call replaces the content. If the check below
        // fails, the grid is left empty but is still refreshed.
        mModules.clear();

        if (MobiUtil.hasFirstItem(items)) {
            // Display only first 5 items in the carousel only
            List<ContentData> firstItems = new ArrayList<>();
            // With 8 items the carousel takes items 0 to 4; with 3 items it takes all three.
            if (items.size() >= FULL_BLEED_ITEM_COUNT) {
                firstItems.addAll(items.subList(0, FULL_BLEED_ITEM_COUNT));
            } else {
                firstItems.addAll(items);
            }

            FullBleedPresenter fullBleedPresenter = new FullBleedPresenter();
            AggregatorModuleData fullBleedData =
                    new AggregatorModuleData("", "", "", firstItems, 0, 0, "");
            fullBleedData.setSeeMoreVisibility(false);
            fullBleedData.setTitleVisibility(false);
            mModules.add(new Module(fullBleedData, fullBleedPresenter, CommonViewConstants.FEATURED_FULL_BLEED));

            // The test is strictly greater, so exactly 5 items all land in the carousel and none
            // are repeated as tiles. With 8 items, items 5, 6 and 7 each become a separate module.
            if (items.size() > FULL_BLEED_ITEM_COUNT) {
                LandscapeBriefItemPresenter itemPresenter = new LandscapeBriefItemPresenter();
                List<ContentData> otherItems =
                        items.subList(FULL_BLEED_ITEM_COUNT, items.size());
                for (ContentData item : otherItems) {
                    mModules.add(new Module(item, itemPresenter, CommonViewConstants.DETAILS_LANDSCAPE_BRIEF_ITEM_VIEW));
                }
            }
        }
        // Runs on every call, including when nothing was added, so the adapter redraws from the
        // rebuilt list.
        mModuleAdapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        return "Home/Apps";
    }
}
