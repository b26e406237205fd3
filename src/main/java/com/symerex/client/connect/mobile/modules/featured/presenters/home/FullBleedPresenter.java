/*
 * Shows a module as a horizontally paged carousel with a page indicator and an optional title
 * header, capped at a configured number of items. bind builds a pager adapter once from the first
 * bind's data and reuses it on later binds. When the module asks for auto-rotate, that adapter is
 * the endless kind and the pager rotates. saveState stores pager and indicator state in fields
 * that the next bind restores once and then clears, so the page position survives rebinding.
 * onAttached and onDetached start and stop rotation based on the flag that bind sets on the pager.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.home;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.core.ui.AutoRotateViewPager;
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.VHProvider;
import com.symerex.client.connect.mobile.modules.featured.adapters.EndlessViewPagerItemAdapter;
import com.symerex.client.connect.mobile.modules.featured.adapters.ViewPagerItemAdapter;
import com.symerex.client.connect.mobile.modules.featured.binders.FullBleedModuleItemBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

import java.util.List;

public class FullBleedPresenter extends FeaturedModulePresenter<FullBleedPresenter.FullBleedVH> {

    /**
     * Created on the first bind and kept for the presenter's lifetime, so later binds show the
     * same items even if the module's data list changes.
     */
    private ViewPagerItemAdapter<FullBleedItemVH> mAdapter;
    /**
     * Upper bound on pages shown, read when the presenter is constructed; 5 is the default passed
     * to the config lookup.
     */
    private int mItemCount = ClientConfigManager.getInstance().getInt("full_bleed_items_count", 5);
    /**
     * Saved by saveState and applied at most once by the next bind, then reset to null.
     */
    private Parcelable mViewPagerState = null;
    private Parcelable mIndicatorState = null;


    @Override
    public void bind(AggregatorModuleData module, FullBleedVH holder, Activity activity, ModuleLoggingDecorator loggingDecorator) {

        if (mAdapter == null) {    // only create adapter when needed, otherwise reuse it
            // Math.min keeps subList in range: with 3 items and a limit of 5 this is subList(0,
            // 3), and with 8 items it is subList(0, 5). subList returns a view backed by the
            // module's list, not a copy.
            List<ContentData> contentSublist = module.getData().subList(0, Math.min(module.getData().size(), mItemCount));
            // Auto-rotate modules get the endless adapter; the cast further down depends on this
            // choice.
            if (module.shouldAutoRotate()) {
                mAdapter = new EndlessViewPagerItemAdapter<>(activity, createVHProvider(), new FullBleedModuleItemBinder(), contentSublist);
            } else {
                mAdapter = new ViewPagerItemAdapter<>(activity, createVHProvider(), new FullBleedModuleItemBinder(), contentSublist);
            }
        }

        // Set on every bind because the decorator passed in can differ between binds while the
        // adapter is reused.
        mAdapter.setLoggingDecorator(loggingDecorator);

        holder.mViewPager.setVisibility(View.VISIBLE);
        holder.mViewPager.setAdapter(mAdapter);
        // Notifying after setAdapter makes the pager refresh its pages when the same adapter is
        // attached to a reused holder.
        holder.mViewPager.getAdapter().notifyDataSetChanged();
        holder.mViewPager.setAutoRotateEnabled(module.shouldAutoRotate());

        // Set the endless indicator option to be enabled based on auto-rotate.
        holder.mIndicator.setIsEndlessIndicator(module.shouldAutoRotate());

        if (module.shouldAutoRotate()) {
            // The cast holds only when the adapter was created as EndlessViewPagerItemAdapter,
            // that is, when shouldAutoRotate() was true on the bind that created it. The actual
            // count, not the adapter's own count, sizes the indicator and is handed to the pager.
            int actualDatacount = ((EndlessViewPagerItemAdapter)mAdapter).getActualCount();
            holder.mIndicator.setCount(actualDatacount);
            holder.mViewPager.setActualCount(actualDatacount);
            // Starts at the first item; a saved pager state restored below replaces this position.
            holder.mViewPager.setCurrentItem(0);
            holder.mViewPager.startAutoRotate();
        }

        holder.mTitleHeaderText.setVisibility(module.getTitleVisibility() ? View.VISIBLE : View.GONE);
        holder.mTitleHeaderText.setText(module.getName());

        // Pager state is restored before the indicator is attached so the indicator reads the
        // restored page. Clearing the field stops a later bind from reapplying an old position.
        if (mViewPagerState != null) {
            holder.mViewPager.onRestoreInstanceState(mViewPagerState);
            mViewPagerState = null;
        }

        holder.mIndicator.setViewPager(holder.mViewPager);

        if(mIndicatorState!= null) {
            holder.mIndicator.onRestoreInstanceState(mIndicatorState);
            mIndicatorState = null;
            // re-notify the indicator after restoring its state
            holder.mIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Supplies the adapter with page holders inflated by createItemVH.
     */
    private VHProvider<FullBleedItemVH> createVHProvider() {
        return new VHProvider<FullBleedItemVH>() {
            @Override
            public FullBleedItemVH createVH(Context context, ViewGroup parent, int type) {
                return FullBleedPresenter.createItemVH(context, parent);
            }
        };
    }

    /**
     * Must run before the holder is rebound; bind restores these values once and then discards
     * them.
     */
    @Override
    public void saveState(FullBleedVH holder) {
        mViewPagerState = holder.mViewPager.onSaveInstanceState();
        mIndicatorState = holder.mIndicator.onSaveInstanceState();
    }

    @Override
    public void onAttached(FullBleedVH holder) {
        super.onAttached(holder);

        // Uses the pager's own flag, set from shouldAutoRotate() in bind, so pagers without
        // auto-rotate are not started here.
        if (holder.mViewPager.isAutoRotateEnabled()) {
            holder.mViewPager.startAutoRotate();
        }
    }

    @Override
    public void onDetached(FullBleedVH holder) {
        super.onDetached(holder);

        // Stops the rotation while the module is detached; onAttached resumes it.
        if (holder.mViewPager.isAutoRotateEnabled()) {
            holder.mViewPager.stopAutoRotate();
        }
    }

    /**
     * Inflates with attachToRoot false so the parent only provides layout parameters and the
     * caller adds the view.
     */
    public static FullBleedVH createViewHolder(Context context, ViewGroup parent) {
        return new FullBleedVH(LayoutInflater.from(context).inflate(R.layout.module_full_bleed, parent, false));
    }

    public static FullBleedItemVH createItemVH(Context context, ViewGroup parent) {
        return new FullBleedItemVH(LayoutInflater.from(context).inflate(R.layout.module_full_bleed_item, parent, false));
    }


    /**
     * Always false, so this module never reports content beyond its pages.
     */
    @Override
    protected boolean hasMore(Context context, AggregatorModuleData data) {
        return false;
    }


    /**
     * Viewholder that contains a viewpager for the pager view.
     */
    public static class FullBleedVH extends FeaturedModuleVH {
        public final TextView mTitleHeaderText;
        private final AutoRotateViewPager mViewPager;
        private final EndlessCirclePageIndicator mIndicator;

        protected FullBleedVH(View root) {
            super(root);

            mTitleHeaderText = (TextView) root.findViewById(R.id.fb_title_header);
            mViewPager = (AutoRotateViewPager) root.findViewById(R.id.fb_module_viewpager);
            mIndicator = (EndlessCirclePageIndicator) root.findViewById(R.id.fb_module_page_indicator);
        }
    }


    /**
     * Holder for a single page; its private views are exposed to binders through the getters
     * below.
     */
    public static class FullBleedItemVH extends FeaturedModuleVH {
        private final ImageView mThumbnail;
        private final ImageView mBackground;
        private final TextView mPrimaryText;
        private final TextView mMetadataText;
        private final TextView mDescriptionText;

        public FullBleedItemVH(View root) {
            super(root);
            mThumbnail = (ImageView) root.findViewById(R.id.fb_item_image);
            mBackground = (ImageView) root.findViewById(R.id.fb_item_background);
            mPrimaryText = (TextView) root.findViewById(R.id.fb_item_primary);
            mMetadataText = (TextView) root.findViewById(R.id.fb_item_metadata);
            mDescriptionText = (TextView) root.findViewById(R.id.fb_item_description);
        }

        public ImageView getBackground() {
            return mBackground;
        }

        public TextView getDescription() {
            return mDescriptionText;
        }

        @Override
        public ImageView getImageView() {
            return mThumbnail;
        }

        @Override
        public TextView getPrimary() {
            return mPrimaryText;
        }

        @Override
        public TextView getSecondary() {
            return mMetadataText;
        }

        /**
         * Returns the inherited mRoot rather than one of the child views above.
         */
        @Override
        public View getDetailsNavigationView() {
            return mRoot;
        }


    }

}
