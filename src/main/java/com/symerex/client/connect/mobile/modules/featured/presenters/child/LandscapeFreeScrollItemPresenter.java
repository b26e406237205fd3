/*
 * Presents tiles for the landscape horizontal free-scroll module. createItemVH inflates the tile,
 * and the ItemVH constructor caches its views. bind passes the content straight to a plain
 * SimpleModuleItemBinder and keeps no item position. The view holder exposes the image, the play
 * icon, two text lines and two navigation views to that binder.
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
import com.symerex.client.connect.mobile.modules.featured.binders.SimpleModuleItemBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

public class LandscapeFreeScrollItemPresenter extends FeaturedItemPresenter<LandscapeFreeScrollItemPresenter.ItemVH> {

    /**
     * The generic binder is used as a raw type and created with each presenter; no subclass
     * customises binding for this module.
     */
    private SimpleModuleItemBinder mItemBinder = new SimpleModuleItemBinder<>();

    @Override
    public int getSpanCountResourceInt() {
        return R.integer.module_landscape_horizontal_free_scroll_spancount;
    }

    @Override
    public void bind(ContentData data, ItemVH itemVH, Activity activity, LoggingDecorator loggingDecorator) {
        // Unlike the brief presenters, this presenter stores no item position before delegating,
        // and it does not override onDetached.
        mItemBinder.bind(data, itemVH, activity, loggingDecorator);
    }

    // ViewModel for landscape horizontal free scroll item
    public static class ItemVH extends FeaturedModuleVH {
        private TextView mPrimaryText;
        private TextView mTertiaryText;
        private ImageView mImage;
        private View mImageArea;
        private View mTextArea;
        private ImageView mPlayIcon;

        public ItemVH(View v) {
            super(v);
            mImageArea = v.findViewById(R.id.cell_area_thumb);
            mTextArea = v.findViewById(R.id.cell_area_txt);
            mImage = (ImageView) v.findViewById(R.id.cell_thumb);
            mPlayIcon = (ImageView) v.findViewById(R.id.cell_icon_play);
            mPrimaryText = (TextView) v.findViewById(R.id.primary_metadata);
            mTertiaryText = (TextView) v.findViewById(R.id.tertiary_metadata);
        }

        @Override
        public TextView getPrimary() {
            return mPrimaryText;
        }

        @Override
        public TextView getTertiary() {
            return mTertiaryText;
        }

        @Override
        public ImageView getImageView() {
            return mImage;
        }

        @Override
        public ImageView getPlayLockIcon() {
            return mPlayIcon;
        }

        /**
         * Playback targets the whole thumbnail area rather than the image alone, while details
         * target the text area, so the two are distinct views.
         */
        @Override
        public View getPlaybackNavigationView() {
            return mImageArea;
        }

        @Override
        public View getDetailsNavigationView() {
            return mTextArea;
        }
    }

    public static ItemVH createItemVH(Context context, ViewGroup parent) {
        // With attachToRoot false the view gets the parent's layout params but is not added to the
        // parent here.
        View view = LayoutInflater.from(context).inflate(R.layout.module_landscape_horizontal_free_scroll_activity_item, parent, false);
        ItemVH itemVH = new ItemVH(view);
        return itemVH;
    }
}
