package com.symerex.client.connect.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.symerex.client.connect.core.BaseLocalNow;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.guide.Channel;

import rx.functions.Action1;

/**
 * Monitors configuration changes and allow access to LocalNow data models.
 */
@SuppressWarnings("unused")
public class LocalNowUtil {

    private static final String TAG = LocalNowUtil.class.getSimpleName();
    private static LocalNowUtil sLocalNowUtilInstance = null;
    private BaseLocalNow mLocalNow = null;
    private BaseLocalNow mWeatherScan = null;

    /**
     * The first call parses both config entries and subscribes to config changes.
     */
    public static LocalNowUtil getInstance() {
        return (sLocalNowUtilInstance == null) ? sLocalNowUtilInstance = new LocalNowUtil() : sLocalNowUtilInstance;
    }

    /**
     * Data is loaded before subscribing, so the getters have models before any config update
     * arrives.
     */
    private LocalNowUtil() {
        loadLocalNowData();
        observeClientConfigChanges();
    }

    private void observeClientConfigChanges() {
        ClientConfigManager.getInstance()
                .getObservable()
                .subscribe(new Action1<ClientConfigManager>() {
                    @Override
                    public void call(ClientConfigManager clientConfigManager) {
                        // Every config emission parses both entries again and replaces the
                        // previous models.
                        loadLocalNowData();
                    }
                });
    }

    private void loadLocalNowData() {
        // A null config value yields a null model, which the getters treat as hidden.
        final Gson gson = new GsonBuilder().create();
        try {
            String localNowValue = ClientConfigManager.getInstance().getString("localnow");
            mLocalNow = gson.fromJson(localNowValue, BaseLocalNow.class);
        } catch (final JsonSyntaxException ex) {
            MobiLog.getLog().d(TAG, "Exception while parsing LocalNow data: " + ex.getMessage());
            mLocalNow = null;
        }

        try {
            String weatherScanValue = ClientConfigManager.getInstance().getString("weatherscan");
            mWeatherScan = gson.fromJson(weatherScanValue, BaseLocalNow.class);
        } catch (final JsonSyntaxException ex) {
            MobiLog.getLog().d(TAG, "Exception while parsing WeatherScan data: " + ex.getMessage());
            mWeatherScan = null;
        }
    }

    public BaseLocalNow getLocalNow() {
        return mLocalNow;
    }

    public BaseLocalNow getWeatherScan() {
        return mWeatherScan;
    }

    /**
     * @param localNowKey - localnow or weatherscan
     *
     * @return LocalNow/WeatherScan data model used when view is refreshed or reloaded.
     */
    public BaseLocalNow getLocalNowDataModel(String localNowKey) {
        // Keys are compared ignoring case. Any other key, or null, returns null.
        if ("localnow".equalsIgnoreCase(localNowKey)) {
            return LocalNowUtil.getInstance().getLocalNow();
        } else if ("weatherscan".equalsIgnoreCase(localNowKey)) {
            return LocalNowUtil.getInstance().getWeatherScan();
        }

        return null;
    }

    /**
     * @return LocalNowDataModel if it's not "hidden" else WeatherScanModel if it's not "hidden". If both of them are
     * "hidden", returning null
     */
    public BaseLocalNow getHostDataModel() {
        if (getLocalNow() == null && getWeatherScan() == null) {
            MobiLog.getLog().e(TAG, "LocalNow and WeatherScan data models are null. Host configuration can't be set!");
        }

        // LocalNow is preferred over WeatherScan. The result is null when both are absent.
        return getLocalNow() != null
                ? getLocalNow()
                : (getWeatherScan() != null)
                ? getWeatherScan() : null;
    }

    /**
     * @return true if in ClientConfig localnow and weatherscan are hidden
     */
    public boolean shouldHideLocalNowTiles() {
        return getLocalNow() == null && getWeatherScan() == null;
    }

    /**
     * Check if the Channel is a LocalNow or WeatherScan Channel
     *
     * @param channel - channel to be checked
     *
     * @return true if Channel is External and its MediaId is "LocalNow" or "weatherscan"
     */
    public static boolean isLocalNowChannel(Channel channel) {
        // The channel must be external, and its media id must match either name ignoring case.
        return AppUtils.isExternalChannel(channel) && ("localnow".equalsIgnoreCase(channel.getMediaId()) ||
                "weatherscan".equalsIgnoreCase(channel.getMediaId()));
    }
}
