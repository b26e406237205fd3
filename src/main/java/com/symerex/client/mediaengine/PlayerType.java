/*
 * Values carry no data; UNKNOWN is the choice when neither format applies.
 */
package com.symerex.client.mediaengine;

/**
 * Player implementation to create for a stream: HLS or DASH on ExoPlayer, or none known.
 */
public enum PlayerType {
    HLS_EXO,
    DASH_EXO,
    UNKNOWN
}
