/*
 * Binds snap-scroll landscape items: it loads the thumbnail and builds a blurred, semi-transparent
 * copy of it as the background, then borrows a SimpleModuleItemBinder for the details click
 * listener and impression logging. It implements VHBinder directly, so the base class's play
 * listener, icons and metadata text are not applied.
 */
package com.symerex.client.connect.mobile.modules.featured.binders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.modules.featured.VHBinder;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeSnapScrollItemPresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.util.ScalarSynchronousSingle;

public class SnapScrollBinder implements VHBinder<LandscapeSnapScrollItemPresenter.SnapScrollItemVH> {
    private static final float SEMI_TRANSPARENT = 0.6f;

    /**
     * Used only for its protected helpers, which are reachable because both classes share a
     * package.
     */
    private SimpleModuleItemBinder mSimpleBinder = new SimpleModuleItemBinder<>();

    @Override
    public void bind(ContentData data, LandscapeSnapScrollItemPresenter.SnapScrollItemVH vh, Activity activity, LoggingDecorator loggingDecorator) {
        bindImages(activity, data, vh.getImageView(), vh.getBackground());
        mSimpleBinder.setDetailsNavigationClickListener(activity, data, vh, loggingDecorator);
        mSimpleBinder.logImpression(data);
    }

    private void bindImages(final Context context, final ContentData data, final ImageView thumbnail, final ImageView background) {
        FrescoImage.Builder builder = new FrescoImage.Builder(data.getThumbnailId(), thumbnail)
                .thumbnailFormat(data.getThumbnailFormat())
                .imageType(1)
                .postprocessor(new BasePostprocessor(){

                    @Override
                    public void process(Bitmap bitmap) {
                        // A holder without a background view still gets its thumbnail; only the
                        // blur step is skipped.
                        if(background != null) {
                            // The blur is computed here on the postprocessing thread, and only the
                            // finished bitmap is posted to the main thread for the view update.
                            ScalarSynchronousSingle.create(UIUtils.blurBitmap(context, bitmap))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Bitmap>() {

                                        @Override
                                        public void call(Bitmap bitmap) {
                                            background.setImageBitmap(bitmap);
                                            // The 0.6 alpha keeps the blurred copy partly
                                            // see-through.
                                            background.setAlpha(SEMI_TRANSPARENT);
                                        }
                                    });
                        }
                    }
                });

        builder.build().loadImage();
    }
}
