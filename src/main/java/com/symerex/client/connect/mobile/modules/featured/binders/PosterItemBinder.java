/*
 * Binds poster tiles: when the tile has an image view it loads the poster image and lets the image
 * listener drive the text, otherwise it binds the metadata text straight away. In both cases it
 * then runs the shared bindData and logs the impression, but unlike the base bind it does not call
 * loadImage from SimpleModuleItemBinder.
 */
package com.symerex.client.connect.mobile.modules.featured.binders;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.SimpleFrescoControllerListener;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.ModuleItemView;

public class PosterItemBinder extends SimpleModuleItemBinder {

    /**
     * Only the poster image type is accepted for these tiles.
     */
    private final static String[] sImagePreferences = {"poster"};

    @Override
    public void bind(ContentData data, ModuleItemView view, Activity activity, LoggingDecorator loggingDecorator) {
        if (view.getImageView() != null) {
            loadImage(activity, data, view);
        } else {
            MetadataBinder.bindMetadata(data, view);
        }
        bindData(data, view, activity, loggingDecorator);
        logImpression(data);
    }

    private void loadImage(final Activity activity, final ContentData data, final ModuleItemView itemView) {
        Resources res = activity.getResources();
        FrescoImage frescoImage = new FrescoImage.Builder(itemView.getImageView())
                .setStrictImagePreference(sImagePreferences, data)
                .size(res.getInteger(R.integer.shows_image_width), res.getInteger(R.integer.shows_image_height))
                .listener(new SimpleFrescoControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        // Metadata is shown as soon as the request is submitted, so the tile has
                        // text while the image loads.
                        MetadataBinder.bindMetadata(data, itemView);
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        // Once the image is on screen the primary text is hidden, leaving the
                        // other metadata views as they were.
                        disableTitle(itemView);
                    }
                })
                .build();
        frescoImage.loadImage();
    }

    private void disableTitle(ModuleItemView metadataView) {
        if (metadataView.getPrimary() != null) {
            metadataView.getPrimary().setVisibility(View.GONE);
        }
    }
}
