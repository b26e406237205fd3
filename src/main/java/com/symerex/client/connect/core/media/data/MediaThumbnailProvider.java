/*
 * Resolves the URL of a thumbnail image for a seek position in a piece of content.
 * getLastMediaThumbnail first tries to build the URL from a cached thumbnail index. On any cache
 * error it fetches thumbnails.json from the media server, parses it with Gson, stamps it with the
 * media id, SKU and content id, then builds the URL through the same cache path. The cache holds
 * one index for one content id and media type, kept in mMediaThumbnails and mMediaType, and each
 * successful fetch replaces it. The HTTP call blocks on whichever thread subscribes.
 */
package com.symerex.client.connect.core.media.data;

import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.thumbnails.MediaThumbnails;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.MobiUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Func1;

public class MediaThumbnailProvider {
    private final static String TAG = MediaThumbnailProvider.class.getSimpleName();

    /**
     * Media type of the cached index; it must match the requested type for a cache hit.
     */
    private MediaConstants.MEDIA_TYPE mMediaType;
    private MediaThumbnails mMediaThumbnails;

    public Single<String> getLastMediaThumbnail(final MediaConstants.MEDIA_TYPE mediaType, final ContentData data, final long seekPos) {

        // A position of 0 or exactly the duration is rejected. For example, seekPos 5000 with
        // duration 5000 ends with DATA_ERROR without touching the cache or the server.
        if (mediaType == null || data == null || seekPos == 0 || seekPos == data.getDuration()) {
            return Single.error(new SimpleException(ErrorType.DATA_ERROR));
        }

        // A cache miss is reported as an error, and onErrorResumeNext turns it into a server
        // fetch; errors from the fetch reach the caller.
        return getLastMediaThumbnailFromCache(mediaType, data.getId(), seekPos)
                .onErrorResumeNext(new Func1<Throwable, Single<? extends String>>() {
                    @Override
                    public Single<? extends String> call(Throwable throwable) {
                        return getLastMediaThumbnailFromServer(mediaType, data, seekPos);
                    }
                });
    }

    private Single<String> getLastMediaThumbnailFromCache(final MediaConstants.MEDIA_TYPE mediaType, final String id, final long seekPos) {
        return Single.create(new Single.OnSubscribe<String>() {
            @Override
            public void call(SingleSubscriber<? super String> singleSubscriber) {
                // A hit needs the same content id, compared case-insensitively, and the same media
                // type; the same id under another type misses and refetches.
                if (mMediaThumbnails != null
                        && id != null && id.equalsIgnoreCase(mMediaThumbnails.getId())
                        && mMediaType != null && mediaType != null && mMediaType == mediaType) {
                    // The image URL uses the 1280_T quality folder and a file chosen by time,
                    // while the index itself is fetched from 150_T.
                    final String THUMBNAIL_IMAGE_URL = "http://" + AppUtils.getMediaServerHost(mediaType)
                            + "/mm/fmp4/vod/{mediaId}/{sku}/thumbnails/{quality}/{file}";

                    Map<String, String> values = new HashMap<>();
                    values.put("mediaId", mMediaThumbnails.getMediaId());
                    values.put("sku", mMediaThumbnails.getSkuId());
                    values.put("quality", "1280_T");
                    values.put("file", mMediaThumbnails.getFileNameByTime((int) seekPos));

                    // The keys in values match the {placeholders} in the template.
                    String url = AppUtils.formatMobiUrl(THUMBNAIL_IMAGE_URL, values);
                    singleSubscriber.onSuccess(url);

                } else {
                    singleSubscriber.onError(new SimpleException(ErrorType.DATA_ERROR));
                }
            }
        });
    }

    private Single<String> getLastMediaThumbnailFromServer(final MediaConstants.MEDIA_TYPE mediaType, final ContentData data, final long seekPos) {
        return Single.create(new Single.OnSubscribe<MediaThumbnails>() {
            @Override
            public void call(SingleSubscriber<? super MediaThumbnails> singleSubscriber) {
                // The VOD data must be an OnDemandItem; a null payload ends with DATA_ERROR before
                // any request is made.
                VideoOnDemandData vodData = ((OnDemandItem) data.getVodData()).getData();
                if (vodData == null) {
                    singleSubscriber.onError(new SimpleException(ErrorType.DATA_ERROR));
                    return;
                }
                OkHttpClient http = AppManager.getModels().getRestConnector().getHttpClient(AppManager.getContext());
                final String THUMBNAIL_LIST_URL = "http://" + AppUtils.getMediaServerHost(mediaType)
                        + "/mm/fmp4/vod/{mediaId}/{sku}/thumbnails/{quality}/thumbnails.json";

                Map<String, String> values = new HashMap<>();
                values.put("mediaId", vodData.media_id);
                values.put("sku", vodData.sku_ids.get(0));
                values.put("quality", "150_T");

                String url = AppUtils.formatMobiUrl(THUMBNAIL_LIST_URL, values);
                MobiLog.getLog().d(TAG, "making request for thumbnailList:" + url);
                try {
                    // execute() runs synchronously, so this subscription blocks its thread until
                    // the response arrives.
                    Response response = http.newCall(new Request.Builder().url(url).build()).execute();
                    ResponseBody body = response.body();
                    MediaType contentType = body.contentType();
                    // Falls back to UTF-8 when the response declares no charset
                    String json = new String(body.bytes(),
                            (contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8).name());
                    // The parsed index is stored straight into the cache field; a null result
                    // falls through to DATA_ERROR.
                    mMediaThumbnails = new Gson().fromJson(json, MediaThumbnails.class);
                    if (mMediaThumbnails != null) {
                        // These ids and mMediaType are exactly what the cache check compares, so
                        // the lookup that follows hits.
                        mMediaThumbnails.setMediaId(vodData.media_id);
                        // An empty SKU string is stored when the list has no first item.
                        mMediaThumbnails.setSkuId(MobiUtil.hasFirstItem(vodData.sku_ids) ? vodData.sku_ids.get(0) : "");
                        mMediaThumbnails.setId(data.getId());
                        mMediaType = mediaType;
                        singleSubscriber.onSuccess(mMediaThumbnails);
                        return;
                    }
                } catch (IOException ex) {
                    // The IOException is logged, and control falls through to the DATA_ERROR
                    // below.
                    MobiLog.getLog().e(TAG, "Error while fetching frames for Content-Id: {} MediaType: {}", data.getId(), mediaType);
                }

                singleSubscriber.onError(new SimpleException(ErrorType.DATA_ERROR));
            }
        }).flatMap(new Func1<MediaThumbnails, Single<? extends String>>() {
            @Override
            public Single<? extends String> call(MediaThumbnails mediaThumbnails) {
                // Reuses the cache path, so a fetched index and a cached index produce the URL
                // through the same code.
                mMediaThumbnails = mediaThumbnails;
                return getLastMediaThumbnailFromCache(mediaType, data.getId(), seekPos);
            }
        });
    }

}
