/*
 * Presents items of the landscape snap-scroll module. createItemVH inflates the item layout into a
 * SnapScrollItemVH holding a thumbnail and a background image. bind delegates to a
 * SnapScrollBinder, which is stored under its concrete type rather than the shared
 * SimpleModuleItemBinder type.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.child;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.binders.SnapScrollBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

public class LandscapeSnapScrollItemPresenter extends FeaturedItemPresenter<LandscapeSnapScrollItemPresenter.SnapScrollItemVH> {

    /**
     * Final and set once in the constructor, so every bind on this presenter uses the same binder.
     */
    private final SnapScrollBinder mItemBinder;

    public LandscapeSnapScrollItemPresenter() {
        mItemBinder = new SnapScrollBinder();
    }

    @Override
    public int getSpanCountResourceInt() {
        // An integer resource id, not the span count; the value is resolved from resources.
        return R.integer.module_landscape_snap_scroll_spancount;
    }

    @Override
    public void bind(ContentData data, SnapScrollItemVH vh, Activity activity, LoggingDecorator loggingDecorator) {
        mItemBinder.bind(data, vh, activity, loggingDecorator);
    }

    static public SnapScrollItemVH createItemVH(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_landscape_snap_scroll_item, parent, false);
        return new SnapScrollItemVH(view);
    }

    // ViewModel for the Snap Scroll module items.
    public static class SnapScrollItemVH extends FeaturedModuleVH {
        private final ImageView mThumbnail;
        private final ImageView mBackground;

        public SnapScrollItemVH(View root) {
            super(root);
            mThumbnail = (ImageView) root.findViewById(R.id.item_image);
            mBackground = (ImageView) root.findViewById(R.id.item_background);
        }

        @Override
        public ImageView getImageView() {
            return mThumbnail;
        }

        @Override
        public View getDetailsNavigationView() {
            // Details navigation uses the inherited mRoot field rather than one of the child views
            // found in this constructor.
            return mRoot;
        }

        /**
         * Not an override, so the background is reachable only through this concrete type; code
         * holding a plain FeaturedModuleVH cannot see it.
         */
        public ImageView getBackground() {
            return mBackground;
        }
    }
}
