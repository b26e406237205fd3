package com.symerex.client.connect.core.media.playback.ui;

import android.app.Activity;

import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.connect.core.media.playback.MobiVodPlayer;

/**
 * Implementation of BasePlaybackController for DM playback.
 * Similar to VodPlaybackController, but pauses playback when going into background
 * unless the user has already paused it.
 */
public class DMPlaybackController extends VodPlaybackController {

    /**
     * Default constructor
     *
     * @param activity parent activity
     * @param gestureOverlay touch events overlay
     */
    public DMPlaybackController(Activity activity, InterceptableFrameLayout gestureOverlay) {
        // Passes null as the third argument; DM playback is built only from the activity and the
        // gesture overlay.
        super(activity, gestureOverlay, null);
    }

    /** @see VodPlaybackController#setPlayer(com.symerex.client.connect.core.media.playback.MobiVodPlayer) */
    @Override
    public void setPlayer(MobiVodPlayer player) {
        super.setPlayer(player);
        // Closed captions are always forced off for DM, right after the base class has set up the
        // player and controls.
        mControls.setClosedCaptionState(ClosedCaptionManager.CLOSED_CAPTION_STATE.DISABLED);
    }

    /** @see VodPlaybackController#setSpinnerVisibility(boolean) */
    @Override
    protected void setSpinnerVisibility(boolean visible) {
        // do nothing for DM
    }

    /** @see VodPlaybackController#onSeekBarStartTrackingTouch() */
    @Override
    public void onSeekBarStartTrackingTouch() {
        // do nothing for DM
    }

    /** @see VodPlaybackController#onSeekBarStopTrackingTouch() */
    @Override
    public void onSeekBarStopTrackingTouch() {
        // Seeks only once the finger lifts, to the progress the seek bar shows, and then refreshes
        // the bar to the player's new position.
        mPlayer.seek(mControls.getSeekBarProgress());
        mControls.updateSeekBar();
    }

    /** @see PlaybackController#onPause() */
    @Override
    public void onPause() {
        // Stops the seek bar timer first, so it does not keep updating while the activity is in
        // the background.
        mControls.setSeekBarTimer(false);
        // A user who already paused keeps that pause; only playback that was running is paused
        // here, and only if a player is set.
        if(mPlayer != null && !mIsUserPaused) {
            mPlayer.pausePlayback();
        }
    }
}
