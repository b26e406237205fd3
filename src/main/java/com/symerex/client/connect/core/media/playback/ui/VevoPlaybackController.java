/*
 * Keeps the VOD controls hidden: every visibility request becomes a hide, spinner and orientation
 * updates are ignored, no tap handler is installed and closed captions are set to disabled for
 * each player. An activity pause pauses the player instead of stopping it.
 */
package com.symerex.client.connect.core.media.playback.ui;

import android.app.Activity;

import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.connect.core.media.playback.MobiVodPlayer;

/**
 * Controller Manager for Vevo video playback.
 */
public class VevoPlaybackController extends VodPlaybackController {

    public VevoPlaybackController(Activity activity, InterceptableFrameLayout layout) {
        // Passes a null series item to VodPlaybackController.
        super(activity, layout, null);
    }

    @Override
    protected void updateContentStatus() {
        mControls.setVisibility(false, true);
    }

    @Override
    public void onPause() {
        // Replaces the base onPause entirely: the player is paused only if the user has not paused
        // it, and the ControllerManager and system UI listeners stay registered.
        if (mPlayer != null && !mIsUserPaused) {
            mPlayer.pausePlayback();
        }
    }

    @Override
    public void setPlayer(MobiVodPlayer player) {
        super.setPlayer(player);
        // Set after super.setPlayer so it overrides whatever caption state setVodControls applied.
        mControls.setClosedCaptionState(ClosedCaptionManager.CLOSED_CAPTION_STATE.DISABLED);
    }

    @Override
    protected void setControlVisibility(boolean visible, boolean animate) {
        // The visible argument is ignored, so the controls are only ever hidden.
        mControls.setVisibility(false, animate);
    }

    @Override
    protected void setSpinnerVisibility(final boolean visible) {
        // do nothing
    }

    @Override
    public void animateControls(final boolean isPortrait) {
        // do nothing
    }

    @Override
    protected TapGestureDetector getTapGestureDetector() {
        // Null leaves touch interception off in the base constructor.
        return null;
    }

}
