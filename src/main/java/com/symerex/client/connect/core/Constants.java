/*
 * Collects the shared values the app passes between its screens, services and server calls: intent
 * extra and bundle keys, broadcast action names, preference keys, metadata field names, URL path
 * templates, durations, counts and layout fractions. Nearly every field is a static final
 * compile-time constant, so javac copies its literal value into each class that reads it, and a
 * change here only reaches those classes when they are rebuilt too. A few fields are set when the
 * class first loads instead: one parses a string, two read android.os.Build and one is an array.
 * AUTHENTICATE_PLAYBACK_SCOPE is the only field not declared final.
 */
package com.symerex.client.connect.core;

import android.os.Build;

/**
 * Declares no constructor, so Java supplies a public no-argument one; every member is static and
 * is read as Constants.NAME.
 */
public class Constants {

    /**
     * The product 24*60*60 = 86400 is worked out in int and then widened to 86400.0, so dividing a
     * seconds count by it gives fractional days, e.g. 129600 / 86400.0 = 1.5.
     */
    public static final double ONE_DAY_IN_SECONDS = 24 * 60 * 60;
    /**
     * 24*60*60*1000 = 86,400,000, which fits in an int. Multiplying it by a day count past 24
     * overflows int, because Integer.MAX_VALUE is 2,147,483,647, so such sums need a long operand
     * first.
     */
    public static final int ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
    /**
     * 60*60*1000 = 3,600,000, the same value that LOCATION_CHECK_FREQUENCY evaluates to below.
     */
    public static final int ONE_HOUR_IN_MILLISECONDS = 60 * 60 * 1000;
    public static final int SIXTY_SECONDS = 60;
    public static final String DEFAULT_JUST_ADDED_DAYS_OFFSET = "2";
    /**
     * Parsed from the string above when the class loads, which gives 2. If that string were edited
     * to something non-numeric, Integer.parseInt would throw NumberFormatException during class
     * initialization, and the first access to Constants would fail with
     * ExceptionInInitializerError.
     */
    public static final int JUST_ADDED_DAYS_OFFSET = Integer.parseInt(DEFAULT_JUST_ADDED_DAYS_OFFSET);
    /**
     * 3*60*60*1000 = 10,800,000 milliseconds, well inside int range.
     */
    public static final int TBA_DURATION_MS = 3 * 60 * 60 * 1000;  // Set to the next 3 hours
    /**
     * Being a compile-time true constant, an if statement that tests it lets javac drop the
     * unreachable branch in the reading classes.
     */
    public static final boolean FEATURE_INLINE_PLAYER_ENABLED = true;
    public static final String PLATFORM = "android";
    public static final String NOT_AVAILABLE = "NA";
    public static final String DEFAULT_LAST_LAUNCHED_APP_VERSION = "UNKNOWN";
    public static final int DEFAULT_SEEK_POS = 0;

    // Flags used by the app when navigating from fragment to another fragment or an
    // activity.
    public static final int COMING_BACK_FROM_PLAYBACK = 0x0000999B;
    /**
     * The four return flags take consecutive hex values so a receiver comparing a code can tell
     * each origin apart. SEND_CURRENT_PLAYBACK_TO_REMOTE near the end of the class uses the value
     * just below COMING_BACK_FROM_PLAYBACK, so a new code in this range has to avoid all five.
     */
    public static final int COMING_BACK_FROM_DETAILS = 0x0000999C;
    public static final int COMING_BACK_FROM_BACKGROUND = 0x0000999D;
    public static final int COMING_BACK_FROM_GOOGLE_UPDATE_SERVICES = 0x0000999e;

    // Account ID placeholder
    public static final String ACCOUNT_ID = "{ACCOUNT_ID}";

    // Player related intent extras
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_ID = "media_id";
    /**
     * SEEK_POSITION and INTENT_EXTRA_SEEK_POSITION are different key strings, so a value put under
     * one is not found by code reading the other.
     */
    public static final String SEEK_POSITION = "seek_position";
    public static final String INTENT_EXTRA_SEEK_POSITION = "media_last_seek_position";
    public static final String INTENT_EXTRA_START_FULLSCREEN_PLAYBACK = "should_start_full_screen_playback";

    // Currently supported types for playback.
    public static final String REF_TYPE_CHANNEL = "channel";
    /**
     * These reference type strings are lower case, and String.equals is case-sensitive, so a value
     * such as "Channel" does not match REF_TYPE_CHANNEL.
     */
    public static final String REF_TYPE_OFFER = "offer";
    public static final String REF_TYPE_NETWORK = "network";
    public static final String REF_TYPE_SERIES = "series";
    public static final String REF_TYPE_PROGRAM = "program";
    public static final String REF_TYPE_VOD = "vod";
    public static final String REF_TYPE_EXTERNAL = "external";
    public static final String EM_FORMAT_EPISODE = "episode";
    public static final String EM_FORMAT_FEATURE = "feature";
    public static final String EM_FORMAT_CLIP = "clip";
    public static final String EM_FORMAT_SEGMENT = "segment";

    /**
     * The package name at the front follows the Android convention for custom extra keys, so this
     * key will not clash with a plain key of the same ending set by another component.
     */
    public static final String SEARCH_INTENT_SUGGESTION_KEYWORD = "com.symerex.client.connect.core.SELECTED_KEYWORD";
    public static final int SEARCH_SUGGESTION_LENGTH = 10;
    public static final int SEARCH_RESULT_OFFER_LENGTH = 1;
    public static final String SEARCH_RESULT_FRAGMENT_TAG = "search_result_fragment";
    public static final String SEARCH_SUGGESTION_FRAGMENT_TAG = "suggestion_fragment";

    public static final int RELATED_VIDEOS_LENGTH = 10;
    public static final int TV_RELATED_VIDEOS_LENGTH = 20;

    // When set the exit_app boolean will terminate the Tabbed activity
    public static final String EXIT_APP = "EXIT_APP_EXTRA";
    // when set the kill process boolean will completely kill the process
    public static final String KILL_PROCESS_EXTRA = "KILL_PROCESS_EXTRA";

    // Bundle key to indicate whether to go to featured tab initially
    public static final String KEY_GOTO_FEATURED_TAB = "goto_featured";

    // Aspect ratios
    public static final String ASPECT_16x9 = "16x9";
    public static final String ASPECT_4x3 = "4x3";

    //Media Types
    public static final String CATEGORY_MUSIC = "music";
    public static final String CATEGORY_MOVIE = "movies";

    // Locale pref field key, value
    public static final String PREF_LOCALE = "pref_locale";

    // Preference keys
    public static final String PREF_PURCHASE_USER_AGENT = "purchase_user_agent";
    public static final String PREF_THIRD_PARTY_USER_ID = "third_party_user_id";
    public static final String PREF_ANONYMOUS_USER_ID = "anonymous_user_id";
    public static final String PREF_ALLOW_PUSH_NOTIFICATION = "pref_allow_push_notification";
    public static final String DEFAULT_THUMBNAIL_FILE_EXT = "PNG";
    /**
     * Both media server prefixes end in a hyphen, so putting one in front of an identifier such as
     * 1234 gives live-1234 or vod-1234 with no separator added by the caller.
     */
    public static final String MEDIASERVER_LIVE_PREFIX = "live-";
    public static final String MEDIASERVER_VOD_PREFIX = "vod-";
    public static final String THUMBNAIL_LOW_QUALITY = "150_T";
    public static final String THUMBNAIL_HIGH_QUALITY = "1280_T";
    /**
     * The two templates differ only in their live or vod path segment. Each carries three brace
     * placeholders, {mediaId}, {sku} and {quality}, and every one must be replaced before the path
     * is used; replacing {quality} with THUMBNAIL_HIGH_QUALITY ends the path in
     * /thumbnails/1280_T.
     */
    public static final String THUMBNAIL_FMP4_LIVE_TEMPALTE = "/mm/fmp4/live/{mediaId}/{sku}/thumbnails/{quality}";
    public static final String THUMBNAIL_FMP4_VOD_TEMPALTE = "/mm/fmp4/vod/{mediaId}/{sku}/thumbnails/{quality}";

    //Event to notify Push Notification Received
    public static final String PUSH_NOTIFICATION_RECEIVED_ACTION = "com.symerex.mobiconnect.PUSH_NOTIFICATION_RECEIVED";

    //Fragments TAGs
    public static final String VENDING_TAG = "VENDING";

    // Track every first time app open time
    public static final String APP_LAUNCH_FIRST_TIME = "app_launch_time";

    // Track the app launch type
    public static final String APP_LAUNCH_TYPE = "app_launch_type";
    public static final String LAUNCH_TYPE_WIDGET = "widget";

    // Protocols and ports
    public static final String HTTP_PROTOCOL = "http";
    public static final String HTTPS_PROTOCOL = "https";
    /**
     * These are the standard default ports for the two schemes: 80 for http and 443 for https.
     */
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;

    /**
     * Several format keys hold the same strings as other constants. channel, series, program, vod
     * and external equal the matching REF_TYPE values, and episode, clip and music equal
     * EM_FORMAT_EPISODE, EM_FORMAT_CLIP and CATEGORY_MUSIC. The movie key is singular, while
     * CATEGORY_MOVIE and AGGREGATOR_TILE_GROUP_MOVIES are both "movies", so those do not compare
     * equal.
     */
    public static final String MODULE_METADATA_FORMATS_KEY_MOVIE = "movie";
    public static final String MODULE_METADATA_FORMATS_KEY_PACKAGE = "package";
    public static final String MODULE_METADATA_FORMAT_KEY_VOD = "vod";
    public static final String MODULE_METADATA_FORMAT_KEY_CLIP = "clip";
    public static final String MODULE_METADATA_FORMAT_KEY_SERIES = "series";
    public static final String MODULE_METADATA_FORMAT_KEY_PROGRAM = "program";
    public static final String MODULE_METADATA_FORMATS_KEY_CHANNEL = "channel";
    public static final String MODULE_METADATA_FORMATS_KEY_EXTERNAL = "external";
    public static final String MODULE_METADATA_FORMAT_KEY_EPISODE = "episode";
    public static final String MODULE_METADATA_FORMAT_KEY_MUSIC = "music";
    public static final String MODULE_METADATA_FORMATS_KEY_SERVICE = "service";

    // Value of module meta data format key for external offers/deep link
    public static final String MODULE_METADATA_FORMATS = "module_metadata_formats";

    // Transaction related keys
    public static final String POST_TRANSACTION_ACTION = "post_transaction_action";
    public static final String POST_TRANSACTION_URL = "post_transaction_url";
    public static final String PRE_TRANSACTION_ACTION = "pre_transaction_action";
    public static final String PARTNER_ACCOUNT_ID = "partner_account_id";
    public static final String OFFER_TYPE = "offer_type";
    public static final String OFFER_PARTNER_NAME = "partner_name";

    // The GA originLabel for Mobile app analytics tagging
    public static final String GA_DATA_ORIGIN = "MobileApp";

    //permissions check initialization
    public static final String PERMISSION_CHECK_FINISHED_SUCCESSFULLY = "com.symerex.mobiconnect.PERMISSION_CHECK_FINISHED_SUCCESSFULLY";

    public static final String MEDIA_POLICY_DATA = "CSI_Policy_SetFormatConstraints";
    public static final String MEDIA_USER_AGENT = "MK_Player_HTTP_SetUserAgentVals";
    /**
     * The four user agent field names are capitalised, unlike the snake_case keys elsewhere in
     * this class, and lookups by string are case-sensitive.
     */
    public static final String MEDIA_USER_AGENT_NAME = "Name";
    public static final String MEDIA_USER_AGENT_VERSION = "Version";
    public static final String MEDIA_USER_AGENT_DEVICE = "Device";
    public static final String MEDIA_USER_AGENT_EXTRA = "Extra";

    // The extra that holds the GOTO_LINK Service
    public static final String GOTO_APP_EXTRA = "goto_app_extra";
    public static final String GOTO_APP_EXTRA_URI = "goto_app_extra_uri";

    // App close
    public static final String APP_CLOSE_ACTION = "com.symerex.mobiconnect.CLOSE_APP";

    // Filter
    public static final String UNIVERSAL_FILTER_SETTINGS = "universal_filter_settings";
    /**
     * DEFAULT_FILTER_FILE and CLIENT_CONFIG_FILE are bare file names with no directory part, so
     * the code that opens them decides where they are looked up.
     */
    public static final String DEFAULT_FILTER_FILE = "filtermetadata.json";
    public static final String CONFIG_FILTER_KEY = "filter_metadata";
    public static final String CONFIG_SUPPORTED_MEDIA_CLASSES_KEY = "supported_media_class";
    public static final String CONFIG_GHOST_PACKS_KEY = "ghost_packs";
    public static final String CLIENT_CONFIG_FILE = "client_config.json";
    public static final String CONFIG_FILE_UNSUBSCRIBE_REASONS_KEY = "pack_unsubscribe_reasons";
    public static final String CONFIG_FILE_SURVEY_OPTIONS_KEY = "survey_options";
    /**
     * Unlike the fields around it, this one is not final. Any code can reassign it, each reader
     * sees the value stored last, and javac does not inline it into other classes.
     */
    public static String AUTHENTICATE_PLAYBACK_SCOPE = "authenticate_playback";

    // Key that would store the previous version, or the last launched app version if we launch it for the first time
    public static final String LAST_LAUNCHED_APP_VERSION = "LAST_LAUNCHED_APP_VERSION";
    public static final String APP_CRASH_RECORD = "APP_CRASH_RECORD";
    public static final String GA_INITIALIZE_FINISHED = "com.symerex.mobiconnect.GA_INITIALIZE_FINISHED";

    public static final String REQUEST_RESTART_APP = "com.symerex.mobiconnect.REQUEST_RESTART_APP";

    // Auto login related fields
    public static final String REDIRECT_URI = "http://redirect";
    private static final String PREFIX = "&redirect_uri=";
    /**
     * Both parts are constants, so javac does the concatenation and the result is itself a
     * compile-time constant. It begins with an ampersand because it is appended after an existing
     * query parameter rather than starting a query string.
     */
    public static final String REDIRECT_URI_QUERY_ARG = PREFIX + REDIRECT_URI;

    public static final String FORCE_UPGRADE_CANCELLED = "com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED";

    public static final String REFRESH_UI = "com.symerex.mobiconnect.REFRESH_UI";

    public static final String ALLOW_APP_LAUNCH = "allow_app_launch";
    public static final String PURCHASE_CANCEL = "purchase_cancel";

    public static final String WEBFRAGMENT_TYPE = "webviewWebfragmentType";
    public static final String PREF_SHOULD_SHOW_PERMISSION_INFO_SCREEN = "permissions_info_dialog_already_displayed";
    public static final String OFFER_ID = "offer_id";

    public static final String INTENT_EXTRA_WEB_URL = "webViewUrl";
    public static final String WEBWRAP_ACCOUNT_CREATION_URL = "webwrap_account_creation_url";
    public static final String WEBWRAP_ACCOUNT_CREATION = "webwrap_account_creation";
    public static final String INTENT_EXTRA_WEBVIEW_BUTTON_ACTION = "webViewButtonAction";
    public static final String INTENT_EXTRA_WEBVIEW_BUTTON_ACTION_TEXT = "webViewButtonText";
    public static final String INTENT_EXTRA_WEBVIEW_BUTTON_ACTION_VISIBILITY = "webViewButtonActionVisibility";
    public static final String INTENT_EXTRA_WEBVIEW_CONTROL_VISIBLE = "webViewControlVisibility";
    public static final String INTENT_EXTRA_WEBVIEW_HIDE_UP_NAVIGATION = "webViewShowUpNavigation";
    public static final String INTENT_EXTRA_WEBVIEW_TITLE_TEXT = "webViewTitleText";
    /**
     * This namespaced extra key is a different string from APP_LAUNCH_TYPE, so a value stored
     * under one is not read back through the other.
     */
    public static final String INTENT_EXTRA_APP_LAUNCH_TYPE = "com.symerex.client.connect.core.APP_LAUNCH_TYPE";

    /**
     * Has exactly two values. Inserting a constant before NONE would change NONE's ordinal(),
     * which matters to any code that stores or compares ordinals.
     */
    public static enum LoginSource {
        FACEBOOK, NONE
    }

    // Media user agent fields parameters
    public static final String DEVICE_TYPE = "phone-android";
    public static final String DEVICE_TYPE_TV = "stb";
    public static final String DEVICE_TYPE_TABLET = "tablet";
    public static final String DEVICE_TYPE_PHONE = "phone";
    public static final String MEDIA_POLICY_HD = "media_policy_hd";
    public static final String MEDIA_POLICY_SD = "media_policy_sd";

    // Number of items to be loaded for each infinite scroll.
    public static final int PAGE_BLOCK_SIZE = 100;

    // Batch size to be loaded for appending to lists.
    public static final int PAGE_BATCH_SIZE = 20;

    // Preferences keys and values
    public static final String PREFERENCES_KEY_EULA_ACCEPTED = "EULA_ACCEPTED";
    /**
     * False, so any lookup that falls back to this default reports the EULA as not accepted.
     */
    public static final boolean DEFAULT_EULA_ACCEPTED_STATE = false;

    // Event to notify that the EULA activity finished
    public static final String EULA_ACTIVITY_FINISHED = "com.symerex.mobiconnect.EULA_ACTIVITY_FINISHED";

    // Dongle app
    public static final String DONGLE_APP_PACKAGE_NAME = "com.symerex.client.connect.dongle";
    public static final String CONNECT_MYMEDIA_MENU_ITEM_NAME = "Media";
    public static final String CONNECT_MYMEDIA_APP_PACKAGE_NAME = "com.symerex.connect.mymedia";
    public static final String CONNECT_MYMEDIA_DOWNLOAD_URL = "http://downloads-stage.example:1059/android/media-android/";
    public static final String EASTER_EGG_CONFIGURATIONS_MENU_ITEM_NAME = "Configuration";
    /**
     * Both store prefixes end in "id=", so a package name such as DONGLE_APP_PACKAGE_NAME is
     * appended directly, with no separator, to form the store address.
     */
    public static final String MARKET_URL_PREFIX = "market://details?id=";
    public static final String PLAYSTORE_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
    public static final String ACTIVITY_PARENT_CLASS_EXTRA = "activity_parent_class_extra";
    public static final String GAME_APP_PACKAGE_NAME = "com.x18thparallel.appstore";

    /**
     * This character class matches one character outside ASCII letters and digits. For example,
     * "Sci-Fi & Fantasy".replaceAll(NON_ALPHANUMERIC_REGEX, "") gives "SciFiFantasy", and accented
     * letters are removed as well.
     */
    public static final String NON_ALPHANUMERIC_REGEX = "[^A-Za-z0-9]";

    // Intent filters for deeplinking and push notification
    public static final String DEEPLINK_RECEIVED_ACTION = "com.symerex.mobiconnect.DEEPLINK_RECEIVED";

    public static final String PLAYBACK_DEEPLINK_RECEIVED_ACTION = "com.symerex.mobiconnect.PLAYBACK_DEEPLINK_RECEIVED";
    public static final String DEEP_LINK_URL = "deep_link_url";
    /**
     * Holds only the scheme name, without the colon or slashes that follow a scheme in a URI.
     */
    public static final String LINK_SCHEME = "symerex";
    public static final String RECOMMENDATION_TYPE_EXTRA = "com.symerex.mobiconnect.RECOMMENDATION_TYPE";
    public static final String EXTERNAL_APP_LINK_WEB = "ExternalLinkWebFragment";
    /**
     * Only the array reference is final: any code can still overwrite its elements. Most entries
     * are plain names, but .*[.]so is a regular expression that matches any name ending in .so.
     */
    public static final String EXCLUDED_FROM_DATA_CACHE_CLEARING[] = {"shared_prefs", "databases",
            "code_cache", "lib", ".*[.]so", "app_KeyFolder",
            "app_LicenseFolder", "version.dat", "appversion"};

    public static final int NO_OF_GENRE_FOR_MOVIE_DETAILS = 3;
    public static final int FULL_BLEED_ITEMS_COUNT = 5;
    public static final int FEATURED_GRID_COLUMN_COUNT = 2;
    public static final int FEATURED_RECOMMENDATION_TILE_COUNT = 4;
    public static final int RECOMMENDATION_FOR_MARKETING_COUNT = 3;
    /**
     * These are fractions of 1, not percent numbers: applied to a 1000-pixel dimension, portrait
     * gives 250 and landscape 500.
     */
    public static final double PLAYER_CONTROLS_PORTRAIT_PERCENTAGE = 0.25;
    public static final double PLAYER_CONTROLS_LANDSCAPE_PERCENTAGE = 0.5;

    public static final String AGGREGATOR_TILE_GROUP_MOVIES = "movies";
    public static final String AGGREGATOR_TILE_GROUP_MARKETING = "Marketing Tiles";
    public static final int BOTTOM_ROWS_OFFSET = 4;
    public static final int BOTTOM_TILES_OFFSET = 8;
    /**
     * Read from Build.MODEL once, when the class initializes, so it is not a compile-time constant
     * and is not inlined into callers.
     */
    public static final String DEVICE_NAME = android.os.Build.MODEL;
    /**
     * Uses equality, so it is true only on that exact API level and false on every later release.
     */
    public static final boolean IS_JBMR2 = android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    // Values from MSP Aggregator
    public static final String METADATA_THUMBNAIL_FORMAT = "thumbnail_format";
    public static final String METADATA_NETWORK_KEY = "network";
    public static final String METADATA_PROVIDER_KEY = "provider";
    public static final String METADATA_AIR_DATE_KEY = "air_date";
    public static final String METADATA_ORIGINAL_AIR_YEAR_KEY = "original_air_year";
    public static final String METADATA_TITLE_KEY = "title";
    public static final String METADATA_DESCRIPTION_KEY = "description";
    public static final String METADATA_GENRE_KEY = "genre";
    public static final String METADATA_DURATION_KEY = "duration";

    public static final String METADATA_TIME_AVAIL_KEY = "time_available";
    public static final String METADATA_ARTIST_NAME_KEY = "artist_name";
    public static final String METADATA_SERIES_NAME_KEY = "series_name";
    public static final String METADATA_CONTENT_RATING_KEY = "child_protection_rating";
    public static final String METADATA_PARENTAL_GUIDANCE_RATING_KEY = "parental_guidance_rating";
    public static final String METADATA_THUMBNAIL_ID = "thumbnail_id";
    public static final String METADATA_ACCESS_TIME_KEY = "access_time";
    public static final String METADATA_START_TIME_KEY = "start_time";
    public static final String METADATA_TIME_SINCE_KEY = "time_since";
    public static final String METADATA_SEASON_AND_EPISODE_KEY = "season_and_episode";
    public static final String METADATA_PRICE_KEY = "price";
    public static final String METADATA_SUBSCRIBE_STATUS_KEY = "subscribe_status";

    public static final int PROGRESSBAR_UPDATE_INTERVAL_MS = 1000;
    /**
     * A different string from METADATA_ARTIST_NAME_KEY ("artist_name"), so a lookup has to use the
     * constant that matches the source being read.
     */
    public static final String ARTIST_NAME_METADATA_FIELD = "em_artist_name_tsi";
    public static final String TAB_SELECTED = "Currently Selected";
    public static final String TAB_UN_SELECTED = "Un-Selected";
    public static final int MAX_PROGRESS = 100;
    public static final int DEVICE_VOLUME_INCREMENTS = 16;

    // Background detection and refresh delay.
    public static final int BACKGROUND_REFRESH_DELAY = 300000;

    public static final String PREF_UPGRADE_START_TIMESTAMP = "app_upgrade_start_timestamp";
    public static final String PREF_UPGRADE_FINISH_TIMESTAMP = "app_upgrade_finish_timestamp";
    public static final String PREF_NETWORK = "pref_is_correct_network";
    public static final String CHANNEL_WEATHER_SCAN = "weatherscan";   // WeatherScan channel Id on MSP.
    public static final String CHANNEL_LOCAL_NOW = "localnow";   // LocalNow channel Id on MSP.
    public static final String SKIP_GOTO_APP = "skip_goto_app";

    public static final float PULL_REFRESH_DISTANCE = 0.25f;
    public static final int HOME_MARKETING_TILE_FLIP_INTERVAL = 7000;
    /**
     * The font file names include their .ttf extension and are matched exactly, case included.
     */
    public static final String ROBOTO_MEDIUM_FONT = "Roboto-Medium.ttf";
    public static final String ROBOTO_MEDIUM_ITALIC_FONT = "Roboto-MediumItalic.ttf";


    // UI Animation constants
    public static final int ANIMATION_INTERVAL_MS = 250;
    /**
     * A zero interval makes the change take effect at once, with no visible animation.
     */
    public static final int ANIMATION_NO_INTERVAL_MS = 0;

    public static final double HIDING_OFFSET = 0.5;
    public static final int SNACKBAR_SHOW_DURATION = 10000;
    /**
     * The modifier order static final public means the same to Java as public static final.
     */
    static final public int SNACKBAR_MAXLINES = 4;

    //comma separated in string of genres e.g. "Sports,News,Kids"
    public static final String COMMA_SEPERATED_REGEX = "\\s*,\\s*";

    /**
     * Activity results are told apart only by request code, so 2 and 30586 must stay distinct from
     * the app's other request codes. Codes sent through a FragmentActivity must fit in the lower
     * 16 bits (0 to 65535), and both of these do.
     */
    public static final int REQUEST_CODE_STARTUP_ACTIVITY_FOR_RESULT = 2;
    public static final int APP_LAUNCHES_NOTIFICATION_DELAY = 10;
    public static final int REQUEST_CHECK_LOCATION_SETTINGS = 30586;
    public static final String LOCATION_SETTINGS_STATUS_UPDATE = "com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE";
    public static final int LOCATION_CHECK_FREQUENCY = 1 * 60 * 60 * 1000; // 1 hr
    /**
     * 10*1000 = 10,000.
     */
    public static final int LOCATION_CHECK_ACCURACY = 10 * 1000;

    public static final String SOFT_REMOTE_NOTIFICATION_TOGGLE_PLAY_PAUSE_ACTION = "com.symerex.mobiconnect.softremote.notification.PLAY_PAUSE_TOGGLE";
    public static final String SOFT_REMOTE_NOTIFICATION_TOGGLE_MUTE_ACTION = "com.symerex.mobiconnect.softremote.notification.TOGGLE_MUTE";
    public static final String SOFT_REMOTE_NOTIFICATION_STOP_ACTION = "com.symerex.mobiconnect.softremote.notification.STOP";
    public static final String SOFT_REMOTE_NOTIFICATION_UPDATE_ACTION = "com.symerex.mobiconnect.softremote.notification.UPDATE";
    public static final String SOFT_REMOTE_NOTIFICATION_UPDATE_METADATA_EXTRA = "com.symerex.mobiconnect.softremote.notification.METADATA_EXTRA";
    /**
     * Android replaces a posted notification that has the same id, so reusing 1000 updates the
     * single soft remote notification rather than adding another.
     */
    public static final int SOFT_REMOTE_NOTIFICATION_ID = 1000;
    public static final int SEND_CURRENT_PLAYBACK_TO_REMOTE = 0x0000999A;

    /**
     * A nested static class used as a namespace for one status string, read as
     * Constants.ORDER_STATUS.CREATED.
     */
    public static final class ORDER_STATUS {
        public static final String CREATED = "CREATED";
    }


    /**
     * Declaration order fixes the ordinal() values of the four request kinds at 0 to 3, so
     * reordering them changes any stored or compared ordinal.
     */
    public static enum AggregatorRequestType {
        FEATURED,
        TILE_LIST,
        TILE_BY_NAME,
        TILE_BY_ID
    }

}
