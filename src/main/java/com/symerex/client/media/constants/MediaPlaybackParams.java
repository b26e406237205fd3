package com.symerex.client.media.constants;

/**
 * The Enum MEDIA_PARAMS.
 */
public enum MediaPlaybackParams
{
    /** The user id */
    UID("uid"),

    /** The stream session id */
    SESSION_ID("sid"),

    /** The stream play id */
    PLAY_ID("i"),

    /** The type of network being used to receive the stream */
    NETWORK_TYPE("nwk"),

    /** The stream package count */
    PACKAGE_COUNT("pk");

    /** The constructor which defines the type of the enum */
    MediaPlaybackParams(String contentType)
    {
        // The short code is what goes on the wire, for example PLAY_ID gives "i".
        mMediaParamType = contentType;
    }

    /** The type of an enum */
    private final String mMediaParamType;

    /**
     * Returns the string which represents the enum type
     * 
     * @return the string representing the enum type
     */
    public final String getValue()
    {
        // Callers must use getValue for the code; toString still returns the constant name.
        return mMediaParamType;
    }
}
