/*
 * Presents small landscape list items. createItemVH inflates the list layout, and the
 * SmallLandscapeListItemVH constructor caches the thumbnail area, image, play icon, text area and
 * three text lines. bind delegates to a plain SimpleModuleItemBinder without recording any
 * position. The holder exposes primary, secondary and tertiary text, whereas the landscape brief
 * holder has no secondary line.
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

public class SmallLandscapeListItemPresenter extends FeaturedItemPresenter<SmallLandscapeListItemPresenter.SmallLandscapeListItemVH> {

    private SimpleModuleItemBinder mItemBinder;

    public SmallLandscapeListItemPresenter() {
        // The generic base binder, created with the diamond and held as a raw type; no subclass
        // customises binding here.
        mItemBinder = new SimpleModuleItemBinder<>();
    }

    /**
     * Static, so a holder can be built without a presenter; attachToRoot false means the view is
     * not added to the parent here.
     */
    public static SmallLandscapeListItemVH createItemVH(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_small_landscape_list_item, parent, false);
        return new SmallLandscapeListItemVH(view);
    }

    @Override
    public int getSpanCountResourceInt() {
        return R.integer.module_small_landscape_list_spancount;
    }

    @Override
    public void bind(ContentData data, SmallLandscapeListItemVH itemVH, Activity activity, LoggingDecorator loggingDecorator) {
        // Delegates straight to the binder; no onDetached override exists, so nothing is reset
        // when the holder detaches.
        mItemBinder.bind(data, itemVH, activity, loggingDecorator);
    }

    // SmallLandscapeListItemVH is ViewHolder for small landscape list item
    public static class SmallLandscapeListItemVH extends FeaturedModuleVH {

        public ImageView mImage;
        public View mImageArea;
        public ImageView mPlayIcon;
        public View mTextArea;
        public TextView mPrimaryText;
        public TextView mSecondaryText;
        public TextView mTertiaryText;

        public SmallLandscapeListItemVH(View v) {
            super(v);
            mImageArea = v.findViewById(R.id.cell_area_thumb);
            mImage = (ImageView) v.findViewById(R.id.cell_thumb);
            mPlayIcon = (ImageView) v.findViewById(R.id.cell_icon_play);
            mTextArea = v.findViewById(R.id.cell_area_txt);
            mPrimaryText = (TextView) v.findViewById(R.id.primary_metadata);
            // secondary_metadata is looked up in addition to the ids shared with the landscape
            // tiles, and it backs getSecondary.
            mSecondaryText = (TextView) v.findViewById(R.id.secondary_metadata);
            mTertiaryText = (TextView) v.findViewById(R.id.tertiary_metadata);
        }

        @Override
        public ImageView getImageView() {
            return mImage;
        }

        @Override
        public ImageView getPlayLockIcon() {
            return mPlayIcon;
        }

        @Override
        public View getPlaybackNavigationView() {
            // Playback uses the image itself while details use the text area, so each navigation
            // target is a different view.
            return mImage;
        }

        @Override
        public View getDetailsNavigationView() {
            return mTextArea;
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
    }
}
