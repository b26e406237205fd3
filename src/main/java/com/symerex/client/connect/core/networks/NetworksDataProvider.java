package com.symerex.client.connect.core.networks;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestURL;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.rest.data.NetworkResponse;
import com.symerex.client.util.MobiUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import retrofit.RetrofitError;

/**
 * Network data provider. Request and cache network data.
 */
public class NetworksDataProvider {
    public static final String TAG = NetworksDataProvider.class.getSimpleName();

    public static final String POSTER_IMAGE = "poster";
    public static final String PRIMARY_IMAGE = "primary";
    public static final String ERROR_EMPTY_REFIDS = "Ref ids is missing.";
    public static final String ERROR_DATA_EMPTY = "Can't get any data for given ref id.";
    public static final String ERROR_LISTENER_NULL = "Listener is null.";
    public static final String ERROR_GUIDEAPI_NULL = "GuideAPI is not initialized correctly.";

    private Map<String, NetworkData> mNetworkDataMap;

    private int mWidth;
    private int mHeight;

    private GuideAPI mGuideAPI;

    private ExecutorService mExecutor;

    /**
     * Constructor.
     *
     * @param guideAPI {@link com.symerex.client.rest.GuideAPI} instance
     * @param context {@link android.content.Context} instance
     */
    public NetworksDataProvider(GuideAPI guideAPI, Context context) {
        mGuideAPI = guideAPI;

        // Set default image dimension of images to be returned.
        mWidth = context.getResources().getInteger(R.integer.tile_width);
        mHeight = context.getResources().getInteger(R.integer.tile_height);

        // All request runnables share the application thread pool, so listener callbacks arrive on
        // a pool thread, not the caller's thread.
        mExecutor = AppManager.getModels().getThreadPoolExecutor();
    }

    // /////////////////////////////////////
    // Provider Interface Methods
    // /////////////////////////////////////

    /**
     * Get network data for given ref ids and store it into map.
     */
    public void prefetchNetworkData(List<String> refIDs, NetworkDataListener listener) {
        // Same as requestNetworkData; results are also cached for later name and image lookups.
        mExecutor.execute(new NetworkDataRequestRunnable(refIDs, listener));
    }

    /**
     * Get network name for given reference id.
     */
    public void requestNetworkName(String refId, NetworkNameListener listener) {
        mExecutor.execute(new NetworkNameRequestRunnable(refId, listener));
    }

    /**
     * Get network thumbnail URLs corresponding to the given reference id.
     */
    public void requestNetworkImageUrl(String refId, MobiRestURL mobiRestURL,
                                       NetworkImageUrlListener listener) {
        // Uses the primary image and the default tile size.
        mExecutor.execute(new NetworkImageUrlRequestRunnable(refId, mobiRestURL, listener,
                PRIMARY_IMAGE, mWidth, mHeight));
    }

    /**
     * Get network thumbnail URLs corresponding to the given reference id.
     */
    public void requestNetworkImageUrl(String refId, MobiRestURL mobiRestURL, int width, int height,
                                       String imageName, NetworkImageUrlListener listener) {
        mExecutor.execute(
                new NetworkImageUrlRequestRunnable(refId, mobiRestURL, listener, imageName, width,
                        height));
    }

    // /////////////////////////////////////
    // Implementation Utilities
    // /////////////////////////////////////

    /**
     * Read Network data from local cache
     *
     * @param refIDs List of reference ids
     * @return List of NetworkData found inside cache, or null if the cache is empty
     */
    private synchronized List<NetworkData> getCachedNetworkData(List<String> refIDs) {
        List<NetworkData> dataList = null;
        // Null is returned only when the cache holds nothing; a non-empty cache with no matches
        // returns an empty list.
        if (mNetworkDataMap != null && !mNetworkDataMap.isEmpty()) {
            dataList = new ArrayList<>();
            for (String refID : refIDs) {
                if (mNetworkDataMap.containsKey(refID)) {
                    dataList.add(mNetworkDataMap.get(refID));
                }
            }
        }
        return dataList;
    }

    /**
     * Get Network data
     *
     * @param refID Reference id
     * @return NetworkData from cache
     */
    private synchronized NetworkData getCachedNetworkData(String refID) {
        NetworkData data = null;
        // Returns null for a null or empty id, an empty cache, or an id not stored under its
        // lowercased network name.
        if (mNetworkDataMap != null && !mNetworkDataMap.isEmpty() && !MobiUtil.isEmpty(refID)
                && mNetworkDataMap.containsKey(refID)) {
            data = mNetworkDataMap.get(refID);
        }
        return data;
    }

    /**
     * Save NetworkData into cache
     */
    private synchronized void putCachedNetworkData(List<NetworkData> dataList) {
        // The map is created lazily on the first successful response.
        if (mNetworkDataMap == null) {
            mNetworkDataMap = new HashMap<>();
        }

        for (NetworkData data : dataList) {
            if (MobiUtil.isValid(data.network)) {
                // Entries are keyed by the lowercased network name; lookups use the reference id
                // exactly as given, so an id only hits the cache when it matches this lowercased
                // form.
                final String key = data.network.toLowerCase();
                mNetworkDataMap.put(key, data);
            }
        }
    }

    /**
     * Build thumbnail URLs from given list of {@link com.symerex.client.rest.data.ImageData}
     */
    public List<String> getUrlsFromNetworkImageData(List<ImageData> imageData,
                                                    MobiRestURL mobiRestURL) {
        // Uses the primary image and the default tile size.
        return getUrlsFromNetworkImageData(imageData, mobiRestURL, PRIMARY_IMAGE, mWidth, mHeight);
    }

    /**
     * Build thumbnail URLs from given list of {@link com.symerex.client.rest.data.ImageData}
     */
    public List<String> getUrlsFromNetworkImageData(List<ImageData> imageData,
                                                    MobiRestURL mobiRestURL, String imageName,
                                                    int mWidth, int mHeight) {
        List<String> urls = new ArrayList<>();
        for (ImageData imageItem : imageData) {
            // A null image name accepts every image; otherwise the name match ignores case. Each
            // format of a matching image yields its own URL, so one image with two formats gives
            // two URLs.
            if ((imageName == null) || imageName.equalsIgnoreCase(imageItem.name)) {
                for (String format : imageItem.formats) {
                    URL url = mobiRestURL
                            .getThumbnailURL(imageItem.id, mWidth, mHeight, false, format);
                    // URLs the builder cannot produce are skipped, so the list may be shorter than
                    // the number of formats, or empty.
                    if (url != null) {
                        MobiLog.getLog()
                                .d(TAG, "Request image URL found:{}", url.toExternalForm());
                        urls.add(url.toExternalForm());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Get Network data
     *
     * @param refID Reference id
     * @param listener Listener to handle the request result
     */
    public void requestNetworkData(String refID, NetworkDataListener listener) {
        // Wraps the single id in a list so it follows the same cache and request path as the list
        // form.
        List<String> ids = new ArrayList<>();
        ids.add(refID);
        requestNetworkData(ids, listener);
    }

    /**
     * Get Network data
     *
     * @param refIDs Reference id
     * @param listener Listener to handle the request result
     */
    public void requestNetworkData(List<String> refIDs, NetworkDataListener listener) {
        mExecutor.execute(new NetworkDataRequestRunnable(refIDs, listener));
    }

    /**
     * Network data request runnable to perform get network data on background thread.
     */
    private class NetworkDataRequestRunnable implements Runnable {
        final NetworkDataListener mListener;
        final List<String> mRefIDs;

        NetworkDataRequestRunnable(List<String> refIDs, NetworkDataListener listener) {
            mListener = listener;
            mRefIDs = refIDs;
        }

        public void run() {
            // An empty or null id list fails at once without touching the cache or GuideAPI.
            if (MobiUtil.isEmpty(mRefIDs)) {
                if (mListener != null) {
                    mListener.onNetworkDataResponseFailed(ERROR_EMPTY_REFIDS);
                }
                return;
            }

            // Create a copy of original list for retrieval from cache
            final List<String> list = new ArrayList<>(mRefIDs);
            // Returns null when the cache is empty, which sends the flow to the else branch and a
            // fresh result list. Ids that are not cached are simply skipped, so a shorter list
            // means a partial hit.
            List<NetworkData> resultList = getCachedNetworkData(list);
            if (MobiUtil.isValid(resultList)) {
                // Equal sizes mean every id was found in the cache, so no GuideAPI request is
                // made.
                if (resultList.size() == list.size()) {
                    if (mListener != null) {
                        mListener.onNetworkDataResponseSuccess(resultList);
                    }
                    return;
                } else if (resultList.size() < list.size()) {
                    // Cache has partial matched
                    final List<String> missing = new ArrayList<>();
                    for (NetworkData data : resultList) {
                        if (MobiUtil.isValid(data.network)) {
                            missing.add(data.network.toLowerCase());
                        }
                    }
                    // Cached entries are keyed by their lowercased network name, so only reference
                    // ids that equal that lowercased name are dropped here and the rest are
                    // fetched below.
                    list.removeAll(missing);
                }
            } else {
                // No result from cache. Create new result list.
                resultList = new ArrayList<>();
            }

            // Request missing network data from GuideAPI.
            if (mGuideAPI != null) {
                try {
                    // Only the ids still missing from the cache are sent, joined as one
                    // comma-separated value, for example "a,b" for two misses.
                    String ref = MobiUtil.listToCSV(list);
                    NetworkResponse response = mGuideAPI.getNetworks(ref);
                    if (response != null && MobiUtil.isValid(response.networks)) {
                        // Save received networks to cache and add them into network
                        // data list.
                        putCachedNetworkData(response.networks);
                        resultList.addAll(response.networks);
                    }
                } catch (RetrofitError e) {
                    MobiLog.getLog().e(TAG, "Retrofit error thrown:{}", e.getMessage());
                }

                // Send result to listener or notify failure.
                if (mListener != null) {
                    // The count is compared against the caller's original ids, not the reduced
                    // list. A mismatch is only logged and never turned into a failure.
                    if (resultList.size() != mRefIDs.size()) {
                        MobiLog.getLog().w(TAG,
                                "Received number of NetworkData doesn't match with provided reference ids : {} : {}",
                                resultList.size(), mRefIDs.size());
                    }
                    // The result holds cached entries first, then fetched entries in the server's
                    // order, not the order of the requested ids.
                    mListener.onNetworkDataResponseSuccess(resultList);
                }
            } else {
                // With no GuideAPI, a partial cache hit is discarded and the whole request is
                // reported as failed.
                if (mListener != null) {
                    mListener.onNetworkDataResponseFailed(ERROR_GUIDEAPI_NULL);
                }
            }
        }
    }

    /**
     * Network Image URL request runnable to perform get network thumbnail URL on background
     * thread.
     */
    private class NetworkImageUrlRequestRunnable implements Runnable {
        NetworkImageUrlListener mImageListener;
        String mRefID;
        MobiRestURL mMobiRestURL;
        String mImageName;
        int mUrlImageWidth;
        int mUrlImageHeight;

        NetworkImageUrlRequestRunnable(String refID, MobiRestURL mobiRestURL,
                                       NetworkImageUrlListener listener, String imageName,
                                       int width, int height) {
            mImageListener = listener;
            mRefID = refID;
            mMobiRestURL = mobiRestURL;
            mImageName = imageName;
            mUrlImageWidth = width;
            mUrlImageHeight = height;
        }

        public void run() {
            // Without a listener there is nowhere to deliver the result, so the request is dropped
            // after logging.
            if (mImageListener == null) {
                MobiLog.getLog().e(TAG, ERROR_LISTENER_NULL);
                return;
            }

            // A cache hit with no images counts as a failure; it does not fall through to a
            // GuideAPI request.
            NetworkData data = getCachedNetworkData(mRefID);
            if (data != null) {
                if (MobiUtil.hasFirstItem(data.images)) {
                    mImageListener.onNetworkThumbnailUrlSuccess(data.name,
                            getUrlsFromNetworkImageData(data.images, mMobiRestURL, mImageName,
                                    mUrlImageWidth, mUrlImageHeight));
                    return;
                } else {
                    mImageListener.onNetworkThumbnailUrlFailed(ERROR_DATA_EMPTY);
                    return;
                }
            }

            // Network data is not available inside cache. Try to load data from GuideAPI.
            final List<String> ref = new ArrayList<>();
            ref.add(mRefID);
            // This queues a second runnable on the same executor and returns, so the listener is
            // called from that later task.
            requestNetworkData(ref, new NetworkDataListener() {
                @Override
                public void onNetworkDataResponseSuccess(List<NetworkData> list) {
                    // Only the first returned network is used, since exactly one id was requested.
                    if (MobiUtil.hasFirstItem(list) && MobiUtil.hasFirstItem(list.get(0).images)) {
                        mImageListener.onNetworkThumbnailUrlSuccess(list.get(0).name,
                                getUrlsFromNetworkImageData(list.get(0).images, mMobiRestURL,
                                        mImageName, mUrlImageWidth, mUrlImageHeight));
                    } else {
                        mImageListener.onNetworkThumbnailUrlFailed(ERROR_DATA_EMPTY);
                    }
                }

                @Override
                public void onNetworkDataResponseFailed(String reason) {
                    // The underlying reason is replaced with the generic empty-data message.
                    mImageListener.onNetworkThumbnailUrlFailed(ERROR_DATA_EMPTY);
                }
            });
        }
    }

    /**
     * Network Name request runnable to perform get network name on background thread.
     */
    private class NetworkNameRequestRunnable implements Runnable {
        String mRefID;
        NetworkNameListener mNameListener;

        NetworkNameRequestRunnable(String refID, NetworkNameListener listener) {
            mRefID = refID;
            mNameListener = listener;
        }

        public void run() {
            // Without a listener there is nowhere to deliver the result, so the request is dropped
            // after logging.
            if (mNameListener == null) {
                MobiLog.getLog().e(TAG, ERROR_LISTENER_NULL);
                return;
            }

            // An empty or null reference id never hits the cache and goes straight to the request
            // below.
            NetworkData data = getCachedNetworkData(mRefID);
            if (data != null) {
                mNameListener.onNetworkNameSuccess(data.name);
                return;
            }

            // No network data from cache. Try to load data from GuideAPI.
            final List<String> refIdList = new ArrayList<>();
            refIdList.add(mRefID);
            requestNetworkData(refIdList, new NetworkDataListener() {
                @Override
                public void onNetworkDataResponseSuccess(List<NetworkData> list) {
                    if (MobiUtil.hasFirstItem(list)) {
                        mNameListener.onNetworkNameSuccess(list.get(0).name);
                    } else {
                        mNameListener.onNetworkNameFailed(ERROR_DATA_EMPTY);
                    }
                }

                @Override
                public void onNetworkDataResponseFailed(String reason) {
                    // The underlying reason is replaced with the generic empty-data message.
                    mNameListener.onNetworkNameFailed(ERROR_DATA_EMPTY);
                }
            });
        }
    }

    // /////////////////////////////////////
    // Listeners
    // /////////////////////////////////////

    /**
     * Interface to notify network name was received.
     */
    public interface NetworkNameListener {
        /**
         * Provide network name to the listener.
         *
         * @param name Network name
         */
        void onNetworkNameSuccess(String name);

        /**
         * Network data request failed.
         *
         * @param reason Reason of failure
         */
        void onNetworkNameFailed(String reason);
    }

    /**
     * Interface to notify results of network data request.
     */
    public interface NetworkDataListener {
        /**
         * Provide data of networks to the listener.
         *
         * @param data {@link com.symerex.client.rest.data.NetworkData}
         */
        void onNetworkDataResponseSuccess(List<NetworkData> data);

        /**
         * Network data request failed.
         *
         * @param reason Reason of failure
         */
        void onNetworkDataResponseFailed(String reason);
    }

    /**
     * Interface to notify results of image URLs request.
     */
    public interface NetworkImageUrlListener {
        /**
         * Provide small thumbnail urls to the listener.
         *
         * @param name Network name
         * @param urls List of network logo urls
         */
        void onNetworkThumbnailUrlSuccess(String name, List<String> urls);

        /**
         * URL request failed.
         *
         * @param reason Reason of failure
         */
        void onNetworkThumbnailUrlFailed(String reason);
    }
}
