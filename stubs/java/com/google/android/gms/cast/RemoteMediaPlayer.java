/*
 * Stand-in for Google Play services Cast (play-services-cast): the media channel to a receiver.
 * No device plays anything: the player keeps the state that the app sends it (the loaded item,
 * playing, paused or idle, the position) and reports each change to the app's listeners.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Loads and controls media on the receiver behind a connected GoogleApiClient.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    public static final int RESUME_STATE_PLAY = 1;

    private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnStatusUpdatedListener mStatusListener;
    private OnMetadataUpdatedListener mMetadataListener;
    private MediaInfo mMediaInfo;
    private MediaStatus mMediaStatus;
    /** When the position of mMediaStatus was taken, in elapsed real time. */
    private long mPositionTime;

    public RemoteMediaPlayer() {
    }

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    /**
     * The result of a request on the media channel.
     */
    public interface MediaChannelResult extends Result {
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mStatusListener = listener;
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
        mMetadataListener = listener;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public long getStreamDuration() {
        return mMediaInfo != null ? mMediaInfo.getStreamDuration() : 0L;
    }

    /**
     * The position now: the last one reported, moved on by the time spent playing since.
     */
    public long getApproximateStreamPosition() {
        if (mMediaStatus == null) {
            return 0L;
        }
        long position = mMediaStatus.getStreamPosition();
        if (mMediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - mPositionTime;
            long duration = getStreamDuration();
            if (duration > 0 && position > duration) {
                position = duration;
            }
        }
        return position;
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo,
                                                  boolean autoplay, long playPosition) {
        CastClient.of(client);
        // A new item on the receiver ends the one that was playing.
        mMediaInfo = mediaInfo;
        setStatus(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE, playPosition);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMetadataListener != null) {
                    mMetadataListener.onMetadataUpdated();
                }
            }
        });
        return result(Status.RESULT_SUCCESS);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return change(client, MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, -1);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return change(client, MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, -1);
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return change(client, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, -1);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position, int resumeState) {
        int state = resumeState == RESUME_STATE_PLAY || mMediaStatus == null
                ? MediaStatus.PLAYER_STATE_PLAYING : mMediaStatus.getPlayerState();
        return change(client, state, MediaStatus.IDLE_REASON_NONE, position);
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        CastClient.of(client);
        return result(Status.RESULT_SUCCESS);
    }

    /**
     * The receiver of this stand-in keeps its state here and sends no status messages, so there is
     * nothing to read from the channel.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }

    /**
     * Moves the loaded item to a state (and a position, unless it is negative); fails when no item
     * is loaded or it has gone idle.
     */
    private PendingResult<MediaChannelResult> change(GoogleApiClient client, int state, int idleReason,
                                                     long position) {
        CastClient.of(client);
        if (mMediaStatus == null || mMediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            return result(new Status(CommonStatusCodes.ERROR, "No media is loaded"));
        }
        setStatus(state, idleReason, position >= 0 ? position : getApproximateStreamPosition());
        return result(Status.RESULT_SUCCESS);
    }

    private void setStatus(int state, int idleReason, long position) {
        mMediaStatus = new MediaStatus(state, idleReason, position,
                mMediaInfo != null ? mMediaInfo.getCustomData() : null);
        mPositionTime = SystemClock.elapsedRealtime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusListener != null) {
                    mStatusListener.onStatusUpdated();
                }
            }
        });
    }

    private static PendingResult<MediaChannelResult> result(final Status status) {
        return PendingResults.immediatePendingResult((MediaChannelResult) new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
