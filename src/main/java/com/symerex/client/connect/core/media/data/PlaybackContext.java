package com.symerex.client.connect.core.media.data;

import android.support.annotation.IntDef;

import com.symerex.client.media.constants.MediaConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Data object used to send and retrieve different playback contexts
 */
public class PlaybackContext {

    /**
     * Restricts the state values to IDLE, PLAY and PAUSE at compile time only; the annotation is
     * not kept at runtime.
     */
    @IntDef({IDLE, PLAY, PAUSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    /**
     * IDLE when no media player is in context
     */
    public static final int IDLE = 1;

    /**
     * PLAY when a fullscreen becomes active
     */
    public static final int PLAY = 2;

    /**
     * PAUSE when a fullscreen context is paused
     */
    public static final int PAUSE = 3;

    /**
     * The content id
     */
    private String mRefId;

    /**
     * Duration and seek position are stored as given; their units are not fixed here.
     */
    private long mDuration;

    private long mSeekPosition;

    /**
     * The current context
     */
    @State
    private int mState;

    /**
     * The media type
     */
    private MediaConstants.MEDIA_TYPE mMediaType;

    public String getRefId() {
        return mRefId;
    }

    public void setRefId(String refId) {
        mRefId = refId;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getSeekPosition() {
        return mSeekPosition;
    }

    public void setSeekPosition(long seekPosition) {
        mSeekPosition = seekPosition;
    }

    public MediaConstants.MEDIA_TYPE getMediaType() {
        return mMediaType;
    }

    public void setMediaType(MediaConstants.MEDIA_TYPE mediaType) {
        mMediaType = mediaType;
    }

    /**
     * Returns 0 until setState is called, since 0 is not one of the defined states.
     */
    public int getState() {
        return mState;
    }

    public void setState(@State int state) {
        mState = state;
    }
}
