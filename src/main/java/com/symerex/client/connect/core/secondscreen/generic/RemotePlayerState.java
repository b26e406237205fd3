package com.symerex.client.connect.core.secondscreen.generic;

/**
 * Represents the current Play status.
 */
public enum RemotePlayerState
{
    /**
     * PAUSING and RESUMING are transitional states between the settled PLAYING and PAUSED.
     */
    IDLE,// Device Idling
    RESUMING,
    PLAYING,
    PAUSING,
    PAUSED,
    UNKNOWN
}
