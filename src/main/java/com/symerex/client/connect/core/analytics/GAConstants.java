/*
 * Holds the fixed strings and numbers that analytics logging draws on: screen paths, event
 * categories and actions, labels, campaign parameter names, and a few timing and milestone values.
 * Top-level fields hold screen paths and plain values, while nested static classes group related
 * constants so callers name them by path, as in ACTIONS.SOFT_REMOTE.PLAY. Nothing here holds state
 * or runs code. Every field is a compile-time constant, so Java copies its value into each class
 * that reads it, and a change takes effect only after those classes are recompiled.
 */
package com.symerex.client.connect.core.analytics;

/**
 * Class that is used to define static constants that are shared across Analytics.
 */
public class GAConstants {

    /* Activity Screen Names */
    public static final String SETTINGS_ABOUT_LOG_NAME = "Settings/About";
    /**
     * Screen names are slash-separated paths; the Settings entries share the Settings/ leading
     * segment, and keeping that prefix keeps the five together.
     */
    public static final String SETTINGS_TERMS_LOG_NAME = "Settings/Terms";
    public static final String SETTINGS_ACCOUNTS_LOG_NAME = "Settings/Accounts";
    public static final String SETTINGS_SUBTITLE_LOG_NAME = "Settings/Subtitle(CC)";
    public static final String SETTINGS_WEBVIEW_LOG_NAME = "Settings/Web Screen";

    /**
     * HOME_ACTIVITY_LOG_NAME is the bare root; the Home/ entries below extend it by one segment
     * each, and HOME_CHANNEL_B holds the same kind of path even though it lacks the _LOG_NAME
     * suffix.
     */
    public static final String HOME_ACTIVITY_LOG_NAME = "Home";
    public static final String HOME_FEATURES_LOG_NAME = "Home/Featured";
    public static final String HOME_NETWORKS_LOG_NAME = "Home/Networks";
    public static final String HOME_CLIPS_LOG_NAME = "Home/Clips";
    public static final String HOME_SERVICES_LOG_NAME = "Home/Services";
    public static final String HOME_APPS_LOG_NAME = "Home/Apps";
    public static final String HOME_LIVE_LOG_NAME = "Home/LiveOnNow";
    public static final String HOME_LIVE_EPG_LOG_NAME = "Home/LiveEPG";
    public static final String HOME_MOVIES_LOG_NAME = "Home/Movies";
    public static final String HOME_SHOWS_LOG_NAME = "Home/Shows";
    public static final String HOME_MUSIC_LOG_NAME = "Home/Music";
    public static final String HOME_VIDEOS_LOG_NAME = "Home/Videos";
    public static final String HOME_GAMES_LOG_NAME = "Home/Games";
    public static final String HOME_FEATURED_MUSIC_LOG_NAME = "Home/Featured Music";
    public static final String HOME_FEATURED_SPANISH_LOG_NAME = "Home/Featured Spanish";
    public static final String HOME_CHANNEL_B = "Home/ChannelB";
    /**
     * Despite its name, GENRE_ACTIVITY_LOG_NAME is a Home/ path, so any list of Home screens
     * should include it.
     */
    public static final String GENRE_ACTIVITY_LOG_NAME = "Home/Featured Genre";

    /**
     * The two playback names are single segments with no slash, unlike the other screen names.
     */
    public static final String PLAYBACK_ACTIVITY_LOG_NAME = "MobileMediaPlayback";
    public static final String VEVO_PLAYBACK_ACTIVITY_LOG_NAME = "MobileMediaPlaybackVevo";

    /**
     * Shop screen names begin with the same text as the SHOP prefix constant further down, so SHOP
     * + "Store Page" gives "Shop/Store Page", equal to SHOP_STORE_ACTIVITY_LOG_NAME.
     */
    public static final String SHOP_OPTIONS_LOG_NAME = "Shop/Pack Options";
    public static final String SHOP_EXTERNAL_PURCHASE_OPTIONS_LOG_NAME = "Shop/External Purchase Options";
    public static final String SHOP_PACK_DETAILS_ACTIVITY_LOG_NAME = "Shop/Pack Details Page";
    public static final String SHOP_STORE_ACTIVITY_LOG_NAME = "Shop/Store Page";
    public static final String SHOP_UNSUBSCRIBE_ACTIVITY_LOG_NAME = "Shop/Unsubscribe Confirmation Page";

    public static final String LOGIN_ACTIVITY_LOG_NAME = "Login";
    public static final String SEARCH_RESULTS_LOG_NAME = "Search/Results";
    public static final String SEARCH_KEYWORD_LOG_NAME = "Search/Keyword";

    /**
     * Detail page names follow DetailPage/ plus a kind; TILE_TYPE below has its own lowercase
     * labels for many of the same kinds, and these are separate strings, not derived from those.
     */
    public static final String DETAILS_MOVIES_ACTIVITY_LOG_NAME = "DetailPage/Movies";
    public static final String DETAILS_SERIES_ACTIVITY_LOG_NAME = "DetailPage/Series";
    public static final String DETAILS_MUSIC_ACTIVITY_LOG_NAME = "DetailPage/Music Video";
    public static final String DETAILS_CLIP_ACTIVITY_LOG_NAME = "DetailPage/Clip";
    public static final String DETAILS_EPISODE_ACTIVITY_LOG_NAME = "DetailPage/Episode";
    public static final String DETAILS_SEGMENT_ACTIVITY_LOG_NAME = "DetailPage/Segment";
    public static final String DETAILS_FEATURE_ACTIVITY_LOG_NAME = "DetailPage/Feature";
    public static final String DETAILS_CHANNEL_ACTIVITY_LOG_NAME = "DetailPage/Channel";
    public static final String DETAILS_PROGRAM_ACTIVITY_LOG_NAME = "DetailPage/Program";
    public static final String DETAILS_NETWORK_ACTIVITY_LOG_NAME = "DetailPage/Network";
    /**
     * These five names have no path prefix of their own; appended to
     * DETAILS_NETWORK_CHILD_ACTIVITY_LOG_NAME, "All Movies" gives "DetailPage/Network/All Movies".
     */
    public static final String DETAILS_NETWORK_CHILD_ALL_MOVIES_LOG_NAME = "All Movies";
    public static final String DETAILS_NETWORK_CHILD_ALL_SERIES_LOG_NAME = "All Series";
    public static final String DETAILS_NETWORK_CHILD_ALL_MUSIC_LOG_NAME = "All Music";
    public static final String DETAILS_NETWORK_CHILD_ALL_CLIPS_LOG_NAME = "All Clips";
    public static final String DETAILS_NETWORK_CHILD_ALL_CHANNEL_LOG_NAME = "All Channels";
    /**
     * The value ends in a slash, making it a prefix rather than a full screen name, one character
     * longer than DETAILS_NETWORK_ACTIVITY_LOG_NAME.
     */
    public static final String DETAILS_NETWORK_CHILD_ACTIVITY_LOG_NAME = ""
            + "DetailPage/Network/";

    /**
     * Resume-watching and recommended screens are Home/ paths like the home tabs above.
     */
    public static final String RECENTS_ACTIVITY_LOG_NAME = "Home/Resume Watching";
    public static final String RECOMMENDATION_ACTIVITY_LOG_NAME = "Home/Recommended";
    public static final String MODULE_CHILD = "Module/Child";

    // Connect Module Names
    public static final String CONNECT_ACTIVITY_LOG_NAME = "Connect";
    /**
     * Connect screens extend CONNECT_ACTIVITY_LOG_NAME by one segment each, though their field
     * names drop the _LOG_NAME suffix.
     */
    public static final String CONNECT_HDMI_ACCESSORY_LIST = "Connect/HDMI Accessory List";
    public static final String CONNECT_SOFT_REMOTE = "Connect/Soft Remote";

    // OBE Modules
    public static final String OBE_WIDGET_LAUNCH_LOG_NAME = "OBE/Widget Launch";
    /**
     * OBE screens share the OBE/ prefix, but only some field names end in _LOG_NAME, so find them
     * by value prefix rather than by name suffix.
     */
    public static final String OBE_SPLASH_ACTIVITY_LOG_NAME = "OBE/Splash";
    public static final String OBE_FACEBOOK_AUTH_LOG_NAME = "OBE/Facebook Auth";
    public static final String OBE_FORCE_UPGRADE_ACTIVITY_LOG_NAME = "OBE/Force Upgrade";
    public static final String OBE_EULA_ACTIVITY_LOG_NAME = "OBE/EULA Detail Page";
    public static final String OBE_EULA_OVERLAY_LOG_NAME = "OBE/EULA Overlay";
    public static final String OBE_REGIONAL_BLOCK = "OBE/Regional Block";
    public static final String OBE_PRIVACY_POLICY_LOG_NAME =
            "OBE/Privacy Policy";
    public static final String OBE_MOCK_LOCATION = "OBE/Mock Location";

    // Favorites
    public static final String FAVORITES = "Favorites";

    // Inventory Browsing Filter Options
    public static final String FILTER_LOG_CONTENT_TYPE = "type";
    /**
     * Filter keys are lowercase, hyphen-joined words, a different format from the title-case
     * screen paths above; new keys should follow the same style.
     */
    public static final String FILTER_LOG_CATEGORY = "category";
    public static final String FILTER_LOG_SCREEN_RIGHTS = "screen-rights";
    public static final String FILTER_LOG_CONTENT_AVAILABILITY = "content-availability";
    public static final String FILTER_LOG_PARENTAL_GUIDANCE = "parental-guidance";

    /* Content Hosts */
    public static final String CONTENT_HOST_DEFAULT = "SymeRex";
    /**
     * Content host names are plain words with no path prefix.
     */
    public static final String CONTENT_HOST_DAILYMOTION = "Dailymotion";
    public static final String CONTENT_HOST_VEVO = "Vevo";

    /* Tile Types */
    public static final class TILE_TYPE {
        /**
         * Tile type labels are lowercase, and several pair a source word with a kind, as in "vod
         * movie" and "live channel".
         */
        public static final String DETAILS_MOVIE = "vod movie";
        public static final String DETAILS_SERIES = "vod show";
        public static final String DETAILS_MUSIC = "music";
        public static final String DETAILS_CLIP = "vod clip";
        public static final String DETAILS_CHANNEL = "live channel";
        public static final String DETAILS_PROGRAM = "live content";
        public static final String DETAILS_NETWORK = "network";
        /**
         * The recommended types use "recommended" in place of "vod", so a recommended movie tile
         * has a different label from a plain movie tile.
         */
        public static final String DETAILS_RECOMMENDED_SHOW = "recommended show";
        public static final String DETAILS_RECOMMENDED_MOVIE = "recommended movie";
        public static final String DETAILS_RECOMMENDED_OFFERS = "offers";
    }

    public static final int CLIENT_SYSTEM_ERROR_MSG = 72;

    // Campaign parameters
    public static final String CAMPAIGN_SOURCE_PARAM = "utm_source";
    /**
     * Together with CAMPAIGN_SOURCE_PARAM, these are the standard utm_ query-parameter names for
     * source, medium and campaign, so their spelling must stay exact.
     */
    public static final String CAMPAIGN_MEDIUM_PARAM = "utm_medium";
    public static final String CAMPAIGN_NAME_PARAM = "utm_campaign";

    /**
     * Medium values are display words, whereas the parameter names above are fixed keys.
     */
    public static final class CAMPAIGN_MEDIUM {
        public static final String WIDGET = "Widget";
        public static final String APP_ICON = "App Icon";
    }

    /**
     * Ordering sources and CATALOG_SECTION cover the same three kinds of content with different
     * wording, for example "Related Content" here against "Item Similarities" there.
     */
    public static final class CONTENT_ORDERING_SOURCE {
        public static final String Recommendation = "Recommendation Tile";
        public static final String Related = "Related Content";
        public static final String Marketing_Tile = "Marketing Tile";
    }

    public static final class CATALOG_SECTION {
        public static final String Personal_Recommendation = "Personal Recommendation";
        public static final String Related_Items = "Item Similarities";
        public static final String Marketing_Tiles = "Marketing Tiles";
    }

    /**
     * Each label family gets its own nested class, so a label is named two levels deep, as in
     * LABELS.PURCHASE.TRIAL.
     */
    public static final class LABELS {

        public static final class PURCHASE {
            public static final String TRIAL = "trial start";
            public static final String PREMIUM = "premium purchase";
        }

        public static final class AUTHENTICATION {
            // Authentication types
            public static final String AUTH_SIGNED_OUT = "Sign Out";
            /**
             * Authentication labels are title case, except ANONYMOUS, which is all lowercase.
             */
            public static final String AUTH_GATEWAY = "Gateway Header";
            public static final String AUTH_FB = "Facebook";
            public static final String AUTH_PASSWORD = "Password";
            public static final String ANONYMOUS = "anonymous";

        }

    }

    /**
     * Category styles differ: error categories use an error_ prefix with underscores, while the
     * rest are words with spaces in title or lower case.
     */
    public static final class CATEGORIES {
        public static final String BROWSE = "Browse";
        public static final String SEARCH = "Search";
        public static final String PURCHASE = "Purchase";
        public static final String SHOP = "Shop";
        public static final String UNSUBSCRIBE = "Unsubscribe";
        public static final String EXTERNAL_AUTH = "External Auth";
        /**
         * This LOCATION_ERROR and ACTIONS.LOCATION_ERROR hold the same text, so the two cannot be
         * told apart by value alone.
         */
        public static final String LOCATION_CHECK = "location check";
        public static final String LOCATION_ERROR = "location error";
        public static final String UNSUBSCRIBE_SURVEY = "Unsubscribe Survey";
        public static final String UNSUBSCRIBE_RESULT = "Unsubscribe Result";
        public static final String PURCHASE_RESULT = "Purchase Result";
        /**
         * This DEVICE_LIMIT_ERROR ("error_device") and ACTIONS.DEVICE_LIMIT_ERROR hold different
         * values, so the qualified name decides which string is used.
         */
        public static final String DEVICE_LIMIT_ERROR = "error_device";
        public static final String SOFT_REMOTE = "soft remote";

        public static final String AUTH_ERROR = "error_auth";
        public static final String NETWORK_ERROR = "error_network";
        public static final String PURCHASE_ERROR = "error_subscription";
        public static final String STREAMING_ERROR = "error_streaming";
        public static final String MEDIA_ERROR = "error_media";

        public static final String VIDEO = "video";
        public static final String UPGRADE = "upgrade";
        public static final String SYSTEM = "System";
        public static final String APP_USAGE = "App Usage";
    }

    /**
     * Nested classes below group actions by feature, and a nested name can repeat an outer one
     * with a different value.
     */
    public static final class ACTIONS {
        public static final String EXTERNAL_LINK_SELECTED = "External Link Selected";
        public static final String IMPRESSION = "Impression";
        public static final String DETAIL_PAGE_SELECTED = "Detail Page Selected";
        public static final String RESULT_SELECTED = "Result Selected";
        public static final String FILTER_SELECTED = "Filter Selected";
        public static final String CREATE_ACCOUNT = "Create Account";
        public static final String LINK_ACCOUNT = "Link Account";
        public static final String ACCEPT_EULA = "Accept EULA";
        public static final String DEVICE_LIMIT_ERROR = "Register Device Limit Exceeded";
        public static final String LAST_VISIBLE_INDEX = "Last Visible Index";
        public static final String WIDGET_SELECTED = "Widget Selected";
        public static final String ERROR = "Error";
        public static final String COUNTRY = "country";
        public static final String LOCATION_ERROR = "location error";
        /**
         * This VIDEO_START ("VIDEO_START") differs from ACTIONS.VIDEO.VIDEO_START ("video start"),
         * so code naming the constant must qualify it to get the intended string.
         */
        public static final String VIDEO_START = "VIDEO_START";

        // App Usage Metrics
        public static final String APP_STARTED = "App Started";
        public static final String APP_USAGE_DURATION = "App Usage Duration";
        public static final String FIRST_APP_STARTED = "First App Started";
        /**
         * Upgrade actions are lowercase phrases, while the app usage metrics just above are title
         * case.
         */
        public static final String UPGRADE_CONSENT = "upgrade consent";
        public static final String UPGRADE_FINISHED = "upgrade finished";
        public static final String UPGRADE_CHECK = "upgrade check";

        public static final class AUTHENTICATION {
            public static final String SIGN_IN = "Sign In";
            /**
             * SIGN_OUT ("Sign out") differs in case from LABELS.AUTHENTICATION.AUTH_SIGNED_OUT
             * ("Sign Out"), so the two strings are not equal.
             */
            public static final String SIGN_OUT = "Sign out";

        }

        public static final class FAVORITES {
            public static final String ADD_FAVORITE = "Set Favorite";
            public static final String REMOVE_FAVORITE = "Remove Favorite";

        }

        /**
         * Soft remote actions are all lowercase except CLOSED_CAPTION, whose value is "CC".
         */
        public static final class SOFT_REMOTE {
            public static final String CONNECT = "connect";
            public static final String DISCONNECT = "disconnect";
            public static final String MINIMIZE = "button to minimize";
            public static final String MAXIMIZE = "button to maximize";
            public static final String CLOSED_CAPTION = "CC";
            public static final String SEEK_FORWARD = "forward";
            public static final String SEEK_REWIND = "rewind";
            public static final String PAUSE = "pause";
            public static final String RESUME = "resume";
            public static final String PLAY = "play";
            public static final String STOP = "stop";
            public static final String SKIP = "skip";
            public static final String SHIFT_TO_TV = "shift to tv";
            public static final String SHIFT_FROM_TV = "shift from tv";
        }

        public static final class VIDEO {
            // Video Watch Metrics
            public static final String VIDEO_WATCH_DURATION = "Video Watch Duration";
            public static final String VIDEO_BUFFERING_DURATION = "Buffering Duration";
            public static final String VIDEO_START = "video start";
            public static final String VIDEO_PLAY = "video play";
            public static final String VIDEO_END = "video end";
            /**
             * Live and VOD engagement have separate timing constants further down: a 15-minute
             * period for live and a default of 1000 ms for VOD.
             */
            public static final String VIDEO_LIVE_PLAYBACK_ENGAGEMENT = "live engagement";
            public static final String VIDEO_VOD_PLAYBACK_ENGAGEMENT = "vod playback engagement";
        }

        public static final class PURCHASE_ERROR {
            public static final String GENERIC_SUBSCRIPTION_ERROR = "Generic subscription error";
            public static final String PURCHASE_FAILURE = "Purchase Failure ";
            public static final String BAD_DATA = "Bad data";
            public static final String VENDING_FAILED = "Vending failed";
        }

        /**
         * NOT_CONNECTED's value, "No connection", does not match its field name, so look values up
         * here rather than deriving them from names.
         */
        public static final class NETWORK_ERROR {
            public static final String GENERIC_NETWORK_ERROR = "Generic network error";
            public static final String GENERIC_SERVER_ERROR = "Generic server error";
            public static final String GENERIC_DATA_ERROR = "Generic data error";
            public static final String NO_DATA = "No data";
            public static final String AUTH_ERROR = "Auth error";
            public static final String NOT_CONNECTED = "No connection";
            public static final String BAD_COVERAGE = "Bad coverage";
            public static final String NO_NETWORK_INFO = "Network info not available";
            public static final String NO_CELLULAR_CONNECTION_ERROR = "No Cellular Connection";
        }
    }

    // Payment modes
    public static final String SHOP_PACK_BASIC = "Basic";
    /**
     * SHOP_PACK_TRIAL ("Trial") and LABELS.PURCHASE.TRIAL ("trial start") are different strings.
     */
    public static final String SHOP_PACK_PREMIUM = "Premium";
    public static final String SHOP_PACK_TRIAL = "Trial";

    // Live or VOD content type
    public static final String LIVE_CONTENT_TYPE = "LIVE";
    /**
     * Content type values are upper case, unlike most strings in this class.
     */
    public static final String VOD_CONTENT_TYPE = "VOD";

    // Geofence enabled
    public static final String GEOFENCE = "geofence";

    /* Other notable values */
    public static final String SHOP = "Shop/";

    // VOD playback milestones
    public static final int VOD_PLAYBACK_MILESTONES = 5;
    /**
     * Milestones are percentage strings; VOD_PLAYBACK_MILESTONES is five, one for each string from
     * 25% to 100%, so adding or removing a milestone means changing that count as well.
     */
    public static final String VOD_PLAYBACK_ENGAGEMENT_25 = "25%";
    public static final String VOD_PLAYBACK_ENGAGEMENT_50 = "50%";
    public static final String VOD_PLAYBACK_ENGAGEMENT_75 = "75%";
    /**
     * The last two milestones, 95% and 100%, are 5 points apart, while the earlier ones step by
     * 25.
     */
    public static final String VOD_PLAYBACK_ENGAGEMENT_95 = "95%";
    public static final String VOD_PLAYBACK_ENGAGEMENT_100 = "100%";

    /**
     * 1000 ms is one second.
     */
    public static final long VIDEO_VOD_PLAYBACK_ENGAGEMENT_DEFAULT_PERIOD_MS = 1000;
    /**
     * The live period is given twice, 15 in minutes here and 60 * 1000 * 15 = 900000 ms on the
     * next line, so changing one means changing the other to match.
     */
    public static final long VIDEO_LIVE_PLAYBACK_ENGAGEMENT_PERIOD_MIN = 15;
    /**
     * The product is computed in int arithmetic before widening to long; 900000 is far below the
     * int limit, so it does not overflow.
     */
    public static final long VIDEO_LIVE_PLAYBACK_ENGAGEMENT_PERIOD_MS = 60 * 1000 * 15;

    // Video end reasons
    public static final String VIDEO_END_REASON_ERROR = "error";
    /**
     * End reasons are lowercase identifiers, and END_OF_MEDIA joins its words with underscores.
     */
    public static final String VIDEO_END_REASON_USER = "user";
    public static final String VIDEO_END_REASON_END_OF_MEDIA = "end_of_media";

    // DRM
    public static final String DRM_TYPE = "MOBIDRM";
    /**
     * DRM_VERSION and the Wi-Fi frequency below are strings, not numbers, so comparing them needs
     * string equality.
     */
    public static final String DRM_VERSION = "2.2";

    // Wifi network frequency
    public static final String WIFI_NETWORK_FREQUENCY = "2.4";

    // Subtitle Setting Labels
    public static final String CC_ON = "On";
    /**
     * CC_LANGUAGE holds one fixed language value.
     */
    public static final String CC_OFF = "Off";
    public static final String CC_LANGUAGE = "English";

    // Simple Booleans
    public static final String YES = "Yes";
    public static final String NO = "No";

    // Success/Failure result for error
    public static final String RESULT_SUCCESS = YES;
    /**
     * RESULT_SUCCESS and RESULT_FAILURE are aliases of YES and NO, so changing YES or NO also
     * changes the result values.
     */
    public static final String RESULT_FAILURE = NO;

    // Device Modes
    public static final String DEVICE_MOBILE_MODE = "MOBILE";
    /**
     * Device modes, media qualities and remote modes are short upper-case tokens.
     */
    public static final String DEVICE_MULTISCREEN_MODE = "MULTISCREEN";

    // Media Qualities
    public static final String MEDIA_QUALITY_SD = "SD";
    public static final String MEDIA_QUALITY_HD = "HD";

    // Soft Remote Mode
    public static final String REMOTE_MINI = "MINI";
    public static final String REMOTE_FULL = "FULL";

    // External Link Purchases
    public static final String EXTERNAL_LINK_SELECTED_LINK_OUT = "Purchase External Link";
    /**
     * There are two external-link outcomes, opening the link or copying it.
     */
    public static final String EXTERNAL_LINK_SELECTED_COPY_LINK = "Copy Purchase Link";

    // Social Networks
    public static final String FACEBOOK_SOCIAL_NETWORK = "Facebook";

    // Pairing
    public static final String PAIRING_SUCCESS = "success";
    public static final String PAIRING_USER_DISCONNECT = "user disconnect";
    /**
     * The value ends in " - ", so appending a detail such as the code "E1" gives "connection lost
     * - E1".
     */
    public static final String PAIRING_CONNECT_LOST = "connection lost - ";

    // Vending Logs
    public static final String VENDING_FAILED_INIT_MESSAGE
            = "Vending/Subscriptions failed to initialize";

    // Error Messages
    public static final String ERROR_ANALYTICS_NOT_ENABLED = "Analytics not enabled";

}
