/*
 * Presents grid tiles for landscape content. createItemVH inflates the grid layout into an ItemVH
 * that caches four text lines, a thumbnail, a play or lock icon and a logo view. bind delegates
 * everything to a LandscapeGridItemBinder held as a SimpleModuleItemBinder. Unlike the list
 * variants, this holder also overrides getSecondary, getQuaternary and getLogoView, so a binder
 * working through the shared FeaturedModuleVH accessors reaches more views here.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.child;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.binders.LandscapeGridItemBinder;
import com.symerex.client.connect.mobile.modules.featured.binders.SimpleModuleItemBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

public class LandscapeGridItemPresenter extends FeaturedItemPresenter<LandscapeGridItemPresenter.ItemVH> {

    /**
     * Static, so a holder can be built without a presenter instance; the presenter itself only
     * supplies the span count and binding.
     */
    static public ItemVH createItemVH(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_landscape_grid_item, parent, false);
        return new ItemVH(view);
    }

    private SimpleModuleItemBinder mItemBinder;

    public LandscapeGridItemPresenter() {
        super();
        // The concrete binder is a LandscapeGridItemBinder, stored under the shared
        // SimpleModuleItemBinder type.
        mItemBinder = new LandscapeGridItemBinder();
    }

    @Override
    public int getSpanCountResourceInt() {
        return R.integer.module_item_landscape_grid_spancount;
    }

    @Override
    public void bind(ContentData data, ItemVH item, Activity activity, LoggingDecorator loggingDecorator) {
        // Delegates without any position bookkeeping, so rebinding a recycled holder needs no
        // reset.
        mItemBinder.bind(data,item,activity,loggingDecorator);
    }

    /**
     * ViewModel for landscape grid item
     */
    public static class ItemVH extends FeaturedModuleVH {
        public TextView mPrimaryText;
        public TextView mSecondaryText;
        public TextView mTertiaryText;
        public TextView mQuaternaryText;
        public ImageView mThumb;
        public ImageView mPlayLock;
        public ImageView mLogo;
        public View mGradientOverlay;

        public ItemVH(View root) {
            super(root);
            mThumb = (ImageView) root.findViewById(R.id.thumbnail);
            mPrimaryText = (TextView) root.findViewById(R.id.primary_metadata);
            mSecondaryText = (TextView) root.findViewById(R.id.secondary_metadata);
            mTertiaryText = (TextView) root.findViewById(R.id.tertiary_metadata);
            mQuaternaryText = (TextView) root.findViewById(R.id.quaternary_metadata);
            mPlayLock = (ImageView) root.findViewById(R.id.cell_icon_play);
            // Looked up like the other views; if the inflated layout lacks this id, getLogoView
            // returns null.
            mLogo = (ImageView) root.findViewById(R.id.vod_vevo_logo);
            mGradientOverlay = root.findViewById(R.id.overlay_gradient);
        }

        @Override
        public TextView getPrimary() {
            return mPrimaryText;
        }

        @Override
        public TextView getSecondary() {
            return mSecondaryText;
        }

        @Override
        public TextView getTertiary() {
            return mTertiaryText;
        }

        @Override
        public TextView getQuaternary() {
            return mQuaternaryText;
        }

        @Override
        public ImageView getImageView() {
            return mThumb;
        }

        /**
         * The thumbnail is both the image to load and the playback target; details navigation is
         * not overridden, so it keeps the base-class behaviour.
         */
        @Override
        public View getPlaybackNavigationView() {
            return mThumb;
        }

        @Override
        public ImageView getPlayLockIcon() {
            return mPlayLock;
        }

        @Override
        public ImageView getLogoView() {
            return mLogo;
        }
    }
}
