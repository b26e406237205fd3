package com.symerex.client.connect.core.media.playback.ui;

import android.app.Activity;

import com.symerex.client.connect.core.media.data.LocalNowPlaybackSessionModel;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.media.playback.LocalNowHLSPlayer;

/**
 * Implementation of BasePlaybackController for Local Now playback.
 * Handles controls visibility and different functionality triggers.
 */
public class LocalNowPlaybackController extends PlaybackController<LocalNowHLSPlayer> {

    private LocalNowPlaybackSessionModel mPlaybackSessionModel;

    /**
     * Default constructor
     *
     * @param activity parent activity
     * @param gestureOverlay touch events overlay
     * @param playbackSessionModel initiated session model
     */
    public LocalNowPlaybackController(final Activity activity,
                                      final InterceptableFrameLayout gestureOverlay,
                                      PlaybackSessionModel playbackSessionModel) {
        super(activity, gestureOverlay);
        // This cast fails with a ClassCastException at construction unless a
        // LocalNowPlaybackSessionModel is passed in.
        mPlaybackSessionModel = (LocalNowPlaybackSessionModel) playbackSessionModel;
    }

    /**
     * Does nothing on resume, so none of the base class's resume handling applies to Local Now
     * playback.
     */
    @Override
    public void onResume() {
        // do nothing
    }

    /** @see PlaybackController#setPlayer(com.symerex.client.connect.core.media.playback.BasePlayer) */
    @Override
    public void setPlayer(LocalNowHLSPlayer player) {
        super.setPlayer(player);
        updateContentStatus();
    }

    /** @see PlaybackController#onSeekBarStartTrackingTouch() */
    @Override
    public void onSeekBarStartTrackingTouch() {
        // do nothing for Local Now
    }

    /** @see PlaybackController#onSeekBarStopTrackingTouch() */
    @Override
    public void onSeekBarStopTrackingTouch() {
        // do nothing for Local Now
    }

    @Override
    protected TapGestureDetector getTapGestureDetector() {
        return new TapGestureDetector();
    }

    private void updateContentStatus() {
        // Local Now shows no HD or 16x9 state.
        mControls.setmHdState(false, false);
        mControls.setLocalNowControls(mPlaybackSessionModel);
        // Controls are shown while playback is paused and hidden while it plays, the same as for
        // live playback.
        mControls.setVisibility(!mPlayer.isPlaying(), true);
    }
}
