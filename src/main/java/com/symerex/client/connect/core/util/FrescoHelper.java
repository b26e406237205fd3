package com.symerex.client.connect.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.util.MobiUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.List;

/**
 * A helper class for Facebook Fresco. This handles loading an image for us, so we don't have to handle the rest URL ourselves.
 */
public class FrescoHelper {

    public static final String THUMBNAIL_IMAGE = "thumbnail";      // Thumbnail Image Type for getting image from image json
    public static final String WALLPAPER_IMAGE = "wallpaper";      // Wallpaper Image Type for getting image from image json
    public static final String BANNER_IMAGE = "banner";            // Banner Image Type for getting image from image json
    public static final String POSTER_IMAGE = "poster";            // Poster Image Type for getting image from image json

    private FrescoHelper() {
    }

    /**
     * Gets an image from a URL.
     *
     * @param url       The url of the image you want to get.
     * @param imageView The image view we want to apply the image to.
     */
    public static void loadImage(String url, ImageView imageView) {
        // An invalid URL clears the view rather than passing an unparsable string to Uri.parse.
        Uri uri = MobiUtil.isValid(url) ? Uri.parse(url) : null;
        imageView.setImageURI(uri);
    }

    /**
     * Gets an image from an image ID.
     *
     * @param imageId     The image ID of the image you want to get.
     * @param imageFormat The format of the image you want to get.
     * @param imageWidth  The width of the image you want to get.
     * @param imageHeight The height of the image you want to get.
     * @param imageView   The ImageView we want to load the image to.
     */
    public static void loadImage(String imageId, String imageFormat, int imageWidth, int imageHeight, ImageView imageView) {
        // A missing or invalid format falls back to "PNG", so the thumbnail URL is always built
        // with some format.
        String format = MobiUtil.isValid(imageFormat) ? imageFormat : "PNG";
        // With no valid ID the view is cleared with a null URI instead of keeping whatever image
        // it showed before, which matters for recycled views.
        if (MobiUtil.isValid(imageId)) {
            URL url = AppManager.getModels().getRestUrl().getThumbnailURL(imageId, imageWidth, imageHeight, true, format);
            imageView.setImageURI(Uri.parse(url.toExternalForm()));
        } else {
            imageView.setImageURI(null);
        }
    }

    /**
     * Loads Bitmap from Fresco cache asynchronously
     *
     * @param context      Current context
     * @param imageId      The image ID of the image you want to get.
     * @param imageFormat  The format of the image you want to get.
     * @param imageWidth   The width of the image you want to get.
     * @param imageHeight  The height of the image you want to get.
     * @param imageFetched Callback for the bitmap returned
     */
    public static void loadBitmap(Context context, String imageId, String imageFormat, final int imageWidth, final int imageHeight, final BitmapCallback imageFetched) {
        String format = MobiUtil.isValid(imageFormat) ? imageFormat : "PNG";
        // An empty ID never reaches the pipeline; the callback gets null at once, on the calling
        // thread.
        if (MobiUtil.isEmpty(imageId)) {
            if (imageFetched != null) {
                imageFetched.callback(null);
            }
        } else {
            URL url = AppManager.getModels().getRestUrl().getThumbnailURL(imageId, imageWidth, imageHeight, true, format);
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url.toString()))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            // The fetch runs asynchronously; the subscriber below is the only place the result is
            // seen.
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);

            // CallerThreadExecutor runs the callbacks on whichever thread delivers the result,
            // which need not be the main thread, so callers must switch threads before touching
            // views.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (imageFetched != null) {
                        imageFetched.callback(bitmap);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (imageFetched != null) {
                        imageFetched.callback(null);
                    }
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Gets a tile image from an image ID.
     *
     * @param imageId     The image ID of the image you want to get.
     * @param imageFormat The format of the image you want to get.
     * @param imageView   The imageview we want to set the image to.
     */
    public static void loadTile(String imageId, String imageFormat, ImageView imageView) {
        loadImageWithResources(imageId, imageFormat, R.integer.tile_width, R.integer.tile_height, imageView);
    }

    /**
     * Gets a tile image from an image ID.
     *
     * @param imageId      The image ID of the image you want to get.
     * @param imageFormats The formats of the image you want to get.
     * @param imageView    The imageview we want to set the image to.
     */
    public static void loadTile(String imageId, List<String> imageFormats, ImageView imageView) {
        // Only the first listed format is used; an empty or null list falls back to "PNG".
        String format = MobiUtil.hasFirstItem(imageFormats) ? imageFormats.get(0) : "PNG";
        loadTile(imageId, format, imageView);
    }

    /**
     * Gets a banner image from an image ID.
     *
     * @param imageId     The image ID of the image you want to get.
     * @param imageFormat The format of the image you want to get.
     * @param imageView   The imageview we want to set the image to.
     */
    public static void loadBanner(String imageId, String imageFormat, ImageView imageView) {
        loadImageWithResources(imageId, imageFormat, R.integer.banner_width, R.integer.banner_height, imageView);
    }

    /**
     * Gets a banner image from an image id.
     *
     * @param imageId      The image ID of the image you want to get.
     * @param imageFormats The formats of the image you want to get.
     * @param imageView    The imageview we want to set the image to.
     */
    public static void loadBanner(String imageId, List<String> imageFormats, ImageView imageView) {
        String format = MobiUtil.hasFirstItem(imageFormats) ? imageFormats.get(0) : "PNG";
        loadBanner(imageId, format, imageView);
    }

    /**
     * Loads image bg wallpaper
     *
     * @param imageId     The image ID of the image you want to get.
     * @param imageFormat The formats of the image you want to get.
     * @param imageView   The imageview we want to set the image to.
     */
    public static void loadBgWallpaper(String imageId, String imageFormat, ImageView imageView) {
        loadImageWithResources(imageId, imageFormat, R.integer.bg_wallpaper_width, R.integer.bg_wallpaper_height, imageView);
    }

    /**
     * Gets a bg wallpaper image from an image id.
     *
     * @param imageId      The image ID of the image you want to get.
     * @param imageFormats The formats of the image you want to get.
     * @param imageView    The imageview we want to set the image to.
     */
    public static void loadBgWallpaper(String imageId, List<String> imageFormats, ImageView imageView) {
        String format = MobiUtil.hasFirstItem(imageFormats) ? imageFormats.get(0) : "PNG";
        loadBgWallpaper(imageId, format, imageView);
    }

    /**
     * Loads the first image from the list of image format
     *
     * @param imageId      Id to fetch while builing image.
     * @param imageFormats Formats to fetch while building image.
     * @param imageView    ImageView to load image on success.
     */
    public static void loadEpgIcon(String imageId, List<String> imageFormats, ImageView imageView) {
        String format = MobiUtil.hasFirstItem(imageFormats) ? imageFormats.get(0) : "PNG";
        loadImageWithResources(imageId, format, R.integer.epg_channel_width, R.integer.epg_channel_height, imageView);
    }

    /**
     * Gets an image from an image ID. This uses integer resources for the dimensions.
     *
     * @param imageId        The image ID of the image you want to get.
     * @param imageFormat    The format of the image you want to get.
     * @param width          Width of the resource.
     * @param height         Height of the resource.
     * @param imageView      The imageview we want to set the image to.
     */
    private static void loadImageWithResources(String imageId, String imageFormat, int width, int height, ImageView imageView) {
        // Dimensions come from integer resources read through the application context, so they
        // follow the device configuration rather than the view size.
        Context context = AppManager.getContext();
        int imageWidth = context.getResources().getInteger(width);
        int imageHeight = context.getResources().getInteger(height);
        loadImage(imageId, imageFormat, imageWidth, imageHeight, imageView);
    }

    /**
     * Loads the image of the specified preferred imageType, uses resource image dimensions.
     *
     * @param imageTypePreference Preference order of image type to load.
     * @param contentData         The content data to get the image from.
     * @param imageWidth          Width of the resource.
     * @param imageHeight         Height of the resource.
     * @param imageView           ImageView to load image on success.
     */
    public static void loadImageWithTypePriority(String[] imageTypePreference, ContentData contentData, int imageWidth, int imageHeight, ImageView imageView) {
        loadImageWithTypePriority(imageTypePreference, contentData, imageWidth, imageHeight, imageView, null);
    }

    /**
     * Loads the image of the specified preferred imageType, uses resource image dimensions.
     *
     * @param imageTypePreference Preference order of image type to load.
     * @param contentData         The content data to get the image from.
     * @param imageWidth          Width of the resource.
     * @param imageHeight         Height of the resource.
     * @param imageView           ImageView to load image on success.
     * @param listener            Interface callback for the image being fetched
     */
    public static void loadImageWithTypePriority(String[] imageTypePreference, ContentData contentData, int imageWidth, int imageHeight, final ImageView imageView, SimpleFrescoControllerListener listener) {
        // Both public variants share one selection rule and differ only in how the chosen image is
        // shown.
        loadImageWithTypePriority(imageTypePreference, contentData, new ImageLoader() {

            @Override
            public void loadDefaultImage() {
                // Clearing the view first keeps a stale image from staying visible when no image
                // can be chosen.
                imageView.setImageURI(null);
                if (listener != null) {
                    listener.onFailure("Image Loading Error!", new SimpleException());
                }
            }

            @Override
            public void loadImage(String imageId, String imageFormat) {
                // The request is sized by the imageWidth and imageHeight given to this method.
                new FrescoImage.Builder(imageId, imageView).thumbnailFormat(imageFormat).size(imageWidth, imageHeight).listener(listener).build().loadImage();
            }
        });
    }


    /**
     * @param context           context
     * @param imageTypePrefence type of the image to load
     * @param contentData       Content data model
     * @param imageWidth        Width user want to set
     * @param imageHeight       Height user want to set
     * @param imageFetched      callback to notify bitmap load
     */
    public static void loadBitmapWithTypePriority(Context context, String[] imageTypePrefence, ContentData contentData, int imageWidth, int imageHeight, final BitmapCallback imageFetched) {
        loadImageWithTypePriority(imageTypePrefence, contentData, new ImageLoader() {

            @Override
            public void loadDefaultImage() {
                // Unlike loadBitmap, this path calls imageFetched without a null check, so the
                // callback must not be null here.
                imageFetched.callback(null);
            }

            @Override
            public void loadImage(String imageId, String imageFormat) {
                loadBitmap(context, imageId, imageFormat, imageWidth, imageHeight, imageFetched);
            }
        });
    }


    /**
     * Loads the image of the specified preferred imageType through the given loader.
     *
     * @param imageTypePreference Preference order of image type to load.
     * @param contentData         The content data to get the image from.
     * @param imageType           Loader that loads the chosen image or the default one.
     */
    private static void loadImageWithTypePriority(String[] imageTypePreference, ContentData contentData, ImageLoader imageType) {
        // A null content or an empty preference list goes straight to the default image without
        // checking the content thumbnail.
        if (contentData == null || MobiUtil.isEmpty(imageTypePreference)) {
            imageType.loadDefaultImage();
        } else {
            // The first type in preference order that has a valid image wins; for example,
            // {"banner","poster"} picks the poster only when no valid banner exists.
            ImageData imageData = getPreferredImageType(imageTypePreference, contentData.getImages());
            if (imageData != null) {
                String id = imageData.id;
                // isValidImage has already ensured formats has a first item, so get(0) cannot fail
                // here.
                String format = imageData.formats.get(0);
                imageType.loadImage(id, format);
            } else {
                // With no preferred match, the content thumbnail is used, and an invalid thumbnail
                // ID then clears the image.
                String id = contentData.getThumbnailId();
                String format = contentData.getThumbnailFormat();
                imageType.loadImage(id, format);
            }
        }
    }

    /**
     * Loads the image of the given type, with special case thumbnail handled
     *
     * @param imageType    The type of the image you want to get
     * @param contentData  ContentData from which image details to load is to be fetched
     * @param imageWidth   the width of the image to load
     * @param imageHeight  the height of the image to load
     * @param imageView    the imageview on which the image will be set
     */
    public static void loadImageOfType(String imageType, ContentData contentData, int imageWidth, int imageHeight, ImageView imageView) {
        if (contentData == null) {
            imageView.setImageURI(null);
        } else if (!MobiUtil.isEmpty(imageType) && THUMBNAIL_IMAGE.equalsIgnoreCase(imageType)) {
            loadImage(contentData.getThumbnailId(), contentData.getThumbnailFormat(), imageWidth, imageHeight, imageView);
        } else {
            ImageData imageData = getImageOfType(imageType, contentData.getImages());
            if (imageData != null) {
                String id = imageData.id;
                String format = imageData.formats.get(0);

                loadImage(id, format, imageWidth, imageHeight, imageView);
            } else {
                String id = contentData.getThumbnailId();
                String format = contentData.getThumbnailFormat();
                loadImage(id, format, imageWidth, imageHeight, imageView);
            }
        }
    }


    /**
     * Returns the first valid image in preference order, or null. An empty preference array yields
     * null; a null array throws.
     */
    public static ImageData getPreferredImageType(String[] imageTypePreference, List<ImageData> images) {
        ImageData preferredImage = null;
        for (String imageType : imageTypePreference) {
            preferredImage = getImageOfType(imageType, images);
            if (preferredImage != null) {
                break;
            }
        }
        return preferredImage;
    }

    /**
     * To get the Image for the specified image type
     *
     * @param sImageType  Type of the image to look for
     * @param imageDataes ImageData for the content
     */
    public static ImageData getImageOfType(String sImageType, List<ImageData> imageDataes) {

        // A null or empty list, or an invalid type, returns null without looping.
        if (MobiUtil.hasFirstItem(imageDataes) && MobiUtil.isValid(sImageType)) {
            for (ImageData imageData : imageDataes) {
                // Names match case-insensitively, and entries with no ID or no formats are
                // skipped, so a later valid entry of the same name can still be returned.
                if (sImageType.equalsIgnoreCase(imageData.name) && isValidImage(imageData)) {
                    return imageData;
                }
            }
        }
        return null;
    }

    public static ImageData getPosterImage(ContentData content) {
        // The content must not be null; only the image list is searched, with no thumbnail
        // fallback.
        return getImageOfType(POSTER_IMAGE, content.getImages());
    }

    /**
     * To check the Validity of ImageData
     *
     * @param imageData ImageData
     */
    public static boolean isValidImage(ImageData imageData) {
        // Callers rely on this check before reading formats.get(0).
        return imageData != null && imageData.id != null && MobiUtil.hasFirstItem(imageData.formats);
    }

    public static void loadBlurBitmap(Context context, String posterId, String thumbnailFormat, ImageView mIvBgWallpaper) {
        new FrescoImage.Builder(posterId, mIvBgWallpaper)
                .thumbnailFormat(thumbnailFormat)
                .sizeResources(R.integer.bg_wallpaper_width, R.integer.bg_wallpaper_height)
                .postprocessor(new BlurPostProcessor(context))
                .build().loadImage();
    }

    public interface BitmapCallback {
        /**
         * Receives null when no image is available or loading fails.
         */
        void callback(Bitmap bitmap);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageType {
    }

    /**
     * Separates the choice of image from how it is shown, so views and bitmaps share one selection
     * path.
     */
    private interface ImageLoader {
        void loadDefaultImage();

        void loadImage(String imageId, String imageFormat);
    }
}
