/*
 * Holds compile-time default values for the client's configuration settings, plus one boolean
 * switch for background vending. Apart from that switch, every default is a String, even the
 * flags, counts and coordinates, so code reading these values must parse them into the type it
 * needs. Each field is static final, and the primitive and literal ones are compile-time constants
 * that javac inlines into the classes using them; changing one needs those classes rebuilt.
 */
package com.symerex.client.connect.core;

/**
 * Description:
 * This file contains all the configuration constants
 */
public class ConfigConstants {

    /**
     * Whether background vending should be enabled
     */
    public static final boolean ENABLE_BACKGROUND_VENDING = false;

    /**
     * Whether the device registration result should be ignored
     */
    public static final String DEFAULT_CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT = "false";
    /**
     * Flags are the text "true" or "false", not boolean values, so only exact, correctly spelled
     * text carries the intended meaning.
     */
    public static final String DEFAULT_CONFIG_CLEAR_EASTEREGG_OVERRIDES = "true";

    public static final String DEFAULT_AGGREGATOR_V2_ENABLED = "true";
    public static final String DEFAULT_CONFIG_CLOSED_CAPTION = "false";
    public static final String DEFAULT_CONFIG_DEBUG_LOG = "false";
    public static final String DEFAULT_CONFIG_LOCATION = "false";

    /**
     * Numeric defaults from here on are decimal digits in text; no unit is attached to them in
     * this class.
     */
    public static final String DEFAULT_CONFIG_BITRATE            = "920";
    public static final String DEFAULT_CONFIG_VERSION            = "7.0";
    public static final String DEFAULT_CONFIG_APPID              = "TestAppID";
    public static final String DEFAULT_CONFIG_PRODUCT            = "connect";
    public static final String DEFAULT_CONFIG_APP_VERSION        = "0.0.100";
    public static final String DEFAULT_CONFIG_CARRIER            = "uscellular";
    public static final String DEFAULT_CONFIG_MSISDN             = "";
    public static final String DEFAULT_CONFIG_SPRINT_ENCRYPTED_NAI = "";
    public static final String DEFAULT_CONFIG_SPRINT_NAI = "";
    public static final String DEFAULT_CONFIG_SPRINT_MEID = "";
    public static final String DEFAULT_CONFIG_CONNECT_GAME_MENU_STATUS = "false";


    /**
     * Latitude and longitude are signed decimal degrees kept as text; a negative longitude lies
     * west of Greenwich.
     */
    public static final String DEFAULT_CONFIG_LOCATION_LATITUDE  = "37.8314";
    public static final String DEFAULT_CONFIG_LOCATION_LONGITUDE = "-122.2853";
    /**
     * A JSON object whose five address fields all default to empty strings; it must stay valid
     * JSON because it is stored as one literal with escaped quotes.
     */
    public static final String DEFAULT_CONFIG_CURRENT_LOCATION = "{\"address\":\"\", \"city\":\"\", \"postalCode\":\"\", \"CountryCode\":\"\", \"CountryName\":\"\"}";
    /**
     * A JSON object holding a single array named countriesPermitted with six entries, each pairing
     * a two-letter country code with a display name; adding a country means adding one more object
     * to that array.
     */
    public static final String DEFAULT_CONFIG_LOCATIONS_PERMITTED = "{\"countriesPermitted\":[{\"countryCode\":\"US\",\"countryName\":\"United States\"},{\"countryCode\":\"AS\",\"countryName\":\"America Samoa\"},{\"countryCode\":\"GU\",\"countryName\":\"Guam\"},{\"countryCode\":\"MP\",\"countryName\":\"Northern Mariana Islands\"},{\"countryCode\":\"PR\",\"countryName\":\"Puerto Rico\"},{\"countryCode\":\"VI\",\"countryName\":\"U.S. Virgin Islands\"}]}";

    /**
     * Host defaults are bare host names with no scheme, port or path.
     */
    public static final String DEFAULT_CONFIG_HOST = "data-host.example";
    public static final String DEFAULT_CONFIG_SECURE_HOST = "auth-host.example";

    /**
     * Kept as text like the other numbers; this class does not say whether 5000 is milliseconds or
     * some other unit.
     */
    public static final String DEFAULT_CONFIG_AUTO_ROTATE_INTERVAL = "5000";
    public static final String DEFAULT_CONFIG_FULL_BLEED_ITEMS_COUNT = "5";

    public static final String DEFAULT_CONFIG_MARKETING_RECOMMENDATION_COUNT = "3";
    public static final String DEFAULT_CONFIG_JUST_ADDED_DAYS_OFFSET = "2";
    public static final String DEFAULT_CONFIG_DELAY_FOR_INSPECT_CHECK ="false";
    public static final String  DEFAULT_CONFIG_USE_MOCK_XL_WEBSITE_CHECK = "false";
    public static final String DEFAULT_CONFIG_ALLOW_SCREEN_ROTATION_CHECK = "false";

    public static final String DEFAULT_CONFIG_EPISODE_EXPIRES_DAYS = "2";
    public static final String DEFAULT_CONFIG_EPG_DAYS_AFTER = "7";
    public static final String DEFAULT_CONFIG_BYPASS_CARRIER_NETWORK_CHECK = "false";
    public static final String DEFAULT_CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP = "false";

    public static final String DEFAULT_CONFIG_USE_MOCK_SPRINT_PROPERTY = "false";

    /**
     * Allow or disable IDFA collection
     */
    public static final String DEFAULT_CONFIG_ALLOW_IDFA_COLLECTION = "true";

    /**
     * Whether video diagnostic info will be shown
     */
    public static final String DEFAULT_CONFIG_VIDEO_DIAG = "false";

    /**
     * Whether to show auto date time dialog at the beginning of application
     */
    public static final String DEFAULT_CONFIG_SHOW_AUTO_DATE_TIME_DIALOG = "true";
    public static final String DEFAULT_CONFIG_CRASHLYTICS_LOG = "true";

    /**
     * Subtitle related configs
     */
    public static final String DEFAULT_CONFIG_SUBTITLE_LANGUAGE = "0";
    /**
     * Subtitle style defaults are small integer codes kept as text; the option each code selects
     * is not defined in this class.
     */
    public static final String DEFAULT_CONFIG_SUBTITLE_CAPTION_STYLE = "0";
    public static final String DEFAULT_CONFIG_SUBTITLE_TEXT_STYLE = "0";
    public static final String DEFAULT_CONFIG_SELECTION_TEXT_COLOR = "0";
    public static final String DEFAULT_CONFIG_SELECTION_TEXT_OPACITY = "3";
    public static final String DEFAULT_CONFIG_SELECTION_BACKGROUND_COLOR = "3";
    public static final String DEFAULT_CONFIG_SELECTION_BACKGROUND_OPACITY = "3";
    public static final String DEFAULT_CONFIG_SELECTION_EDGE_TYPE = "0";
    public static final String DEFAULT_CONFIG_SELECTION_FONT_FAMILY = "0";

    public static final String DEFAULT_CONFIG_VEVO_PARTNER_KEY = "YOUR_VEVO_PARTNER_KEY";
    public static final String DEFAULT_CONFIG_VEVO_SITE_SECTION = "YOUR_VEVO_SITE_SECTION";

    /**
     * Default AB testing experiments
     */
    public static final String DEFAULT_CONFIG_AB_TESTING_EXPS = "";
}
