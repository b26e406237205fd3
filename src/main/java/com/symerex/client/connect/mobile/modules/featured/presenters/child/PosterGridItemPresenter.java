/*
 * Presents poster tiles laid out in a grid. createItemVH inflates the poster grid child layout
 * into an ItemVH that caches the image and the primary text. bind passes the content to a
 * PosterItemBinder, the same binder class the poster free-scroll presenter uses. The span count
 * comes from the poster grid integer resource.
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

public class PosterGridItemPresenter extends FeaturedItemPresenter<PosterGridItemPresenter.ItemVH> {

    private SimpleModuleItemBinder mItemBinder;

    public PosterGridItemPresenter(){
        super();
        // Each presenter instance gets its own PosterItemBinder, stored under the shared
        // SimpleModuleItemBinder type.
        mItemBinder = new PosterItemBinder();
    }

    public static ItemVH createItemVH(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.module_poster_grid_child_item, parent, false);
        return new ItemVH(view);
    }
    @Override
    public int getSpanCountResourceInt() {
        // Returns an integer resource id, not the count; the number is read from resources and can
        // vary by configuration.
        return R.integer.module_item_poster_grid_spancount;
    }

    @Override
    public void bind(ContentData data, ItemVH item, Activity activity, LoggingDecorator loggingDecorator) {
        // Delegates directly with no item-position handling, unlike the brief presenters.
        mItemBinder.bind(data,item,activity,loggingDecorator);
    }

    /**
     * ItemVH is ViewModel for poster grid item
     */
    public static class ItemVH extends FeaturedModuleVH {
        public ImageView mImage;
        public TextView mPrimaryText;
        public TextView mPrimaryTitleText;

        public ItemVH(View v) {
            super(v);

            mImage = (ImageView) v.findViewById(R.id.cell_thumb);
            mPrimaryText = (TextView) v.findViewById(R.id.primary_metadata);
        }

        @Override
        public ImageView getImageView() {
            return mImage;
        }

        @Override
        public View getDetailsNavigationView() {
            // The image view serves as both the image to load and the details navigation target.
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

}
