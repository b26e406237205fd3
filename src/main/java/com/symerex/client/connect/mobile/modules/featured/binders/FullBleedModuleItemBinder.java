/*
 * Binds a full-bleed featured item: a large background image, a thumbnail and up to three text
 * rows taken from the item's formatted metadata, plus a details click listener and the impression
 * log. It replaces the whole bind of SimpleModuleItemBinder rather than extending bindData, so the
 * base class's play icon, logo, tag and play listener are not applied here. The text helpers read
 * metadata entries 0 to 3 directly, so formatMetadata must return at least four entries.
 */
package com.symerex.client.connect.mobile.modules.featured.binders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.FullBleedPresenter;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.util.MobiUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.util.ScalarSynchronousSingle;

public class FullBleedModuleItemBinder extends SimpleModuleItemBinder<FullBleedPresenter.FullBleedItemVH> {

    private static final float SEMI_TRANSPARENT = 0.6f;

    @Override
    public void bind(ContentData data, FullBleedPresenter.FullBleedItemVH view, Activity activity, LoggingDecorator loggingDecorator) {

        // Formatted once and shared by the three text helpers below.
        List<String> metadata = data.formatMetadata();

        bindImages(activity, data, view.getImageView(), view.getBackground());
        bindPrimaryData(metadata, view.getPrimary());
        bindMetadata(metadata, view.getSecondary());
        bindDescription(metadata, view.getDescription());
        setDetailsNavigationClickListener(activity, data, view, loggingDecorator);
        logImpression(data);
    }

    /**
     * With a wallpaper image the background shows it and the thumbnail is hidden but keeps its
     * layout space; without one the thumbnail is loaded and a blurred copy of it becomes the
     * background.
     */
    public static void bindImages(final Activity activity, final ContentData data, final ImageView thumbnail, final ImageView background) {
        ImageData wallpaperData = FrescoHelper.getImageOfType("wallpaper", data.getImages());
        if (wallpaperData != null) {
            thumbnail.setVisibility(View.INVISIBLE);
            FrescoHelper.loadBgWallpaper(wallpaperData.id, wallpaperData.formats, background);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            FrescoImage.Builder builder = new FrescoImage.Builder(data.getThumbnailId(), thumbnail)
                    .thumbnailFormat(data.getThumbnailFormat())
                    .imageType(1)
                    .postprocessor(new BasePostprocessor(){

                        @Override
                        public final void process(Bitmap bitmap) {
                            // The blur is computed here inside the Fresco postprocessor, off the
                            // main thread, and only the finished bitmap is delivered to the main
                            // thread, where view updates must happen.
                            ScalarSynchronousSingle.create(UIUtils.blurBitmap(activity, bitmap))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Bitmap>() {
                                        @Override
                                        public void call(Bitmap bitmap) {
                                            background.setImageBitmap(bitmap);
                                            background.setAlpha(SEMI_TRANSPARENT);
                                        }
                                    });
                        }
                    });

            builder.build().loadImage();
        }
    }

    private void bindPrimaryData(List<String> data, TextView primary) {
        // Entry 0 is the primary title; an invalid value hides the view so it takes no space.
        if (MobiUtil.isValid(data.get(0))) {
            primary.setText(data.get(0));
            primary.setVisibility(View.VISIBLE);
        } else {
            primary.setVisibility(View.GONE);
        }
    }

    private void bindMetadata(List<String> data, TextView secondary) {
        // Entries 1 and 2 are joined with " | " only when MobiUtil.isValid accepts both, e.g.
        // "Drama" and "2019" become "Drama | 2019"; otherwise they are concatenated with no
        // separator.
        boolean hasSecondaryAndTertiary = MobiUtil.isValid(data.get(1)) && MobiUtil.isValid(data.get(2));
        String metadata = data.get(1) + (hasSecondaryAndTertiary ? " | " : "") + data.get(2);
        if (MobiUtil.isValid(metadata)) {
            secondary.setText(metadata);
            secondary.setVisibility(View.VISIBLE);
        } else {
            secondary.setVisibility(View.GONE);
        }
    }

    private void bindDescription(List<String> data, View description) {
        // Entry 3 is the description; the view is typed as View and cast, so it must be a
        // TextView.
        if (MobiUtil.isValid(data.get(3))) {
            ((TextView) description).setText(data.get(3));
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
    }
}
