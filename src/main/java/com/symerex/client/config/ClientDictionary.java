/*
 * Looks up display strings and string arrays, first in a JSON dictionary loaded from CoreAPI and
 * then in the app's Android resources. loadRemoteDictionary replaces the JSON only on a successful
 * load. Before that, or after any failure, every lookup falls back to resources by the same name.
 * Its onResourceReady callback runs on every outcome, including an empty resource name.
 */
package com.symerex.client.config;

import android.content.Context;
import android.content.res.Resources;

import com.symerex.client.rest.CoreAPI;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.functions.Action1;

public class ClientDictionary {

    private final Logger mLogger = LoggerFactory.getLogger(getClass());
    /**
     * Value returned by getString(String) when neither the JSON nor the resources have the id.
     */
    private static final String DEFAULT_STRING = "";

    private Resources mResources;
    private String mPackageName;
    /**
     * Stays null until a load succeeds. JsonUtils lookups return null for a null object, so the
     * resource fallback applies.
     */
    private JSONObject mRemoteResource = null;

    public ClientDictionary(Context appContext) {
        mResources = appContext.getResources();
        mPackageName = appContext.getPackageName();
    }

    public void loadRemoteDictionary(final String resourceName, final CoreAPI coreAPI, final Runnable onResourceReady) {
        if (resourceName == null || resourceName.isEmpty()) {
            mLogger.warn("No dictionary resource name provided.");
            if (onResourceReady != null) {
                onResourceReady.run();
            }
            return;
        }

        // The anonymous Runnable is run directly, so the request is made on the calling thread.
        // Any exception thrown while subscribing is caught and still releases onResourceReady.
        new Runnable() {
            @Override
            public void run() {
                try {
                    coreAPI.getStaticDictionary(resourceName).subscribe(new JsonUtils.JsonResponse() {
                                                                            @Override
                                                                            public void onSuccess(JSONObject remoteResource) {
                                                                                mRemoteResource = remoteResource;
                                                                                mLogger.debug("Successfully loaded remote dictionary: {}", resourceName);
                                                                                if (onResourceReady != null) {
                                                                                    onResourceReady.run();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailure(Exception ex) {
                                                                                ex.printStackTrace(System.err);
                                                                                mLogger.warn("Failed to load remote dictionary: {}", resourceName);
                                                                                if (onResourceReady != null) {
                                                                                    onResourceReady.run();
                                                                                }
                                                                            }
                                                                        },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    mLogger.warn("Failed to load remote dictionary: {} error: {}", resourceName, error);
                                    if (onResourceReady != null) {
                                        onResourceReady.run();
                                    }
                                }
                            }
                    );
                } catch (Exception e) {
                    mLogger.warn("Failed to load remote dictionary: {} exception : {}", resourceName, e);
                    if (onResourceReady != null) {
                        onResourceReady.run();
                    }
                }
            }
        }.run();
    }

    /**
     * Resolution order is JSON key, then the string resource whose name equals id, then the empty
     * string. The result is never null.
     */
    public String getString(String id) {
        String result = JsonUtils.tryGetString(mRemoteResource, id);
        if (result == null) {
            // getIdentifier returns 0 when no resource has that name, so the lookup is skipped.
            int resourceId = mResources.getIdentifier(id, "string", mPackageName);
            if (resourceId != 0) {
                result = mResources.getString(resourceId);
            }
            result = (result != null) ? result : DEFAULT_STRING;
        }
        return result;
    }

    /**
     * The resource's entry name serves as the JSON key. For example, the id of R.string.host is
     * looked up under "host" before the resource itself is read.
     */
    public String getString(int id) {
        String id_str = mResources.getResourceEntryName(id);
        String result = JsonUtils.tryGetString(mRemoteResource, id_str);
        if (result == null) {
            result = mResources.getString(id);
        }
        return result;
    }

    /**
     * Any empty result, whether missing everywhere or an empty remote value, is replaced by
     * defaultValue.
     */
    public String getString(String id, String defaultValue) {
        String result = getString(id);
        if (result.isEmpty()) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Unlike getString, this returns null when neither the JSON nor an array resource has the id.
     */
    public String[] getStringArray(String id) {
        String[] result = JsonUtils.tryGetStringArray(mRemoteResource, id);
        if (result == null) {
            int resourceId = mResources.getIdentifier(id, "array", mPackageName);
            result = resourceId != 0 ? mResources.getStringArray(resourceId) : null;
        }
        return result;
    }

    /**
     * As with getString(int), the entry name keys the JSON, and the array resource itself is the
     * fallback.
     */
    public String[] getStringArray(int id) {
        String id_str = mResources.getResourceEntryName(id);
        String[] result = JsonUtils.tryGetStringArray(mRemoteResource, id_str);
        if (result == null) {
            result = mResources.getStringArray(id);
        }
        return result;
    }
}
