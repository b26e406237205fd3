/*
 * Shared string constants that the event classes and payload attributes write into logged events.
 * They cover fixed device, platform and schema labels, format patterns, and the allowed values for
 * event type, event class, network type and device class. Each event subclass passes one Type
 * value and one Class value, with its own CATEGORY, to the EventLog constructor.
 * EventInstanceAttributes reads the schema version and the timestamp pattern from here.
 */
package com.symerex.client.connect.core.log.event;

/**
 * Constants that are commonly used for Logging events
 * @see com.symerex.client.connect.core.log.MobiLog
 */
public class EventConstants {

    public static final String DRM_VERSION = "2.2";
    public static final String DRM_TYPE = "MOBIDRM";
    public static final String DEVICE_TYPE = "Android";
    public static final String CC_LANGUAGE = "English";

    /**
     * Copied into every EventInstanceAttributes as its EventSchemaVersion.
     */
    public static final String EVENT_SCHEMA_VERSION = "2.200.1";
    /**
     * A String.format pattern taking two integers, so 1080 and 1920 give "1080x1920".
     */
    public static final String DEVICE_RESOLUTION_FORMAT = "%dx%d";
    /**
     * A SimpleDateFormat pattern in which Z appends a numeric zone offset such as -0800 after the
     * milliseconds.
     */
    public static final String EVENT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final String LOCATION_DEFAULT_VALUE = "NA";

    public static final String DEVICE_OS = "Android";
    public static final String DATA_ORIGIN = "MobileApp";
    public static final String DEVICE_PAIRED_TYPE_CHROMECAST = "CHROMECAST";
    public static final String DEVICE_ADID_DOMAIN = "GOOGLE_ADID";
    public static final String MEDIA_QUALITY_HD = "HD";
    public static final String MEDIA_QUALITY_SD = "SD";
    public static final String APP_PLATFORM = "Android";

    /**
     * Event type values, passed as the first argument to the EventLog constructor by the event
     * subclasses.
     */
    public final class Type {
        public static final String IDENTITY = "IDENTITY";
        public static final String PAGE = "PAGE";
        public static final String SCREEN = "SCREEN";
        public static final String TRACK = "TRACK";
        public static final String QOS = "QOS";
    }

    /**
     * Event class values, passed as the second constructor argument. Inside EventConstants the
     * simple name Class means this nested class, not java.lang.Class.
     */
    public final class Class {
        public static final String AUTH = "AUTH";
        public static final String BROWSE = "BROWSE";
        public static final String SUBSCRIPTION = "SUBSCRIPTION";
        public static final String MEDIA = "MEDIA";
        public static final String FULL_SCREEN = "FULL_SCREEN";
        public static final String AD_OVERLAY = "AD_OVERLAY";
        public static final String LIFECYCLE_APP = "LIFECYCLE_APP";
        public static final String LIFECYCLE_DEVICE = "LIFECYCLE_DEVICE";
        public static final String MARKETING = "MARKETING";
        public static final String SPLASH_SCREEN = "SPLASH_SCREEN";
    }

    public static final String NETWORK_TYPE_WIFI = "WIFI";
    public static final String NETWORK_TYPE_ETHERNET = "ETHERNET";
    public static final String NETWORK_TYPE_CELLULAR = "CELLULAR";
    public static final String DEVICE_CLASS_TV = "TV";
    public static final String DEVICE_CLASS_PHABLET = "PHABLET";
    public static final String DEVICE_CLASS_TABLET = "TABLET";
    public static final String DEVICE_CLASS_MOBILE = "MOBILE";

    /**
     * Declared from VERBOSE to ALWAYS, so ordinal() rises from 0 to 5 in this order.
     */
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        ALWAYS
    }
}
