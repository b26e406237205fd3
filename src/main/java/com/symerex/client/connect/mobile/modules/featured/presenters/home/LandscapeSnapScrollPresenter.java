/*
 * Shows up to five module items as pages of a ViewPager with a circle page indicator, below the
 * module title and see-all views. bind builds the pager adapter once from the first bind's data
 * and reattaches it to each bound holder. It also hides the title when the module sits at adapter
 * position 0. saveState records pager and indicator state, which the next bind restores once,
 * pager first and indicator after, and then clears. hasMore reports whether items were cut by the
 * five-item limit.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.home;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.core.ui.CirclePageIndicator;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.VHProvider;
import com.symerex.client.connect.mobile.modules.featured.adapters.ViewPagerItemAdapter;
import com.symerex.client.connect.mobile.modules.featured.binders.SnapScrollBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeSnapScrollItemPresenter;

import java.util.List;

public class LandscapeSnapScrollPresenter extends FeaturedModulePresenter<LandscapeSnapScrollPresenter.SnapScrollVH> {

    /**
     * Shared by the sublist in bind and by hasMore, so more than five items both trims the pager
     * and reports more.
     */
    private final int MAX_ITEMS = 5;
    /**
     * Built on the first bind and reused on later binds, so it keeps that bind's items.
     */
    private ViewPagerItemAdapter<LandscapeSnapScrollItemPresenter.SnapScrollItemVH> mAdapter;
    private Parcelable mViewPagerState = null;
    private Parcelable mIndicatorState = null;

    public static SnapScrollVH createViewHolder(Context context, ViewGroup parent) {
        return new SnapScrollVH(LayoutInflater.from(context).inflate(R.layout.module_landscape_snap_scroll, parent, false));
    }


    @Override
    public void bind(AggregatorModuleData module, SnapScrollVH moduleVH, Activity activity, ModuleLoggingDecorator loggingDecorator) {

        bindTitleAndSeeAll(module, moduleVH, activity);

        if (mAdapter == null) {    // only create adapter when needed, otherwise reuse it
            // Math.min keeps subList in range: 3 items gives subList(0, 3), and 9 items gives
            // subList(0, 5).
            List<ContentData> contentSublist = module.getData().subList(0, Math.min(module.getData().size(), MAX_ITEMS));
            mAdapter = new ViewPagerItemAdapter<>(activity, new VHProvider<LandscapeSnapScrollItemPresenter.SnapScrollItemVH>() {
                @Override
                public LandscapeSnapScrollItemPresenter.SnapScrollItemVH createVH(Context context, ViewGroup parent, int type) {
                    return LandscapeSnapScrollItemPresenter.createItemVH(context, parent);
                }
            }, new SnapScrollBinder(), contentSublist);
        }

        // Refreshed each bind because the reused adapter may receive a different decorator.
        mAdapter.setLoggingDecorator(loggingDecorator);

        // When getTitleVisibility() is false, this block leaves the title view as
        // bindTitleAndSeeAll left it.
        if (module.getTitleVisibility()) {  // adjust module title visibility
            if (moduleVH.getAdapterPosition() == 0) {  // hide the title when this module is the first one
                moduleVH.getTitleView().setVisibility(View.GONE);
            } else {
                moduleVH.getTitleView().setVisibility(View.VISIBLE);
            }
        }

        moduleVH.mViewPager.setVisibility(View.VISIBLE);
        moduleVH.mViewPager.setAdapter(mAdapter);
        // Notifies so a reused adapter re-renders its pages in the newly attached pager.
        moduleVH.mViewPager.getAdapter().notifyDataSetChanged();

        // Restored after setAdapter so the pager has pages to return to, and before the indicator
        // is attached so the indicator reads the restored page. Nulling the field applies the
        // state once.
        if (mViewPagerState != null) {
            moduleVH.mViewPager.onRestoreInstanceState(mViewPagerState);
            mViewPagerState = null;
        }

        moduleVH.mIndicator.setViewPager(moduleVH.mViewPager);

        if(mIndicatorState!= null) {
            // Cleared after use so a later bind does not reapply an old indicator state.
            moduleVH.mIndicator.onRestoreInstanceState(mIndicatorState);
            mIndicatorState = null;
            // re-notify the indicator after restoring its state
            moduleVH.mIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Called before the holder is reused; the values stay pending until the next bind consumes
     * them.
     */
    @Override
    public void saveState(SnapScrollVH holder) {
        mViewPagerState = holder.mViewPager.onSaveInstanceState();
        mIndicatorState = holder.mIndicator.onSaveInstanceState();
    }

    @Override
    protected boolean hasMore(Context context, AggregatorModuleData module) {
        // 9 items gives true; exactly 5 gives false.
        return module.getData().size() > MAX_ITEMS;
    }

    /**
     * Fields are private but reachable from the enclosing presenter, which binds them directly.
     */
    public static class SnapScrollVH extends FeaturedModuleVH {
        private final ViewPager mViewPager;
        private final CirclePageIndicator mIndicator;

        protected SnapScrollVH(View root) {
            super(root);

            mViewPager = (ViewPager) root.findViewById(R.id.module_viewpager);
            mIndicator = (CirclePageIndicator) root.findViewById(R.id.module_page_indicator);
        }
    }


}
