package com.symerex.client.media.constants;

/**
 * Enum type whose values define supported media types
 * to be passed to the media layer for playing
 *
 */
public enum SupportedMediaType
{
    /** Live content */
    LIVE("tv"),

    /** VOD content */
    VOD("vod"),

    /** Recording content */
    RECORDING("recording");

    /** The constructor which defines the type of the enum */
    SupportedMediaType(String contentType)
    {
        // LIVE maps to "tv" rather than "live", so names and codes differ.
        mMediaType = contentType;
    }

    /** The type of an enum */
    private final String mMediaType;

    /**
     * Returns the string which represents the enum type
     * 
     * @return the string representing the enum type
     */
    @Override
    public final String toString()
    {
        // toString is overridden, so string concatenation and logging emit the code, not the enum
        // name.
        return mMediaType;
    }
}
