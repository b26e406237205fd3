package com.symerex.client.media.constants;

/**
 * Enum type whose values define the type of the current player content
 *
 */
public enum MediaContentType
{
    /** Page is watching live */
    IS_LIVE,

    /** Page is watching recording */
    IS_CATCHUP,

    /** Page is watching vod */
    IS_VOD,
    
    /**Page is watching Ad content*/
    IS_AD,

    /** Buddy Box Content*/
    IS_BUDDY_BOX
}
