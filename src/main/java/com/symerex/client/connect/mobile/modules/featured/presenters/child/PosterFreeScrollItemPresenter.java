/*
 * Presents poster tiles for a free-scroll row. It reuses the poster brief layout and span-count
 * resource, and bind delegates to a PosterItemBinder without tracking any position. Its factory is
 * named createItemViewHolder rather than createItemVH as in the sibling presenters. The factory
 * inflates the layout into an ItemVH that caches the image and one text line.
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
import com.symerex.client.connect.mobile.modules.featured.binders.PosterItemBinder;
import com.symerex.client.connect.mobile.modules.featured.binders.SimpleModuleItemBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

public class PosterFreeScrollItemPresenter extends FeaturedItemPresenter<PosterFreeScrollItemPresenter.ItemVH> {

    private SimpleModuleItemBinder mItemBinder;

    public PosterFreeScrollItemPresenter() {
        // Each presenter instance creates its own PosterItemBinder, held under the
        // SimpleModuleItemBinder type.
        mItemBinder = new PosterItemBinder();
    }

    @Override
    public int getSpanCountResourceInt() {
        // Same integer resource id as the poster brief presenter, so both rows resolve the same
        // span count.
        return R.integer.module_poster_brief_spancount;
    }

    @Override
    public void bind(ContentData data, ItemVH vh, Activity activity, LoggingDecorator loggingDecorator) {
        mItemBinder.bind(data, vh, activity, loggingDecorator);
    }

    /**
     * ItemVH is ViewModel for poster brief item within tab presenter
     */
    public static class ItemVH extends FeaturedModuleVH {
        private TextView mPrimaryText;
        public TextView mPrimaryTitleText;
        private ImageView mImage;

        public ItemVH(View v) {
            super(v);
            mImage = (ImageView) v.findViewById(R.id.cell_thumb);
            mPrimaryText = (TextView) v.findViewById(R.id.primary_metadata);
        }

        @Override
        public TextView getPrimary() {
            return mPrimaryText;
        }

        @Override
        public ImageView getImageView() {
            return mImage;
        }

        /**
         * The poster image is both the image to load and the details navigation target; playback
         * navigation is not overridden.
         */
        @Override
        public View getDetailsNavigationView() {
            return mImage;
        }

        @Override
        public TextView getPrimaryTitle() {
            return mPrimaryTitleText;
        }
    }

    public static ItemVH createItemViewHolder(Context context, ViewGroup parent) {
        // Inflates the poster brief layout with attachToRoot false, so the parent only lends
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.module_poster_brief_item, parent, false);
        return new ItemVH(view);
    }
}
