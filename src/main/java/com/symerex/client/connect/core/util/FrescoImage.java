/*
 * Turns an image source and size into a Fresco drawee controller, then attaches it to an ImageView
 * that must be a SimpleDraweeView. The Builder collects a direct URL, a thumbnail id (given or
 * picked from ContentData by type preference), a format, a size or size resources, a listener and
 * a postprocessor. The constructor resolves the final size, builds the URI and request, and
 * prepares a controller builder that reuses the view's current controller. Calling loadImage()
 * then sets that controller on the view, so nothing is shown until it is called.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.util.MobiUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.List;

public class FrescoImage {

    public static final int TYPE_TILE = 0;   // Image Type
    public static final int TYPE_BANNER = 1; // Image Type
    public static final int TYPE_EPG = 2;    // Image Type

    private int type = TYPE_TILE;
    private int width, height;
    private String thumbnailId;
    private String thumbnailFormat = "PNG";
    private ImageView imageView;
    private Postprocessor postprocessor;
    private ControllerListener listener;
    private PipelineDraweeControllerBuilder controllerBuilder;
    private ImageRequestBuilder imageRequestBuilder;
    private Uri uri;

    private FrescoImage() {
    }

    private FrescoImage(Builder builder) {
        type = builder.type;
        thumbnailId = builder.thumbnailId;
        imageView = builder.imageView;
        thumbnailFormat = builder.thumbnailFormat;
        width = builder.width;
        height = builder.height;
        listener = builder.listener;
        postprocessor = builder.postprocessor;

        // Resource dimensions win over size() whenever both resource ids are set, whatever the
        // call order; for example size(300, 200) followed by imageType(TYPE_BANNER) loads at the
        // banner_width and banner_height values.
        if (builder.widthResourceId != -1 && builder.heightResourceId != -1) {
            Context context = AppManager.getContext();
            int imageWidth = context.getResources().getInteger(builder.widthResourceId);
            int imageHeight = context.getResources().getInteger(builder.heightResourceId);
            width = imageWidth;
            height = imageHeight;
        }
        // A direct URL takes precedence over a thumbnail id; if neither is valid, uri stays null
        // and loadImage() clears the view instead of loading.
        if (MobiUtil.isValid(builder.url)) {
            uri = Uri.parse(builder.url);
        } else if (MobiUtil.isValid(thumbnailId)) {
            // The thumbnail URL is sized by the width and height resolved above, which stay 0 when
            // neither size() nor size resources were given.
            URL url = AppManager.getModels().getRestUrl().getThumbnailURL(thumbnailId, width, height, true, thumbnailFormat);
            uri = Uri.parse(url.toExternalForm());
        }
        if (uri != null) {
            imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            if (postprocessor != null) {
                imageRequestBuilder = imageRequestBuilder.setPostprocessor(postprocessor);
            }
        }
        // The cast throws ClassCastException for a plain ImageView; passing the old controller
        // lets Fresco reuse it rather than create a fresh one.
        controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(((SimpleDraweeView) imageView).getController());
        if (listener != null) {
            controllerBuilder = controllerBuilder.setControllerListener(listener);
        }
    }

    public void loadImage() {
        // Without a request builder the controller is given a null URI, so the view drops any
        // image it showed before.
        if (imageRequestBuilder == null) {
            controllerBuilder = controllerBuilder.setUri((Uri) null);
        } else {
            ImageRequest request = imageRequestBuilder.build();
            controllerBuilder = controllerBuilder.setImageRequest(request);
        }
        ((SimpleDraweeView) imageView).setController(controllerBuilder.build());
    }

    public PipelineDraweeControllerBuilder getControllerBuilder() {
        return controllerBuilder;
    }

    public void setControllerBuilder(PipelineDraweeControllerBuilder controllerBuilder) {
        this.controllerBuilder = controllerBuilder;
    }

    /**
     * The getters and setters let callers change either builder between build() and loadImage();
     * setting a null request builder makes loadImage() clear the view.
     */
    public ImageRequestBuilder getImageRequestBuilder() {
        return imageRequestBuilder;
    }

    public void setImageRequestBuilder(ImageRequestBuilder imageRequestBuilder) {
        this.imageRequestBuilder = imageRequestBuilder;
    }

    public static class Builder {
        private int width, height;
        private String thumbnailId;
        private String thumbnailFormat = "PNG";
        private int type = TYPE_TILE;
        /**
         * -1 marks "no size resource", so the constructor keeps the width and height from size().
         */
        private int widthResourceId = -1;
        private int heightResourceId = -1;
        private String url;
        private ImageView imageView;
        private ControllerListener listener;
        private Postprocessor postprocessor;

        public Builder(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        public Builder(String thumbnailId, ImageView imageView) {
            this.thumbnailId = thumbnailId;
            this.imageView = imageView;
        }

        /**
         * contentData must not be null, because setImagePreference reads its images straight away.
         */
        public Builder(String[] imageTypePreference, ContentData contentData, ImageView imageView) {
            this.imageView = imageView;
            setImagePreference(imageTypePreference, contentData);
        }

        /**
         * Delegates with a null thumbnail id, so a source has to be given later through
         * setImagePreference or setStrictImagePreference, or the view is cleared on load.
         */
        public Builder(ImageView imageView) {
            this(null, imageView);
        }

        public Builder thumbnailFormat(String thumbnailFormat) {
            this.thumbnailFormat = thumbnailFormat;
            return this;
        }

        /**
         * Falls back to "PNG" when the list has no first item, matching the FrescoHelper
         * overloads.
         */
        public Builder thumbnailFormat(List<String> imageFormats) {
            String format = MobiUtil.hasFirstItem(imageFormats) ? imageFormats.get(0) : "PNG";
            this.thumbnailFormat = format;
            return this;
        }

        /**
         * Falls back to the content's own thumbnail id and format when no preferred type matches;
         * formats.get(0) is reached only for images that passed isValidImage, which requires a
         * first format.
         */
        public Builder setImagePreference(String[] imageTypePreference, ContentData contentData) {
            ImageData imageData = FrescoHelper.getPreferredImageType(imageTypePreference, contentData.getImages());
            if (imageData != null) {
                String id = imageData.id;
                String format = imageData.formats.get(0);
                this.thumbnailId = id;
                this.thumbnailFormat = format;
            } else {
                String id = contentData.getThumbnailId();
                String format = contentData.getThumbnailFormat();
                this.thumbnailId = id;
                this.thumbnailFormat = format;
            }
            return this;
        }

        /**
         * Unlike setImagePreference, a miss leaves the current id and format as they were, so an
         * id from the constructor is kept.
         */
        public Builder setStrictImagePreference(String[] imageTypePreference, ContentData contentData) {
            ImageData imageData = FrescoHelper.getPreferredImageType(imageTypePreference, contentData.getImages());
            if (imageData != null) {
                String id = imageData.id;
                String format = imageData.formats.get(0);
                this.thumbnailId = id;
                this.thumbnailFormat = format;
            }
            return this;
        }

        /**
         * Any value other than TYPE_TILE or TYPE_BANNER, TYPE_EPG or any other number, selects the
         * EPG channel size; this overwrites earlier sizeResources() ids and is overwritten by
         * later ones.
         */
        public Builder imageType(int type) {
            this.type = type;
            switch (this.type) {
                case FrescoImage.TYPE_TILE:
                    widthResourceId = R.integer.tile_width;
                    heightResourceId = R.integer.tile_height;
                    break;
                case FrescoImage.TYPE_BANNER:
                    widthResourceId = R.integer.banner_width;
                    heightResourceId = R.integer.banner_height;
                    break;
                default:
                    widthResourceId = R.integer.epg_channel_width;
                    heightResourceId = R.integer.epg_channel_height;
                    break;
            }
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder sizeResources(int widthResourceId, int heightResourceId) {
            this.widthResourceId = widthResourceId;
            this.heightResourceId = heightResourceId;
            return this;
        }

        public Builder listener(ControllerListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder postprocessor(Postprocessor postprocessor) {
            this.postprocessor = postprocessor;
            return this;
        }

        /**
         * The context resources and the REST URL are read when build() runs, not when the setters
         * are called.
         */
        public FrescoImage build() {
            return new FrescoImage(this);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageType {
    }
}
