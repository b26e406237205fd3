/*
 * Plain values with no data; the enum itself enforces no order of transitions.
 */
package com.symerex.client.mediaengine;

/**
 * State of a media-engine player as its state machine reports it: closed until play, then
 * playing or paused, or preempted while its video surface is gone.
 */
public enum PlayerState {
    CLOSED,
    PLAY,
    PAUSED,
    PREEMPT
}
