/*
 * Plays a session model's experience URL through MediaManager using the HLS_EXO player type. The
 * Builder takes the session model first and the activity and video view at build time. The
 * constructor keeps the model only when it is a LocalNowPlaybackSessionModel.
 * createPlaybackInstance then builds external-URL params from that model's URL and active
 * interval, and it attaches a stream session keyed by the model's experience id and network.
 */
package com.symerex.client.connect.core.media.playback;

import android.app.Activity;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.data.LocalNowPlaybackSessionModel;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.media.localnow.LocalNowStreamSession;
import com.symerex.client.media.ExternalURLPlayableParams;
import com.symerex.client.media.MediaManager;
import com.symerex.client.media.PlaybackInstance;
import com.symerex.client.media.exceptions.MediaException;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.mediaengine.VideoView;

public class LocalNowHLSPlayer extends BasePlayer {

    public static final String TAG = LocalNowHLSPlayer.class.getSimpleName();
    private Activity mActivity;
    private VideoView mVideoView;
    private LocalNowPlaybackSessionModel mPlaybackSessionModel;

    public LocalNowHLSPlayer(Builder builder) {
        super(builder.mActivity.getApplicationContext());
        mActivity = builder.mActivity;
        mVideoView = builder.mVideoView;
        // Any other model type is only logged: mPlaybackSessionModel stays null, and the player is
        // still constructed.
        if (builder.mPlaybackSessionModel instanceof LocalNowPlaybackSessionModel) {
            mPlaybackSessionModel = (LocalNowPlaybackSessionModel) builder.mPlaybackSessionModel;
        } else {
            MobiLog.getLog().e(TAG, "PlaybackSessionModel should be instance of LocalNowPlaybackSessionModel " +
                    "for LocalNowHlSPlayer to work properly!");
        }
    }


    @Override
    protected PlaybackInstance createPlaybackInstance(long playerSeekPosition, float initialVolume) {
        // Stores the params in the inherited field and sets this player as their status listener
        // before play is called, so playback callbacks reach this instance.
        mPlayableParams = new ExternalURLPlayableParams(mPlaybackSessionModel.getExperienceURL(),
                mPlaybackSessionModel.getSessionActiveInterval());
        mPlayableParams.setPlaybackStatusListener(this);

        try {
            return MediaManager.getInstance()
                    .play(mActivity,
                            mPlayableParams,
                            initialVolume,
                            mVideoView, this,
                            new LocalNowStreamSession(mPlaybackSessionModel.getExperienceId(), mPlaybackSessionModel.getNetwork()),
                            mTimingLogger, PlayerType.HLS_EXO);
        } catch (MediaException me) {
            // MediaException is rethrown unchecked, with the original exception kept as the cause.
            throw new RuntimeException(me);
        }
    }

    @Override
    protected String getContentTitle() {
        // No title is supplied for this kind of stream.
        return "";
    }


    public static class Builder {
        private Activity mActivity;
        private VideoView mVideoView;
        private final PlaybackSessionModel mPlaybackSessionModel;

        /**
         * @param playbackSessionModel this should be instance of LocalNowPlaybackSessionModel
         */
        public Builder(PlaybackSessionModel playbackSessionModel) {
            mPlaybackSessionModel = playbackSessionModel;
        }


        /**
         * Records the activity and view, then constructs the player; the activity's application
         * context is what reaches the base class.
         */
        public LocalNowHLSPlayer build(Activity activity, VideoView videoView) {
            mActivity = activity;
            mVideoView = videoView;
            return new LocalNowHLSPlayer(this);
        }


    }
}
