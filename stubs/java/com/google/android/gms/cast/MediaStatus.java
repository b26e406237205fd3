/*
 * Stand-in for Google Play services Cast (play-services-cast): the state of a receiver's media
 * player.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * One state of the remote player: player state, why it is idle, position and custom data.
 */
public final class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    /**
     * These two idle reasons are package-private here, though both are public constants in Play
     * services.
     */
    static final int IDLE_REASON_NONE = 0;
    static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;

    private final int mPlayerState;
    private final int mIdleReason;
    private final long mStreamPosition;
    private final JSONObject mCustomData;

    MediaStatus(int playerState, int idleReason, long streamPosition, JSONObject customData) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
        mStreamPosition = streamPosition;
        mCustomData = customData;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public long getStreamPosition() {
        return mStreamPosition;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }
}
