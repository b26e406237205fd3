package com.symerex.client.media.constants;

/**
 * MediaConstants is a shared constants class
 */
@SuppressWarnings("unused")
public class MediaConstants
{
    public final static String DRM = "DRM";
    public final static String MID = "MID";
    public final static String STARTTIME = "STARTTIME";
    public final static String ENDTIME = "ENDTIME";
    public final static String SWITCHGROUP = "SWITCHGROUP";
    public final static String SKUID = "SKUID";
    public final static String UID = "UID";
    public final static String RECID = "RECID";
    public final static String SHARDID = "SHARDID";
    /**
     * These strings are used as bundle keys; changing a value breaks lookups by any code that
     * reads the old key.
     */
    public final static String AUTHORIZED = "Authorized";
    public final static String EXTERNAL_URL = "ExternalUrl";
    public final static String VEVO_ISRC = "ISRC";
    public final static String VEVO_PARTNER_KEY = "PARTNER_KEY";
    /**
     * The error keys contain a space, so they must be used through these constants rather than
     * retyped.
     */
    public static final String ERROR_CODE = "Error Code";
    public static final String ERROR_MESSAGE = "Error Message";

    /**
     * Error related constants
     */
    public static final class Errors
    {
        /**
         * Numeric error codes kept in separate ranges per kind of failure.
         */
        public static final int NO_AV_TRACK_FOUND = 1000;
        public static final int EXTERNAL_STREAM_SESSION_DENIED_AUTHORIZATION = 2000;
    }

    /**
     * The Enum MEDIA_DECODER.
     */
    public enum MEDIA_DECODER
    {

        /** The NATIVE. */
        NATIVE, 
 /** The VISUALON. */
 VISUALON
    }

    /**
     * The Enum MEDIA_PLAYER.
     */
    public enum MEDIA_PLAYER
    {

        /** The NATIVE. */
        NATIVE, 
 /** The MOBI. */
 MOBI
    }

    /**
     * The Enum MEDIA_TYPE.
     */
    public enum MEDIA_TYPE
    {

        /** The LIVE. */
        LIVE, 
 /** The VOD. */
 VOD, 
 /** The RECORDING */
 RECORDING, 
 /**
  * EXTERNAL_URL has no text of its own, so toString returns the name "EXTERNAL_URL".
  */
 EXTERNAL_URL
    }

    /**
     * The Enum MEDIA_EVENT.
     */
    public enum MEDIA_EVENT
    {

        /** The ACCESS. */
        ACCESS("media_access"), 
 /** The ERROR. */
 ERROR("media_error");

        /**
         * Instantiates a new MEDIA_EVENT
         * @param text the text value of the enum
         */
        private MEDIA_EVENT(String text)
        {
            // The text is the value sent in logs; toString returns it instead of the enum name, so
            // renaming a constant does not change the output.
            this.text = text;
        }

        /** The text. */
        private final String text;

        @Override
        public final String toString()
        {
            return text;
        }
    }

    /**
     * The Enum LOG_LEVEL.
     */
    public enum LOG_LEVEL
    {

        /** The ERROR. */
        ERROR, 
 /** The CORE. */
 CORE, 
 /** The INFO. */
 INFO, 
 /** The DEBUG. */
 DEBUG 
    }

    /**
     * The Enum MEDIA_START_TYPE.
     */
    public enum MEDIA_START_TYPE
    {

        /** The NORMAL. */
        NORMAL, 
 /** The RETRY. */
 RETRY, 
 /** The DOWNSHIFT. */
 DOWNSHIFT, 
 /** The UPSHIFT. */
 UPSHIFT
    }

    /**
     * The Enum MEDIA_FINISH_TYPE.
     */
    public enum MEDIA_FINISH_TYPE
    {

        /** The EOM. */
        EOM, 
 /** The USER. */
 USER, 
 /** The ERROR. */
 ERROR
    }

    /**
     * The Enum RIGHTS_MGMT_MODE.
     */
    public enum RIGHTS_MGMT_MODE
    {

        /** The LOCAL. */
        LOCAL, 
 /** The ONLINE. */
 ONLINE
    }

    /**
     * The Enum MEDIA_TRANSPORT.
     */
    public enum MEDIA_TRANSPORT
    {

        /** The HLS. */
        HLS5, 
 /** The FMP4. */
 FMP4,
        /**
         * HLS5 and DASH have no extra text; their toString is the constant name.
         */
        DASH
    }

    /**
     * The Enum MEDIA_CLASS.
     */
    public enum MEDIA_CLASS
    {

        /** The TV. */
        TV("tv"), 
 /** The VOD. */
 VOD("vod"),

        /** The VEVO. */
        VEVO("vevo");

        /**
         * Instantiates a new MEDIA_CLASS
         * @param text the text value to string
         */
        private MEDIA_CLASS(String text)
        {
            this.text = text;
        }

        /** The text. */
        private final String text;

        /**
         * toString returns the lower-case text, not the constant name, for example "tv" for TV.
         */
        @Override
        public final String toString()
        {
            return text;
        }
    }

    //DASH
    public static final String DASH_VIDEO_MIME_TYPE = "video/mp4";
    public static final String DASH_AUDIO_MIME_TYPE = "audio/mp4";
    public static final String DASH_CC_MIME_TYPE = "application/eia-608";
    public static final String DASH_SUBTITLE_MIME_TYPE = "application/ttml+xml";
}
