/*
 * Creates and binds the view holder for a landscape brief tile in a featured module. createItemVH
 * inflates the tile layout, and the holder's constructor looks up its child views once. bind
 * records the holder's position and then hands the content to a LandscapeBriefItemBinder through
 * the SimpleModuleItemBinder type. The stored position follows a cycle: bind fills it only while
 * it is -1, and onDetached sets it back to -1, so each attach gets one fresh value.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters.child;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.binders.LandscapeBriefItemBinder;
import com.symerex.client.connect.mobile.modules.featured.binders.SimpleModuleItemBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

/**
 * LandscapeBriefItemPresenter is responsible for creating and binding ViewHolder
 * for EPG landscape brief activity tile
 */
public class LandscapeBriefItemPresenter extends FeaturedItemPresenter<LandscapeBriefItemPresenter.LandscapeBriefCellVH> {

    /**
     * Public and not final, so code outside this class can swap the binder; bind always calls
     * whichever instance is held here at the time.
     */
    public SimpleModuleItemBinder mItemBinder;

    public LandscapeBriefItemPresenter(){
        super();
        // The concrete binder is a LandscapeBriefItemBinder; the field's type only exposes the
        // SimpleModuleItemBinder contract.
        mItemBinder = new LandscapeBriefItemBinder();
    }


    // LandscapeBriefCellVH is ViewModel for landscape brief item within tab presenter
    public static class LandscapeBriefCellVH extends FeaturedModuleVH {
        public ImageView mImage;
        public View mImageArea;
        public ImageView mPlayIcon;
        public View mTextArea;
        public TextView mPrimaryText;
        public TextView mTertiaryText;
        public ProgressBar mProgressBar;

        /**
         * Each child view is looked up once here so binding does not search the tree again; an id
         * absent from the inflated layout leaves that field null.
         */
        public LandscapeBriefCellVH(View v) {
            super(v);
            mImageArea = v.findViewById(R.id.cell_area_thumb);
            mImage = (ImageView) v.findViewById(R.id.cell_thumb);
            mPlayIcon = (ImageView) v.findViewById(R.id.cell_icon_play);
            mTextArea = v.findViewById(R.id.cell_area_txt);
            mPrimaryText = (TextView) v.findViewById(R.id.primary_metadata);
            mTertiaryText = (TextView) v.findViewById(R.id.tertiary_metadata);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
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
         * Playback uses the thumbnail image itself while details use the text area, so the two
         * navigation targets are separate views in this tile.
         */
        @Override
        public View getPlaybackNavigationView() {
            return mImage;
        }

        @Override
        public View getDetailsNavigationView() {
            return mTextArea;
        }

        @Override
        public ProgressBar getProgressBar() {
            return mProgressBar;
        }

        @Override
        public TextView getPrimary() {
            return mPrimaryText;
        }

        @Override
        public TextView getTertiary() {
            return mTertiaryText;
        }
    }

    @Override
    public int getSpanCountResourceInt() {
        // Returns the id of an integer resource, not the count itself; the number is read from
        // resources and so can differ by device configuration.
        return R.integer.module_landscape_brief_spancount;
    }

    /**
     * This method sets a active view holder item position and delegates binding action to @see SimpleModuleItemBinder
     * @param vh LandscapeBriefCellVH which is needed to bind
     * @param activity activity object
     * @param loggingDecorator logging decorator
     */
    @Override
    public void bind(ContentData data, LandscapeBriefCellVH vh, Activity activity,
                     LoggingDecorator loggingDecorator) {

        // Initialize the active view's position
        if (vh.getItemPosition() == -1) {
            // Only the first bind after creation or detach stores the adapter position; rebinding
            // a holder that is still attached keeps the value already set.
            vh.setItemPosition(vh.getAdapterPosition());
        }
        mItemBinder.bind(data, vh, activity, loggingDecorator);
    }

    /**
     * Resets the item position when the ViewHolder is detached.
     */
    @Override
    public void onDetached(LandscapeBriefCellVH holder) {
        // Putting -1 back makes the next bind take a fresh adapter position, since a recycled
        // holder can come back at a different index.
        holder.setItemPosition(-1);
    }

    public static LandscapeBriefCellVH createItemVH(Context context, ViewGroup parent) {
        // With attachToRoot false the parent only supplies layout params; the view is not added to
        // it here.
        View view = LayoutInflater.from(context).inflate(R.layout.module_landscape_brief_activity_item, parent, false);
        LandscapeBriefCellVH landscapeBriefCellVH = new LandscapeBriefCellVH(view);

        return landscapeBriefCellVH;
    }
}
