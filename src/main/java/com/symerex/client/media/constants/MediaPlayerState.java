package com.symerex.client.media.constants;

/**
 * The Enum for determine the state of the media player
 * 
 */
public enum MediaPlayerState
{
    /** The player is playing Ad content */
    PLAYING_AD,

    /** The player is playing regular content */
    PLAYING_CONTENT,

    /** The player is paused */
    PAUSED,

    /** The player is switching from live to catchup */
    LIVE_TO_CATCHUP,
    
    /**The player is seeking within the content*/
    SEEKING,
    
    /**The player is stopping */
    STOPPING,
    
    /** The player is stopped */
    STOPPED,
    
    /** The Player has encountered an error **/
    ERROR;
}
