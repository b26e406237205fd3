package com.symerex.client.mediaengine;

/**
 * Interface definition of Player Observer, for player life-cycle events and errors.
 *
 */
public interface PlayerObserver {

    /**
     * Player entering playing state.
     * @param player the player which throwing the event
     */
    void onPlaying(PlayerInterface player);

    /**
     * Player entering paused state.
     * @param player the player which throwing the event
     */
    void onPaused(PlayerInterface player);

    /**
     * Player resumed due to invoking on resume()
     * @param player the player which throwing the event
     */
    void onResumed(PlayerInterface player);


    /**
     * Playback error. User may stop()
     * @param player the player which throwing the event
     * @param me the error
     */
    void errorEvent(PlayerInterface player, MediaException me);

    /**
     * Discontinuity
     * @param player the player which throwing the event
     * @param discontinuityType discontinuityType
     */
    void discontinuityEvent(PlayerInterface player, long discontinuityType);

    /**
     * Initiate Buffering start. Notify subscriber of buffering.
     * @param player the player which throwing the event
     */
    void bufferingStartEvent(PlayerInterface player);

    /**
     * Halt Buffering end. Notify subscriber of end of buffering.
     * @param player the player which throwing the event
     */
    void bufferingEndEvent(PlayerInterface player);

    /**
     * End of media reached.
     * @param player the player which throwing the event
     */
    void endOfMediaEvent(PlayerInterface player);

    /**
     * Player running in background.
     * @param player the player which throwing the event
     */
    void relinquishEvent(PlayerInterface player);

    /**
     * Player running in foreground.
     * @param player the player which throwing the event
     */
    void preemptEvent(PlayerInterface player);

    /**
     * Player session stats.
     * @param player the player which throwing the event
     * @param stats   stats
     */
    void playerStatsEvent(PlayerInterface player, String stats);
}
