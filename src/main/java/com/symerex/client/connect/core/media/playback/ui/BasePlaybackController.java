package com.symerex.client.connect.core.media.playback.ui;

import com.symerex.client.connect.core.media.playback.BasePlayer;

/**
 * An interface for playback controller implementation.
 * Actual implementation handles UI updates necessary for specific playback type,
 * such as Live TV, VOD, Replay etc.
 *
 * @param <T> a class of player this controller currently supports
 */
public interface BasePlaybackController<T extends BasePlayer> extends BasePlayer.StatusCallback {

    /** Called in onResume for activity */
    void onResume();

    /** Called in onPause for activity */
    void onPause();

    /**
     * Set a player this controller is managing
     *
     * @param player to exercise against user input
     */
    void setPlayer(T player);

    /**
     * Called right before user performs audio configuration change.
     *
     * @param started is change animation started or finished
     */
    void onAudioChange(boolean started);

    /** Reset controls visibility to default. */
    void resetControls();

    /**
     * Perform animation for controls appearance
     *
     * @param show is controls panel show up or hidden
     */
    void animateControls(boolean show);
}
