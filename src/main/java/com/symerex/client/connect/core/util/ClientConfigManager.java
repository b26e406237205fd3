/*
 * Holds the app's settings as one in-memory map of string keys to string values, filled from the
 * default SharedPreferences and overlaid with values from a downloaded client config, then written
 * back to those preferences. The singleton must first get a context through loadSharedPreferences;
 * loadConfig then stores a rest connector and starts a ClientConfig download. That download's
 * completion callback installs the config, reloads every known setting so config values win,
 * persists the map, runs the caller's callback and emits the manager on a PublishSubject. Typed
 * getters read the map first and fall back to the raw client config. The nested Overrides class
 * compares debug override keys with their defaults and resets them, while the dictionary,
 * transport and media policy helpers read further values straight from the loaded config.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.symerex.client.config.ClientConfig;
import com.symerex.client.config.ClientDictionary;
import com.symerex.client.connect.core.ConfigConstants;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.MobiUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ClientConfigManager {
    /**
     * Log tag for every MobiLog call in this class, including the ones made from the nested
     * Overrides class.
     */
    public static final String TAG = ClientConfigManager.class.getSimpleName();
    /**
     * Sentinel that getInt(String) returns when neither the settings map nor the client config has
     * a value for the key, so callers must compare against it rather than treat it as a real
     * setting.
     */
    public static final int BAD_INT_VALUE = -1160008262;
    // General Application settings
    public static final String CONFIG_APPID = "CONFIG_APPID";
    public static final String CONFIG_USERNAME = "CONFIG_USERNAME";
    public static final String CONFIG_BITRATE = "CONFIG_BITRATE";
    public static final String CONFIG_PASSWORD = "CONFIG_PASSWORD";
    /**
     * getTransport takes keys like these three and reads them as JSON arrays straight from the
     * client config; loadValuesFromSharedPreferences never copies them into the settings map.
     */
    public static final String CONFIG_TV_TRANSPORT = "tv_transport";
    public static final String CONFIG_VOD_TRANSPORT = "vod_transport";
    public static final String CONFIG_RECORDING_TRANSPORT = "recording_transport";
    /**
     * None of the switch-group or template keys are among those loadValuesFromSharedPreferences
     * copies, so getString finds them only through its client-config fallback unless setSetting
     * has stored a value for them.
     */
    public static final String CONFIG_HLS_LIVE_SWITCH_GROUP = "tv_hls5_switchgroup";
    public static final String CONFIG_HLS_VOD_SWITCH_GROUP = "vod_hls5_switchgroup";
    public static final String CONFIG_DASH_VOD_SWITCH_GROUP = "vod_dash_switchgroup";
    public static final String CONFIG_DASH_LIVE_SWITCH_GROUP = "tv_dash_switchgroup";
    public static final String CONFIG_ANDROID_TV_DASH_LIVE_SWITCH_GROUP = "bigscreen_tv_dash_switchgroup";
    public static final String CONFIG_ANDROID_TV_DASH_VOD_SWITCH_GROUP = "bigscreen_vod_dash_switchgroup";
    public static final String CONFIG_MAI_TAI_TEMPLATE = "mai_tai_session_init_url";
    public static final String CONFIG_AUTO_ROTATE_INTERVAL = "auto_rotate_interval";
    public static final String CONFIG_APP_UPGRADE_PACKAGE = "upgrade_package";
    public static final String CONFIG_ENABLE_NIELSEN_LOGGING = "enable_nielsen_logging";
    public static final String CONFIG_GA_ALLOW_IDFA_COLLECTION = "allow_idfa_collection";
    public static final String CONFIG_ENABLE_MULTISCREEN = "enable_multiscreen";
    public static final String CONFIG_LOCAL_NOW_TILE = "localnow";
    public static final String CONFIG_WEATHERSCAN_TILE = "weatherscan";
    /**
     * Stored as a JSON object string; loadValuesFromSharedPreferences defaults it to an object
     * whose address fields are all empty, and getJSONObject parses it back.
     */
    public static final String CURRENT_LOCATION = "CURRENT_LOCATION";
    /**
     * Never read from preferences: loadValuesFromSharedPreferences and restoreDefaultValues both
     * put the this_device string resource here, replacing any saved choice.
     */
    public static final String CONFIG_SELECTED_STREAMING_DEVICE = "CONFIG_SELECTED_STREAMING_DEVICE";
    public static final String CONFIG_CLOSED_CAPTION = "CONFIG_CLOSED_CAPTION";
    public static final String CONFIG_SUBTITLE_LANGUAGE = "CONFIG_SUBTITLE_LANGUAGE";
    public static final String CONFIG_SUBTITLE_TEXT_STYLE = "CONFIG_SUBTITLE_TEXT_STYLE";
    public static final String CONFIG_SUBTITLE_CAPTION_STYLE = "CONFIG_SUBTITLE_CAPTION_STYLE";
    public static final String CONFIG_SUBTITLE_FONT_FAMILY = "CONFIG_SUBTITLE_FONT_FAMILY";
    public static final String CONFIG_SUBTITLE_TEXT_COLOR = "CONFIG_SUBTITLE_TEXT_COLOR";
    public static final String CONFIG_SUBTITLE_TEXT_OPACITY = "CONFIG_SUBTITLE_TEXT_OPACITY";
    public static final String CONFIG_SUBTITLE_EDGE_TYPE = "CONFIG_SUBTITLE_EDGE_TYPE";
    public static final String CONFIG_SUBTITLE_BACKGROUND_COLOR = "CONFIG_SUBTITLE_BACKGROUND_COLOR";
    public static final String CONFIG_SUBTITLE_BACKGROUND_OPACITY = "CONFIG_SUBTITLE_BACKGROUND_OPACITY";
    public static final String CONFIG_APP_VERSION = "CONFIG_APP_VERSION";
    public static final String CONFIG_VEVO_PARTNER_KEY = "vevo-partner-key";
    public static final String CONFIG_VEVO_SITE_SECTION = "vevo-site-section";

    /**
     * downloadDictionary reads this key from the client config itself, not from the settings map,
     * so a setSetting call on it has no effect on which dictionary is fetched.
     */
    public static final String DICTIONARY_FILENAME = "dictionary_filename";
    public static final String LAST_RECEIVER_DEVICE_UDN = "LAST_RECEIVER_DEVICE_UDN";
    public static final String CONFIG_JUST_ADDED_DAYS_OFFSET = "CONFIG_JUST_ADDED_DAYS_OFFSET";
    public static final String CONFIG_EPISODE_EXPIRES_DAYS = "CONFIG_EPISODE_EXPIRES_DAYS";
    public static final String CONFIG_EPG_DAYS_BEFORE = "CONFIG_EPG_DAYS_BEFORE";
    public static final String FULL_BLEED_ITEMS_COUNT = "full_bleed_items_count";
    public static final String MARKETING_RECOMMENDATION_COUNT = "marketing_recommendation_count";
    public static final String SHOW_AUTO_DATE_TIME_DIALOG = "show_auto_date_time_dialog";

    /**
     * Its default is a JSON object with a countriesPermitted array of countryCode and countryName
     * pairs, read back through getJSONObject.
     */
    public static final String LOCATIONS_PERMITTED = "locations_permitted";

    // Easter egg Overrides that may be set
    public static class Overrides {
        /**
         * Override keys share the same settings map and preferences as the other keys;
         * areAnyOverridesSet compares most of them with their defaults, and
         * restoreOverrideDefaultValues writes those defaults back.
         */
        public static final String CONFIG_HOST = "CONFIG_HOST";
        public static final String CONFIG_SECURE_HOST = "CONFIG_SECURE_HOST";
        public static final String CONFIG_CARRIER = "CONFIG_CARRIER";
        public static final String CONFIG_PRODUCT = "CONFIG_PRODUCT";
        public static final String CONFIG_VERSION = "CONFIG_VERSION";
        public static final String CONFIG_EPG_DAYS_AFTER = "CONFIG_EPG_DAYS_AFTER";
        public static final String CONFIG_DEBUG_LOG = "CONFIG_DEBUG_LOG";
        public static final String CONFIG_CONNECT_GAME_MENU = "CONFIG_CONNECT_GAME_MENU";
        public static final String CONFIG_LOCATION = "CONFIG_LOCATION";
        public static final String CONFIG_LOCATION_LATITUDE = "CONFIG_LOCATION_LATITUDE";
        public static final String CONFIG_LOCATION_LONGITUDE = "CONFIG_LOCATION_LONGITUDE";
        public static final String CONFIG_STREAM_MANAGER = "CONFIG_STREAM_MANAGER";
        public static final String CONFIG_CLEAR_EASTEREGG_OVERRIDES = "CONFIG_CLEAR_EASTEREGG_OVERRIDES";
        public static final String CONFIG_USE_MOCK_SPRINT_PROPERTY = "CONFIG_USE_MOCK_SPRINT_PROPERTY";
        public static final String CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT = "CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT";
        public static final String CONFIG_DELAY_FOR_INSPECT_CHECK = "CONFIG_DELAY_FOR_INSPECT_CHECK";
        public static final String CONFIG_ALLOW_SCREEN_ROTATION_CHECK = "CONFIG_ALLOW_SCREEN_ROTATION_CHECK";
        public static final String CONFIG_BYPASS_CARRIER_NETWORK_CHECK = "CONFIG_BYPASS_CARRIER_NETWORK_CHECK";
        public static final String CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP = "CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP";
        public static final String CONFIG_USE_MOCK_XL_WEBSITE_CHECK = "CONFIG_USE_MOCK_XL_WEBSITE_CHECK";
        public static final String CONFIG_VIDEO_DIAG = "CONFIG_VIDEO_DIAG";
        public static final String CONFIG_MSISDN = "CONFIG_MSISDN";
        public static final String CONFIG_FAKEPHONENUMBER = "CONFIG_FAKEPHONENUMBER";
        public static final String CONFIG_GA_TRACKING_ID = "CONFIG_GA_TRACKING_ID";
        public static final String CONFIG_UPLOAD_LOG_EMAIL = "CONFIG_UPLOAD_LOG_EMAIL";
        public static final String CONFIG_CRASHLYTICS_LOG = "CONFIG_CRASHLYTICS_LOG";
        /**
         * The stored key string differs from the constant's name, so saved values live under the
         * string value; renaming that string would orphan whatever users already saved.
         */
        public static final String CONFIG_AGGREGATOR_V2_ENABLED = "CONFIG_OVERRIDE_V2_AGGREGATOR";
        public static final String CONFIG_AB_EXPERIMENT_OVERRIDE = "CONFIG_OVERRIDE_AB_TESTING";

        public static final String CONFIG_SPRINT_NAI = "SPRINT_NAI";
        public static final String CONFIG_SPRINT_ENCRYPTED_NAI = "SPRINT_ENCRYPTED_NAI";
        public static final String CONFIG_SPRINT_MEID = "SPRINT_MEID";
        public static final String CONFIG_OVERRIDE_NIELSEN_SETTINGS = "override_nielsen_settings";

        /**
         * Checks if a configuration value has changed.
         *
         * @param key The key of the configuration entry.
         * @param defaultValue The default value.
         * @return True if the configuration entry differs from the default value - false if
         * it is equal to the default value or if both values are invalid.
         */
        private static boolean checkNotDefault(String key, String defaultValue) {
            // A value counts as default when MobiUtil.isValid rejects both it and the default, or
            // when it equals the default exactly; for example, CONFIG_CARRIER holding
            // "samplecarrier" against the default "samplecarrier" gives false.
            final String actualValue = getInstance().mConfigurableSettings.get(key);
            boolean isDefault = Boolean.FALSE;
            if((!MobiUtil.isValid(actualValue) && !MobiUtil.isValid(defaultValue)) || actualValue.equals(defaultValue)){
                isDefault = Boolean.TRUE;
            }
            MobiLog.getLog()
                    .d(TAG, "checkNotDefault key = {}, defaultValue = {}, actual value = {}, is default = {}",
                            key, defaultValue, actualValue, isDefault);
            return !isDefault;
        }

        /**
         * Checks if a configuration value has changed.
         *
         * @param key The key of the configuration entry.
         * @param defaultValue The default value.
         * @return True if the configuration entry has been changed to something
         * other than the default value, false if configuration entry is equal to the default value.
         */
        private static boolean checkNotDefault(String key, boolean defaultValue) {
            ClientConfigManager ccm = getInstance();
            final String actualValue = ccm.mConfigurableSettings.get(key);
            // toBool turns a missing value into false, so with a false default an absent key is
            // not an override, but with a true default it is. For example, "yes" against false
            // gives true != false, which counts as an override.
            boolean boolValue = ccm.toBool(actualValue);
            boolean notDefault = boolValue != defaultValue;
            MobiLog.getLog()
                    .d(TAG, "checkNotDefault key = {}, defaultValue = {}, actual value = {}, not default = {}",
                            key, defaultValue, actualValue, notDefault);
            return notDefault;
        }

        /**
         * Checks to see if any of the overrides are set by the user
         * @return boolean indicating if a non-default config override is enabled
         */
        public static boolean areAnyOverridesSet(Context context) {
            // The checks are chained with ||, so evaluation stops at the first key that differs,
            // and later checks and their debug logs do not run. The stream manager default comes
            // from the same boolean resource that loading and restoring store, so an untouched
            // value compares equal. Several defaults here are "" or null; for those, the string
            // overload relies on MobiUtil.isValid to treat an empty stored value as unchanged.
            final boolean overridesSet =
                checkNotDefault(CONFIG_HOST, "data.service.example") ||
                checkNotDefault(CONFIG_SECURE_HOST, "auth.service.example") ||
                checkNotDefault(CONFIG_CARRIER, "samplecarrier") ||
                checkNotDefault(CONFIG_PRODUCT, "connect") ||
                checkNotDefault(CONFIG_VERSION, "7.0") ||
                checkNotDefault(CONFIG_EPG_DAYS_AFTER, "7") ||
                checkNotDefault(CONFIG_DEBUG_LOG, ConfigConstants.DEFAULT_CONFIG_DEBUG_LOG) ||
                checkNotDefault(CONFIG_LOCATION, ConfigConstants.DEFAULT_CONFIG_LOCATION) ||
                checkNotDefault(CONFIG_LOCATION_LATITUDE, "37.8314") ||
                checkNotDefault(CONFIG_LOCATION_LONGITUDE, "-122.2853") ||
                checkNotDefault(CONFIG_CONNECT_GAME_MENU, ConfigConstants.DEFAULT_CONFIG_CONNECT_GAME_MENU_STATUS) ||
                checkNotDefault(CONFIG_DELAY_FOR_INSPECT_CHECK, ConfigConstants.DEFAULT_CONFIG_DELAY_FOR_INSPECT_CHECK) ||
                checkNotDefault(CONFIG_ALLOW_SCREEN_ROTATION_CHECK, ConfigConstants.DEFAULT_CONFIG_ALLOW_SCREEN_ROTATION_CHECK) ||
                checkNotDefault(CONFIG_BYPASS_CARRIER_NETWORK_CHECK, ConfigConstants.DEFAULT_CONFIG_BYPASS_CARRIER_NETWORK_CHECK) ||
                checkNotDefault(CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP, ConfigConstants.DEFAULT_CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP) ||
                checkNotDefault(CONFIG_VIDEO_DIAG, ConfigConstants.DEFAULT_CONFIG_VIDEO_DIAG) ||
                checkNotDefault(CONFIG_MSISDN, "") ||
                checkNotDefault(CONFIG_FAKEPHONENUMBER, null) ||
                checkNotDefault(CONFIG_GA_TRACKING_ID, null) ||
                checkNotDefault(CONFIG_UPLOAD_LOG_EMAIL, null) ||
                checkNotDefault(CONFIG_SPRINT_NAI, "") ||
                checkNotDefault(CONFIG_SPRINT_ENCRYPTED_NAI, "") ||
                checkNotDefault(CONFIG_SPRINT_MEID, "") ||
                checkNotDefault(CONFIG_OVERRIDE_NIELSEN_SETTINGS, null) ||
                checkNotDefault(CONFIG_STREAM_MANAGER, context.getResources().getBoolean(R.bool.is_stream_manager_enabled)) ||
                checkNotDefault(CONFIG_CRASHLYTICS_LOG, ConfigConstants.DEFAULT_CONFIG_CRASHLYTICS_LOG) ||
                checkNotDefault(CONFIG_USE_MOCK_SPRINT_PROPERTY, ConfigConstants.DEFAULT_CONFIG_USE_MOCK_SPRINT_PROPERTY) ||
                checkNotDefault(CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT, ConfigConstants.DEFAULT_CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT) ||
                checkNotDefault(CONFIG_CLEAR_EASTEREGG_OVERRIDES, ConfigConstants.DEFAULT_CONFIG_CLEAR_EASTEREGG_OVERRIDES);

            MobiLog.getLog().i(TAG, "Overrides set: {}", overridesSet);

            return overridesSet;
        }

        /**
         * Clears any overrides that the user has set
         */
        public static void clearOverrides() {
            MobiLog.getLog().i(TAG, "Clearing overrides set");
            // Passing true writes the reset defaults to SharedPreferences at once. Entries reset
            // to "" or null are removed there whenever MobiUtil.isEmpty reports them empty.
            getInstance().restoreOverrideDefaultValues(true);
        }
    }
	
    // Internal members
    private static ClientConfigManager mClientConfigManagerInstance = null;
    /**
     * Set by loadSharedPreferences and read by initMediaUserAgent,
     * loadValuesFromSharedPreferences, both restore methods and the download helpers, so that call
     * must come before any of them.
     */
    private Context mAppContext;
    /**
     * Created once from the default preferences; later loadSharedPreferences calls keep this first
     * instance even when a different context is passed.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Stored by loadConfig; refreshConfig refuses to download while it is null, and
     * downloadDictionary dereferences it whenever a client config exists.
     */
    private MobiRestConnector mRestConnector = null;
    /**
     * Live settings; after restoreOverrideDefaultValues some entries hold null, which makes
     * getString fall through to the client config for those keys. setAllSettings replaces the
     * whole map object.
     */
    private Map<String, String> mConfigurableSettings = new HashMap<String, String>();
    /**
     * Null until the first download completes and again after restoreDefaultValues; getString,
     * loadStringSetting, getMediaPolicy, getTransport and downloadDictionary each check for null
     * before using it.
     */
    private ClientConfig mClientConfig = null;
    private ClientDictionary mClientDictionary = null;
    /**
     * The three user-agent parts are filled by initMediaUserAgent and sent as Name, Version and
     * Device inside getMediaPolicy's second entry.
     */
    private String mUAName;
    private String mUAVersion;
    private String mUADevice;
    /**
     * Emits this manager after each completed download; a PublishSubject replays nothing, so a
     * subscriber sees only downloads that finish after it subscribes.
     */
    private PublishSubject<ClientConfigManager> managerPublishSubject = PublishSubject.create();

    /**
     * One-slot holder for the ClientConfig currently loading, and also the lock object for
     * swapping configs; being final, its identity never changes, so every synchronized block locks
     * the same monitor.
     */
    private final ClientConfig[] mLoadingClientConfigContainer = new ClientConfig[1];

    /**
     * Private so that instances come only from getInstance.
     */
    private ClientConfigManager() {
    }
	
    /**
     * Must run after mAppContext is set: the name comes from the app_name resource, the version
     * from AppUtils using the context, and the device from AppUtils.
     */
    private void initMediaUserAgent() {
        mUAName = mAppContext.getResources().getString(R.string.app_name);
        mUAVersion = AppUtils.getCurrentAppVersion(mAppContext);
        // Get the current device
        mUADevice = AppUtils.getDeviceHardware();
    }

    /**
     * Each call builds a new ClientConfig for client_config.json using the connector's core
     * services; the work after loading happens in the callback, so this method returns before any
     * config is in place.
     */
    private void downloadConfig(final Runnable onDownloaded) {
        final CoreAPI coreAPI = this.mRestConnector.getCoreServices(this.mAppContext);

        // ok, so this is totally gross java syntax
        // there can only be one!  Loading Client Config
        // at a time
        // race conditions are bad!
        final ClientConfig[] loadingConfig = new ClientConfig[1];
        // The callback reads loadingConfig[0] when it runs, which is how it knows the ClientConfig
        // it belongs to; that slot is filled just below, after the constructor returns.
        synchronized (this.mLoadingClientConfigContainer) {
            loadingConfig[0] =
                new ClientConfig(this.mAppContext, "client_config.json", coreAPI, new Runnable() {
                @Override
                public void run() {
                    // The completion callback takes the same lock before moving the loaded config
                    // into mClientConfig and emptying the slot if it still holds that config. This keeps the swap from
                    // overlapping a new download being placed into the slot.
                    synchronized (ClientConfigManager.this.mLoadingClientConfigContainer) {
                        ClientConfigManager.this.mClientConfig = loadingConfig[0];

                        // Example: download A starts, then download B takes the slot. When A
                        // finishes, the slot holds B, so it is left alone and B stays pending;
                        // when B finishes, it clears the slot. Note that mClientConfig above is
                        // still set to whichever load finished last.
                        if (ClientConfigManager.this.mLoadingClientConfigContainer[0] == loadingConfig[0]) {
                            ClientConfigManager.this.mLoadingClientConfigContainer[0] = null;
                        }
                    }

                    // Synchronize user settings
                    loadValuesFromSharedPreferences();

                    // Save config settings to SharedPreferences
                    saveConfigurableSettings();

                    // run passed in callback method - only if non-null
                    if(onDownloaded!=null) {
                        // The caller's callback runs only after settings have been reloaded and
                        // saved, so it already sees the merged values. Subscribers to the subject
                        // are notified after it returns.
                        onDownloaded.run();
                    }

                    // push out the manager itself notifying the world that
                    // the new settings have been downloaded
                    managerPublishSubject.onNext(ClientConfigManager.this);
                }
            });
            // Filling the slot inside the same lock keeps a finishing callback from reading the
            // slot between construction and assignment.
            this.mLoadingClientConfigContainer[0] = loadingConfig[0];
        }
    }
	
    /**
     * Returns null before the first download finishes and after restoreDefaultValues.
     */
    public ClientConfig getClientConfig() {
        return mClientConfig;
    }
	
    /**
     * Returns the live map, not a copy: edits made by the caller change settings directly, and a
     * later setAllSettings leaves any reference held here pointing at the old map.
     */
    public Map<String, String> getAllSettings() {
        return mConfigurableSettings;
    }

    public void setAllSettings(final Map<String, String> allSettings) {
        // Copies the argument, so later changes to the caller's map do not reach the settings.
        mConfigurableSettings = new HashMap<String, String>(allSettings);
    }

    /**
     * The preference value, or the given default when the key is absent, is used unless the client
     * config has a non-null value for the key, in which case the config value is stored. For
     * example, a saved host of "x" with a config host of "y" stores "y"; with no config entry it
     * stores "x".
     */
    private void loadStringSetting(final String settingKey, final String defaultValue){
        String prefValue = null;
        try {
            // When the key was saved as a boolean, getString throws ClassCastException, and the
            // catch reads it as a boolean and stores "true" or "false". The default is parsed with
            // Boolean.parseBoolean, so a default such as "7" becomes false there.
            prefValue = mSharedPreferences.getString(settingKey, defaultValue);
        } catch (ClassCastException e) {
            // Changing the shared preference type may result in
            // a CastClass Exception
            // (eg. from a String to a Boolean)
            // on the client who was previously running.
            // So, let's handle this exception
            prefValue = String.valueOf(mSharedPreferences.getBoolean(settingKey, Boolean.parseBoolean(defaultValue)));
        }
        String configValue = null;
        // On the startup call from loadSharedPreferences there is usually no config yet, so only
        // preference values or defaults land in the map.
        if(mClientConfig!=null){
            configValue = mClientConfig.getString(settingKey);
        }
        
        // A value from client_config takes precedence over the SharedPreferences value
        if(configValue!=null && !configValue.equals(prefValue)){
            mConfigurableSettings.put(settingKey, configValue);
        } else {
            mConfigurableSettings.put(settingKey, prefValue);
        }
    }

    /**
     * Called once at startup and again after every download. Each call overwrites the map entry
     * for every key listed, so unsaved setSetting changes to these keys are replaced by preference
     * or config values.
     */
    private void loadValuesFromSharedPreferences() {
        loadStringSetting(Overrides.CONFIG_HOST, "data.service.example");
        loadStringSetting(Overrides.CONFIG_SECURE_HOST, "auth.service.example");
        loadStringSetting(Overrides.CONFIG_CARRIER, "samplecarrier");
        loadStringSetting(Overrides.CONFIG_PRODUCT, "connect");
        loadStringSetting(Overrides.CONFIG_VERSION, "7.0");
        loadStringSetting(CONFIG_APPID, "com.symerex.client.connect.core");
        loadStringSetting(CONFIG_USERNAME, "");
        loadStringSetting(CONFIG_PASSWORD, "");
        loadStringSetting(Overrides.CONFIG_EPG_DAYS_AFTER, "7");
        loadStringSetting(CONFIG_EPISODE_EXPIRES_DAYS, "2");
        loadStringSetting(CONFIG_BITRATE, "920");
        loadStringSetting(LAST_RECEIVER_DEVICE_UDN, "");
        // Default permitted-country list as a JSON object string, kept identical to the one
        // restoreDefaultValues writes.
        loadStringSetting(LOCATIONS_PERMITTED, "{\"countriesPermitted\":[{\"countryCode\":\"US\",\"countryName\":\"United States\"},{\"countryCode\":\"AS\",\"countryName\":\"America Samoa\"},{\"countryCode\":\"GU\",\"countryName\":\"Guam\"},{\"countryCode\":\"MP\",\"countryName\":\"Northern Mariana Islands\"},{\"countryCode\":\"PR\",\"countryName\":\"Puerto Rico\"},{\"countryCode\":\"VI\",\"countryName\":\"U.S. Virgin Islands\"}]}");
        loadStringSetting(CURRENT_LOCATION, "{\"address\":\"\", \"city\":\"\", \"postalCode\":\"\", \"CountryCode\":\"\", \"CountryName\":\"\"}");
        loadStringSetting(CONFIG_CLOSED_CAPTION, ConfigConstants.DEFAULT_CONFIG_CLOSED_CAPTION);
        loadStringSetting(Overrides.CONFIG_DEBUG_LOG, ConfigConstants.DEFAULT_CONFIG_DEBUG_LOG);
        loadStringSetting(Overrides.CONFIG_LOCATION, ConfigConstants.DEFAULT_CONFIG_LOCATION);
        loadStringSetting(Overrides.CONFIG_LOCATION_LATITUDE, "37.8314");
        loadStringSetting(Overrides.CONFIG_LOCATION_LONGITUDE, "-122.2853");
        loadStringSetting(Overrides.CONFIG_CONNECT_GAME_MENU, ConfigConstants.DEFAULT_CONFIG_CONNECT_GAME_MENU_STATUS);
        loadStringSetting(Overrides.CONFIG_DELAY_FOR_INSPECT_CHECK, ConfigConstants.DEFAULT_CONFIG_DELAY_FOR_INSPECT_CHECK);
        loadStringSetting(Overrides.CONFIG_ALLOW_SCREEN_ROTATION_CHECK, ConfigConstants.DEFAULT_CONFIG_ALLOW_SCREEN_ROTATION_CHECK);
        loadStringSetting(Overrides.CONFIG_BYPASS_CARRIER_NETWORK_CHECK, ConfigConstants.DEFAULT_CONFIG_BYPASS_CARRIER_NETWORK_CHECK);
        loadStringSetting(Overrides.CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP, ConfigConstants.DEFAULT_CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP);
        loadStringSetting(Overrides.CONFIG_MSISDN, "");
        loadStringSetting(Overrides.CONFIG_FAKEPHONENUMBER, "");
        loadStringSetting(Overrides.CONFIG_AGGREGATOR_V2_ENABLED, ConfigConstants.DEFAULT_AGGREGATOR_V2_ENABLED);
        loadStringSetting(CONFIG_AUTO_ROTATE_INTERVAL, "5000");
        loadStringSetting(CONFIG_APP_UPGRADE_PACKAGE, "");
        loadStringSetting(Overrides.CONFIG_VIDEO_DIAG, ConfigConstants.DEFAULT_CONFIG_VIDEO_DIAG);
        loadStringSetting(SHOW_AUTO_DATE_TIME_DIALOG, ConfigConstants.DEFAULT_CONFIG_SHOW_AUTO_DATE_TIME_DIALOG);
        loadStringSetting(Overrides.CONFIG_AB_EXPERIMENT_OVERRIDE, "");
        loadStringSetting(CONFIG_SUBTITLE_LANGUAGE, "0");
        loadStringSetting(CONFIG_SUBTITLE_TEXT_STYLE, "0");
        loadStringSetting(CONFIG_SUBTITLE_CAPTION_STYLE, "0");
        loadStringSetting(CONFIG_SUBTITLE_FONT_FAMILY, "0");
        loadStringSetting(CONFIG_SUBTITLE_TEXT_COLOR, "0");
        loadStringSetting(CONFIG_SUBTITLE_TEXT_OPACITY, "3");
        loadStringSetting(CONFIG_SUBTITLE_EDGE_TYPE, "0");
        loadStringSetting(CONFIG_SUBTITLE_BACKGROUND_COLOR, "3");
        loadStringSetting(CONFIG_SUBTITLE_BACKGROUND_OPACITY, "3");
        
        // Loading STREAM Manager setting
        boolean stream_manager_enabled = mAppContext.getResources().getBoolean(R.bool.is_stream_manager_enabled);
        // Stored as "true" or "false", so getBool and the boolean checkNotDefault read it back
        // correctly.
        loadStringSetting(Overrides.CONFIG_STREAM_MANAGER, String.valueOf(stream_manager_enabled));
        
        // Loading APP_VERSION
        loadStringSetting(CONFIG_APP_VERSION, "0.0.100");
        
        // These two keys and the count and offset keys below are read as strings; callers convert
        // them with getInt when they need numbers.
        loadStringSetting(CONFIG_VEVO_PARTNER_KEY, "YOUR_VEVO_PARTNER_KEY");
        loadStringSetting(CONFIG_VEVO_SITE_SECTION, "YOUR_VEVO_SITE_SECTION");
        loadStringSetting(CONFIG_JUST_ADDED_DAYS_OFFSET, "2");
        loadStringSetting(MARKETING_RECOMMENDATION_COUNT, "3");
        loadStringSetting(FULL_BLEED_ITEMS_COUNT, "5");
        loadStringSetting(Overrides.CONFIG_CLEAR_EASTEREGG_OVERRIDES, ConfigConstants.DEFAULT_CONFIG_CLEAR_EASTEREGG_OVERRIDES);
        loadStringSetting(Overrides.CONFIG_CRASHLYTICS_LOG, ConfigConstants.DEFAULT_CONFIG_CRASHLYTICS_LOG);
        
        loadStringSetting(Overrides.CONFIG_USE_MOCK_SPRINT_PROPERTY, ConfigConstants.DEFAULT_CONFIG_USE_MOCK_SPRINT_PROPERTY);
        loadStringSetting(Overrides.CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT, ConfigConstants.DEFAULT_CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT);
        loadStringSetting(Overrides.CONFIG_SPRINT_NAI, "");
        loadStringSetting(Overrides.CONFIG_SPRINT_ENCRYPTED_NAI, "");
        loadStringSetting(Overrides.CONFIG_SPRINT_MEID, "");
        
        loadStringSetting(CONFIG_GA_ALLOW_IDFA_COLLECTION, ConfigConstants.DEFAULT_CONFIG_ALLOW_IDFA_COLLECTION);
        
        // Internal setting not loaded from SharedPreferences
        mConfigurableSettings.put(CONFIG_SELECTED_STREAMING_DEVICE, mAppContext.getResources().getString(R.string.this_device));
    }
	
    /**
     * Writes every map entry as a string, and removes keys whose value MobiUtil.isEmpty reports
     * empty rather than storing them, so the next load falls back to the coded default. Keys that
     * are absent from the map are left untouched in preferences.
     */
    public void saveConfigurableSettings() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        for (Map.Entry<String, String> entrySet : mConfigurableSettings.entrySet()) {
            String val = entrySet.getValue();
            if(MobiUtil.isEmpty(val)){
                editor.remove(entrySet.getKey());
            }
            else {
                editor.putString(entrySet.getKey(), entrySet.getValue());
            }
        }
        // commit writes synchronously on the calling thread, so the preferences are up to date as
        // soon as this method returns.
        editor.commit();
    }
		
    /**
     * Expected after loadSharedPreferences, because the download callback reloads and saves
     * through mAppContext and mSharedPreferences.
     */
    public void loadConfig(MobiRestConnector mobiRestFactory, Runnable onDownloaded){
        this.mRestConnector = mobiRestFactory;
        downloadConfig(onDownloaded);
    }

    /**
     * With no connector, this only logs an error; onDownloaded is not run and nothing is emitted.
     */
    public void refreshConfig(Runnable onDownloaded) {
        if(mRestConnector==null){
            MobiLog.getLog().e(TAG, "No rest connector available.  Make sure loadConfig() has been called first.");
        } else {
            downloadConfig(onDownloaded);
        }
    }

    /**
     * Creates the single instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static ClientConfigManager getInstance() {
        if (mClientConfigManagerInstance == null) {
            mClientConfigManagerInstance = new ClientConfigManager();
        }

        return mClientConfigManagerInstance;
    }

    /**
     * Stores the context, creates the preferences once, fills the user-agent parts, then loads
     * every setting. It returns true on every path.
     */
    public boolean loadSharedPreferences(Context appContext) {
        mAppContext = appContext;

        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        }
        initMediaUserAgent();
        loadValuesFromSharedPreferences();
        
        return true;
    }
	
    /**
     * Looks in the map first and falls back to the client config only when the map holds null,
     * whether the key is missing or was set to null. For example, after
     * restoreOverrideDefaultValues puts null under CONFIG_FAKEPHONENUMBER, the config's value is
     * returned if it has one.
     */
    public String getString(String settingKey) {
        String value = mConfigurableSettings.get(settingKey);

        if (value == null && mClientConfig != null) {
            value = mClientConfig.getString(settingKey);
        }

        if (value == null) {
            MobiLog.getLog().d(TAG, "WARNING: no value found for setting <{}>", settingKey);
        }

        return value;
    }

    /**
     * A missing value yields BAD_INT_VALUE. A value that is present but not numeric makes
     * Integer.parseInt throw NumberFormatException, which reaches the caller; for example, "920"
     * gives 920.
     */
    public int getInt(String settingKey) {
        int value = BAD_INT_VALUE;
        final String valueString = getString(settingKey);

        if (valueString != null) {
            value = Integer.parseInt(valueString);
        }

        return value;
    }

    /**
     * Delegates the parse and the fallback to MobiUtil.parseInt, so a missing key yields the
     * caller's default instead of the sentinel.
     */
    public int getInt(String settingKey, int defaultValue) {
        final String value = getString(settingKey);
        return MobiUtil.parseInt(value, defaultValue);
    }

    /**
     * Only "true", "yes" and "1", in any letter case, give true; null, "on", "0" and every other
     * string give false.
     */
    private boolean toBool(String value) {
        boolean result = false;

        if (value != null) {
            if (("true".equalsIgnoreCase(value)) || ("yes".equalsIgnoreCase(value)) ||
                ("1".equalsIgnoreCase(value))) {
                result = true;
            }
        }

        return result;
    }
	
    public boolean getBool(String settingKey) {
        String value = getString(settingKey);
        return toBool(value);
    }

    /**
     * Returns null when the key has no value or the text is not a JSON object. For example, the
     * LOCATIONS_PERMITTED default parses to an object with a countriesPermitted array, but a bare
     * array string would fail and be logged as a warning.
     */
    public JSONObject getJSONObject(String settingKey) {
        JSONObject result = null;
        String value = this.getString(settingKey);
        if (value != null) {
            try {
                result = new JSONObject(value);
            } catch (JSONException e) {
                MobiLog.getLog().w(TAG, "Error while converting JSON from value: {}", value);
                result = null;
            }
        }
        return result;
    }

    /**
     * Changes only the map unless commitImmediately is true; committing writes the whole map, not
     * just this key, and a null or empty value deletes the key from preferences.
     */
    public void setSetting(String settingKey, String value, boolean commitImmediately) {
        mConfigurableSettings.put(settingKey, value);
        if (commitImmediately) {
            saveConfigurableSettings();
        }
    }

    /**
     * Never persists on its own; the value reaches preferences only through a later save, and the
     * next loadValuesFromSharedPreferences may overwrite it first.
     */
    public void setSetting(String settingKey, String value) {
        setSetting(settingKey, value, false);
    }


    /**
     * Needs mAppContext for the stream manager resource, so loadSharedPreferences must have run.
     * Passing false leaves preferences unchanged until someone saves.
     */
    public void restoreOverrideDefaultValues(boolean writeToSharedPrefs) {
        // Easter Egg and invalid/null values must be set so that they are eventually cleared from storage
        mConfigurableSettings.put(Overrides.CONFIG_HOST, "data.service.example");
        mConfigurableSettings.put(Overrides.CONFIG_SECURE_HOST, "auth.service.example");
        mConfigurableSettings.put(Overrides.CONFIG_CARRIER, "samplecarrier");
        mConfigurableSettings.put(Overrides.CONFIG_PRODUCT, "connect");
        mConfigurableSettings.put(Overrides.CONFIG_VERSION, "7.0");
        mConfigurableSettings.put(Overrides.CONFIG_EPG_DAYS_AFTER, "7");
        mConfigurableSettings.put(Overrides.CONFIG_DEBUG_LOG, ConfigConstants.DEFAULT_CONFIG_DEBUG_LOG);
        mConfigurableSettings.put(Overrides.CONFIG_LOCATION, ConfigConstants.DEFAULT_CONFIG_LOCATION);
        mConfigurableSettings.put(Overrides.CONFIG_LOCATION_LATITUDE, "37.8314");
        mConfigurableSettings.put(Overrides.CONFIG_LOCATION_LONGITUDE, "-122.2853");
        mConfigurableSettings.put(Overrides.CONFIG_CONNECT_GAME_MENU, ConfigConstants.DEFAULT_CONFIG_CONNECT_GAME_MENU_STATUS);
        mConfigurableSettings.put(Overrides.CONFIG_DELAY_FOR_INSPECT_CHECK, ConfigConstants.DEFAULT_CONFIG_DELAY_FOR_INSPECT_CHECK);
        mConfigurableSettings.put(Overrides.CONFIG_ALLOW_SCREEN_ROTATION_CHECK, ConfigConstants.DEFAULT_CONFIG_ALLOW_SCREEN_ROTATION_CHECK);
        mConfigurableSettings.put(Overrides.CONFIG_BYPASS_CARRIER_NETWORK_CHECK, ConfigConstants.DEFAULT_CONFIG_BYPASS_CARRIER_NETWORK_CHECK);
        mConfigurableSettings.put(Overrides.CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP, ConfigConstants.DEFAULT_CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP);
        mConfigurableSettings.put(Overrides.CONFIG_VIDEO_DIAG, ConfigConstants.DEFAULT_CONFIG_VIDEO_DIAG);
        mConfigurableSettings.put(Overrides.CONFIG_MSISDN, "");
        mConfigurableSettings.put(Overrides.CONFIG_FAKEPHONENUMBER, null);
        mConfigurableSettings.put(Overrides.CONFIG_GA_TRACKING_ID, null);
        mConfigurableSettings.put(Overrides.CONFIG_UPLOAD_LOG_EMAIL, null);
        mConfigurableSettings.put(Overrides.CONFIG_SPRINT_NAI, "");
        mConfigurableSettings.put(Overrides.CONFIG_SPRINT_ENCRYPTED_NAI, "");
        mConfigurableSettings.put(Overrides.CONFIG_SPRINT_MEID, "");
        mConfigurableSettings.put(Overrides.CONFIG_OVERRIDE_NIELSEN_SETTINGS, null);
        mConfigurableSettings.put(Overrides.CONFIG_STREAM_MANAGER, String.valueOf(mAppContext.getResources().getBoolean(R.bool.is_stream_manager_enabled)));
        mConfigurableSettings.put(Overrides.CONFIG_CLEAR_EASTEREGG_OVERRIDES, ConfigConstants.DEFAULT_CONFIG_CLEAR_EASTEREGG_OVERRIDES);
        mConfigurableSettings.put(Overrides.CONFIG_CRASHLYTICS_LOG, ConfigConstants.DEFAULT_CONFIG_CRASHLYTICS_LOG);
        mConfigurableSettings.put(Overrides.CONFIG_USE_MOCK_SPRINT_PROPERTY, ConfigConstants.DEFAULT_CONFIG_USE_MOCK_SPRINT_PROPERTY);
        mConfigurableSettings.put(Overrides.CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT, ConfigConstants.DEFAULT_CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT);
        if (writeToSharedPrefs) {
            saveConfigurableSettings();
        }
    }
	
    /**
     * Resets overrides without saving, resets the listed general keys, then saves once. Keys not
     * listed, such as FULL_BLEED_ITEMS_COUNT or MARKETING_RECOMMENDATION_COUNT, keep their current
     * map values.
     */
    public void restoreDefaultValues() {
        restoreOverrideDefaultValues(false);
        mConfigurableSettings.put(CONFIG_APPID, "com.symerex.client.connect.core");
        mConfigurableSettings.put(CONFIG_USERNAME, "");
        mConfigurableSettings.put(CONFIG_PASSWORD, "");
        mConfigurableSettings.put(CONFIG_EPISODE_EXPIRES_DAYS, "2");
        mConfigurableSettings.put(CONFIG_BITRATE, "920");
        mConfigurableSettings.put(LAST_RECEIVER_DEVICE_UDN, "");
        mConfigurableSettings.put(LOCATIONS_PERMITTED, "{\"countriesPermitted\":[{\"countryCode\":\"US\",\"countryName\":\"United States\"},{\"countryCode\":\"AS\",\"countryName\":\"America Samoa\"},{\"countryCode\":\"GU\",\"countryName\":\"Guam\"},{\"countryCode\":\"MP\",\"countryName\":\"Northern Mariana Islands\"},{\"countryCode\":\"PR\",\"countryName\":\"Puerto Rico\"},{\"countryCode\":\"VI\",\"countryName\":\"U.S. Virgin Islands\"}]}");
        mConfigurableSettings.put(CURRENT_LOCATION, "{\"address\":\"\", \"city\":\"\", \"postalCode\":\"\", \"CountryCode\":\"\", \"CountryName\":\"\"}");
        mConfigurableSettings.put(CONFIG_CLOSED_CAPTION, ConfigConstants.DEFAULT_CONFIG_CLOSED_CAPTION);
        mConfigurableSettings.put(SHOW_AUTO_DATE_TIME_DIALOG, ConfigConstants.DEFAULT_CONFIG_SHOW_AUTO_DATE_TIME_DIALOG);
        // Subtitle settings
        mConfigurableSettings.put(CONFIG_SUBTITLE_LANGUAGE, "0");
        mConfigurableSettings.put(CONFIG_SUBTITLE_TEXT_STYLE, "0");
        mConfigurableSettings.put(CONFIG_SUBTITLE_CAPTION_STYLE, "0");
        mConfigurableSettings.put(CONFIG_SUBTITLE_FONT_FAMILY, "0");
        mConfigurableSettings.put(CONFIG_SUBTITLE_TEXT_COLOR, "0");
        mConfigurableSettings.put(CONFIG_SUBTITLE_TEXT_OPACITY, "3");
        mConfigurableSettings.put(CONFIG_SUBTITLE_EDGE_TYPE, "0");
        mConfigurableSettings.put(CONFIG_SUBTITLE_BACKGROUND_COLOR, "3");
        mConfigurableSettings.put(CONFIG_SUBTITLE_BACKGROUND_OPACITY, "3");
        mConfigurableSettings.put(CONFIG_APP_VERSION, "0.0.100");
        mConfigurableSettings.put(CONFIG_VEVO_PARTNER_KEY, "YOUR_VEVO_PARTNER_KEY");
        mConfigurableSettings.put(CONFIG_VEVO_SITE_SECTION, "YOUR_VEVO_SITE_SECTION");
        mConfigurableSettings.put(CONFIG_SELECTED_STREAMING_DEVICE, mAppContext.getResources().getString(R.string.this_device));
        mConfigurableSettings.put(CONFIG_JUST_ADDED_DAYS_OFFSET, "2");
        mConfigurableSettings.put(CONFIG_AUTO_ROTATE_INTERVAL, "5000");
        mConfigurableSettings.put(CONFIG_APP_UPGRADE_PACKAGE, "");

        // Saving comes before the config is dropped; after that, getString has no config fallback,
        // getMediaPolicy returns null and getTransport returns "" until the next download.
        saveConfigurableSettings();
        mClientConfig = null;
    }

    /**
     * Returns a 2x2 array of name and JSON pairs: the CSI_Policy_SetFormatConstraints object found
     * inside the named policy, followed by MK_Player_HTTP_SetUserAgentVals built from the
     * user-agent fields. It returns null when there is no config or no policy object, and when the
     * nested lookup throws, the catch leaves the result null.
     */
    public String[][] getMediaPolicy(String policy){
        String[][] policyToReturn = null;

        if(mClientConfig!=null){
            try {
                JSONObject policyJSONObject = mClientConfig.getJSONObject(policy);
                if(policyJSONObject!=null){
                    policyJSONObject= policyJSONObject.getJSONObject("CSI_Policy_SetFormatConstraints");
                    policyToReturn = new String[2][2];
                    policyToReturn[0][0] = "CSI_Policy_SetFormatConstraints";
                    policyToReturn[0][1] = policyJSONObject.toString();
                    JSONObject userAgent = new JSONObject();
                    userAgent.put("Name", mUAName);
                    userAgent.put("Version", mUAVersion);
                    userAgent.put("Device", mUADevice);
                    policyToReturn[1][0] = "MK_Player_HTTP_SetUserAgentVals";
                    policyToReturn[1][1] = userAgent.toString();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        return policyToReturn;
    }
	
	
    /**
     * Returns the first element of the named JSON array as a string; for example, ["HLS","DASH"]
     * gives "HLS". It returns "" when there is no config, no such array, or an empty array.
     */
    public String getTransport(String transport){
        String transportstring = "";
        if(mClientConfig!=null){
            JSONArray transportJSONArray = mClientConfig.getJSONArray(transport);

            if(transportJSONArray!=null && transportJSONArray.length()>0){
                transportstring = transportJSONArray.opt(0).toString();
            }
        }
        return transportstring;
    }
	
    /**
     * Null until downloadDictionary has been called at least once.
     */
    public ClientDictionary getClientDictionary() {
        return mClientDictionary;
    }
	
    /**
     * Always replaces the dictionary with a new ClientDictionary, even without a config, but only
     * starts the remote load, and so only reaches onDownloaded, when a config exists. A config
     * exists only after a download, which needs mRestConnector, so the connector is set whenever
     * this branch runs.
     */
    public void downloadDictionary(final Runnable onDownloaded) {
        mClientDictionary = new ClientDictionary(mAppContext);
        if(mClientConfig!=null){
            String dictionaryFileName = mClientConfig.getString(ClientConfigManager.DICTIONARY_FILENAME);
            final CoreAPI coreAPI = this.mRestConnector.getCoreServices(this.mAppContext);
            mClientDictionary.loadRemoteDictionary(dictionaryFileName, coreAPI, onDownloaded);
        }
    }

    /**
     * Exposes the subject itself typed as an Observable; each completed download pushes this
     * manager to current subscribers.
     */
    public Observable<ClientConfigManager> getObservable() {
        return this.managerPublishSubject;
    }
}
