/*
 * Binds one ContentData item into a promoted tile showing its title and thumbnail. A tap on the
 * tile opens that item's details screen.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;

/**
 * Presenter class that represents a single promoted content item.
 */
public class PromotedItemPresenter extends SimpleModulePresenter<ContentData,
    PromotedItemPresenter.PromotedItemVH> {

    /**
     * ViewHolder pattern for promoted items.
     */
    public static class PromotedItemVH extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up once, when the holder is created, and reused on every bind.
         */
        protected TextView mTitle;
        protected ImageView mImage;

        public PromotedItemVH(View root) {
            super(root);

            mTitle = (TextView) root.findViewById(R.id.promoted_item_title);
            mImage = (ImageView) root.findViewById(R.id.promoted_item_image);
        }
    }

    @Override
    public void bind(final ContentData item, PromotedItemVH moduleVH, final Activity activity,
                     LoggingDecorator loggingDecorator) {
        // Title
        moduleVH.mTitle.setText(item.getTitle());

        // Image
        ViewGroup.LayoutParams lp = moduleVH.mImage.getLayoutParams();
        // The width and height from the image view's layout parameters are passed unchanged as the
        // requested image size.
        FrescoHelper.loadImage(item.getThumbnailId(), item.getThumbnailFormat(),
                lp.width, lp.height, moduleVH.mImage);

        // The listener is set again on every bind and captures the current item, so a recycled
        // holder opens the item it now shows.
        moduleVH.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.goToDetails(activity, item);
            }
        });
    }
}
