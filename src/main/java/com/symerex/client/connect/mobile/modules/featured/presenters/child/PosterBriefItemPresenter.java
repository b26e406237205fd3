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
import com.symerex.client.connect.mobile.modules.featured.binders.PosterItemBinder;
import com.symerex.client.connect.mobile.modules.featured.binders.SimpleModuleItemBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

/**
 * PosterBriefItemPresenter is responsible for creating and binding ViewHolder
 * for EPG Poster brief activity tiles
 */
public class PosterBriefItemPresenter extends FeaturedItemPresenter<PosterBriefItemPresenter.PosterBriefCellVH> {

    /**
     * Set once to a PosterItemBinder, the same binder the other poster presenters use.
     */
    private SimpleModuleItemBinder mItemBinder;

    public PosterBriefItemPresenter(){
        super();
        mItemBinder = new PosterItemBinder();
    }

    /**
     * PosterBriefCellVH is ViewModel for poster brief item within tab presenter
     */
    public static class PosterBriefCellVH extends FeaturedModuleVH {
        public ImageView mImage;
        public TextView mPrimaryText;
        public TextView mPrimaryTitleText;

        /**
         * Only the image and primary text are looked up in the layout.
         */
        public PosterBriefCellVH(View v) {
            super(v);
            mImage = (ImageView) v.findViewById(R.id.cell_thumb);
            mPrimaryText = (TextView) v.findViewById(R.id.primary_metadata);
        }

        @Override
        public ImageView getImageView() {
            return mImage;
        }

        /**
         * The poster image is the details target; there is no separate playback view.
         */
        @Override
        public View getDetailsNavigationView() {
            return mImage;
        }

        @Override
        public TextView getPrimary() {
            return mPrimaryText;
        }

        @Override
        public TextView getPrimaryTitle() {
            return mPrimaryTitleText;
        }
    }

    @Override
    public int getSpanCountResourceInt() {
        // Returns a resource id; the caller resolves it to the number of columns.
        return R.integer.module_poster_brief_spancount;
    }

    /**
     * This method sets a active view holder item position and delegates binding action to @see SimpleModuleItemBinder
     * @param vh PosterBriefCellVH which is needed to bind
     * @param activity activity object
     * @param loggingDecorator logging decorator
     */
    @Override
    public void bind(ContentData data, PosterBriefCellVH vh, Activity activity,
                     LoggingDecorator loggingDecorator) {

        // Initialize the active view's position
        if (vh.getItemPosition() == -1) {
            // Records the adapter position only while it is unset (-1), so later binds keep it
            // until detach.
            vh.setItemPosition(vh.getAdapterPosition());
        }
        // Binding runs on every call, after the position check.
        mItemBinder.bind(data, vh, activity, loggingDecorator);
    }

    /**
     * Resets the item position when the ViewHolder is detached.
     */
    @Override
    public void onDetached(PosterBriefCellVH holder) {
        // Returning the position to -1 lets the next bind capture a fresh adapter position.
        holder.setItemPosition(-1);
    }

    public static PosterBriefCellVH createItemVH(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false so the parent only supplies layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.module_poster_brief_item, parent, false);
        PosterBriefCellVH posterBriefCellVH = new PosterBriefCellVH(view);

        return posterBriefCellVH;
    }
}
