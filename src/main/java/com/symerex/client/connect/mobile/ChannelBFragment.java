/*
 * Home tab that lays out "channel-b" aggregator content in a two-column grid: one full-bleed
 * module first, then single landscape items. displayItems rebuilds mModules from scratch on each
 * call and then notifies the adapter. createLayoutManager gives position 0, the full-bleed module,
 * both columns and every other position one column.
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

public class ChannelBFragment extends RecyclerTabFragment {
    private static final int FIRST_ITEM_SPAN = 2;
    private static final int GRID_SPAN_COUNT = 2;
    private static final int ITEM_SPAN = 1;
    /**
     * Up to this many leading items go into the full-bleed module, and each later item becomes its
     * own module.
     */
    private static final int FULL_BLEED_ITEM_COUNT = 7;

    @Override
    protected SimpleDataModel createDataModel() {
        return new AggregatorTileModel("channel-b");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans both columns and each later item takes one, so landscape items
                // sit two per row.
                return position == 0 ? FIRST_ITEM_SPAN : ITEM_SPAN;
            }
        });
        return layoutManager;
    }

    @Override
    public void displayItems(List<ContentData> content) {
        mModules.clear();
        // If content has no first item, mModules stays empty and the grid is emptied on notify.
        if (MobiUtil.hasFirstItem(content)) {
            List<ContentData> fullBleedContent = new ArrayList<>();
            // With 10 items, the first 7 fill the full-bleed module and 3 landscape modules follow
            // at positions 1–3. With 5 items, all five go into the full-bleed module and no
            // landscape modules are added.
            if (content.size() >= FULL_BLEED_ITEM_COUNT) {
                fullBleedContent.addAll(content.subList(0, FULL_BLEED_ITEM_COUNT));
            } else {
                fullBleedContent.addAll(content);
            }
            FullBleedPresenter fullBleedPresenter = new FullBleedPresenter();
            AggregatorModuleData data = new AggregatorModuleData("", "", "", fullBleedContent, 0, 0, "");
            // The full-bleed module shows neither a title nor a see-more link.
            data.setSeeMoreVisibility(false);
            data.setTitleVisibility(false);
            mModules.add(new Module(data, fullBleedPresenter, CommonViewConstants.FEATURED_FULL_BLEED));
            if (content.size() > FULL_BLEED_ITEM_COUNT) {
                LandscapeBriefItemPresenter landscapePresenter = new LandscapeBriefItemPresenter();
                // All landscape modules share one presenter instance.
                for (ContentData item : content.subList(FULL_BLEED_ITEM_COUNT, content.size())) {
                    mModules.add(new Module(item, landscapePresenter, CommonViewConstants.DETAILS_LANDSCAPE_BRIEF_ITEM_VIEW));
                }
            }
        }
        mModuleAdapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        return "Home/ChannelB";
    }
}
