/*
 * Holds the client configuration as an updatable resource backed by a local JSON file,
 * client_config.json unless another name is given. loadRemoteConfig describes the device to
 * CoreAPI: app version, network type, language, phone or tablet, platform, OS release and model.
 * It hands the returned JSON, or an error message, to setRemoteResource. The onResourceReady
 * callback runs after success, after a failed response and after a stream error alike, so a caller
 * waiting on it is released whatever the outcome. getVariant turns a package type, network and
 * aspect ratio into a lookup in this configuration.
 */
package com.symerex.client.config;

import android.content.Context;
import android.os.Build;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.util.AppUtil;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;

import java.util.Locale;

import org.json.JSONObject;

import rx.functions.Action1;

public class ClientConfig extends UpdatableResource {

    public ClientConfig(Context appContext, String localResourceFileName, CoreAPI coreAPI, Runnable onResourceReady) {
        super(appContext, localResourceFileName != null ? localResourceFileName : "client_config.json", coreAPI, onResourceReady);
    }

    @Override
    protected void loadRemoteConfig(Context appContext, CoreAPI coreAPI, final Runnable onResourceReady) {
        String version = AppUtil.getApplicationVersion(appContext);
        String network = NetworkUtil.getNetworkInfo(appContext).networkType.toString();

        Locale locale = appContext.getResources().getConfiguration().locale;
        // Gives values such as "en_US". A locale with no country yields a trailing underscore, as
        // in "en_".
        String language = locale.getLanguage() + "_" + locale.getCountry();

        // Phone or tablet is decided by the isSmartPhone boolean resource, read through isPhone.
        String screenSizeFromResource = isPhone(appContext) ? "phone" : "tablet";
        String platform = "android";
        String osVersion = Build.VERSION.RELEASE;
        String deviceType = Build.MODEL;

        // JsonResponse handles each HTTP response, including parsing and non-200 statuses. The
        // Action1 handles errors the observable signals in place of a response.
        coreAPI.getClientConfig(screenSizeFromResource, network, version, platform, osVersion, deviceType, language)
                .subscribe(new JsonUtils.JsonResponse() {
                               @Override
                               public void onSuccess(JSONObject remoteConfig) {
                                   setRemoteResource(remoteConfig, null);
                                   if (onResourceReady != null) {
                                       onResourceReady.run();
                                   }
                               }

                               @Override
                               public void onFailure(Exception ex) {
                                   ex.printStackTrace(System.err);
                                   // Records the failure message with no remote data, the same
                                   // shape as the stream-error path below.
                                   setRemoteResource(null, ex.getLocalizedMessage());
                                   if (onResourceReady != null) {
                                       onResourceReady.run();
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable error) {
                                setRemoteResource(null, error.getLocalizedMessage());
                                mLogger.info("Error requesting Remote Client Config, error: {}", error.toString());
                                if (onResourceReady != null) {
                                    onResourceReady.run();
                                }
                            }
                        }
                );
    }

    protected boolean isPhone(Context context) {
        return context.getResources().getBoolean(R.bool.isSmartPhone);
    }

    /**
     * Builds the key packageType_variant_network and passes aspectRatio as the second argument to
     * getString. For example, ("HD", "WiFi", "4x3") looks up "hd_variant_wifi" with "4x3". A
     * network that MobiUtil.isValid rejects or that equals the unknown network value becomes "3g",
     * and a rejected aspect ratio becomes "16x9".
     */
    public String getVariant(String packageType, String network, String aspectRatio) {
        packageType = packageType.toLowerCase();
        network = (MobiUtil.isValid(network) && !network.equalsIgnoreCase(NetworkType.UNKNOWN.getValue()))
                ? network.toLowerCase() : "3g";
        aspectRatio = MobiUtil.isValid(aspectRatio) ? aspectRatio.toLowerCase() : "16x9";
        String key = packageType + "_variant_" + network;
        return getString(key, aspectRatio);
    }
}
