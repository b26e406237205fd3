/*
 * Stand-in for Google Play services Cast (play-services-cast): the media channel to a receiver.
 * Requests go to the player of the receiver that the client reaches (CastReceiver); its status
 * reports on the media channel give this player the loaded item, its state and its position,
 * which it hands on to the app's listeners.
 */
package com.google.android.gms.cast;

import android.os.SystemClock;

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

    static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private OnStatusUpdatedListener mStatusListener;
    private OnMetadataUpdatedListener mMetadataListener;
    private MediaInfo mMediaInfo;
    private MediaStatus mMediaStatus;
    /** The item that the metadata listener last heard of. */
    private MediaInfo mReportedMediaInfo;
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
        return result(CastClient.of(client).mReceiver.load(mediaInfo, autoplay, playPosition));
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return change(client, MediaStatus.PLAYER_STATE_PLAYING, -1);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return change(client, MediaStatus.PLAYER_STATE_PAUSED, -1);
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return result(CastClient.of(client).mReceiver.change(MediaStatus.PLAYER_STATE_IDLE,
                MediaStatus.IDLE_REASON_CANCELED, -1));
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position, int resumeState) {
        CastReceiver receiver = CastClient.of(client).mReceiver;
        // Every resume state other than RESUME_STATE_PLAY keeps the current state, so Play
        // services' RESUME_STATE_PAUSE does not pause here.
        int state = resumeState == RESUME_STATE_PLAY ? MediaStatus.PLAYER_STATE_PLAYING : receiver.getPlayerState();
        return change(client, state, position);
    }

    /**
     * Takes the receiver's status now; the listeners hear of it as of any status report.
     */
    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        CastClient castClient = CastClient.of(client);
        take(castClient.mReceiver);
        castClient.deliver(NAMESPACE, "MEDIA_STATUS");
        return result(Status.RESULT_SUCCESS);
    }

    /**
     * A status report of the receiver's player on the media channel: this player takes the
     * receiver's item, state and position, and tells its listeners.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // The message text is ignored, and the state is read straight from the receiver. Play
        // services instead parses the JSON status carried in the message.
        CastReceiver receiver = CastReceiver.find(castDevice);
        if (receiver == null) {
            return;
        }
        take(receiver);
        if (mMediaInfo != mReportedMediaInfo) {
            mReportedMediaInfo = mMediaInfo;
            if (mMetadataListener != null) {
                mMetadataListener.onMetadataUpdated();
            }
        }
        if (mStatusListener != null) {
            mStatusListener.onStatusUpdated();
        }
    }

    private void take(CastReceiver receiver) {
        mMediaInfo = receiver.getMediaInfo();
        mMediaStatus = receiver.getMediaStatus();
        mPositionTime = SystemClock.elapsedRealtime();
    }

    private PendingResult<MediaChannelResult> change(GoogleApiClient client, int state, long position) {
        return result(CastClient.of(client).mReceiver.change(state, MediaStatus.IDLE_REASON_NONE, position));
    }

    /**
     * The result completes at once with the receiver's answer, whereas in Play services it
     * completes later, when the receiver replies on the media channel.
     */
    private static PendingResult<MediaChannelResult> result(final Status status) {
        return PendingResults.immediatePendingResult((MediaChannelResult) new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
