/*
 * Specializes the controller for on-demand items. When a player is attached, the controls get the
 * current item's metadata, HD state and seek bar range, and they are shown only if the player is
 * not playing yet. onPlaying sets the play/pause and skip buttons and turns seeking off while an
 * ad plays. onMediaDuration refreshes the seek bar, and a seek drag turns play/pause off until
 * onPlaying turns it back on.
 */
package com.symerex.client.connect.core.media.playback.ui;

import android.app.Activity;

import com.symerex.client.connect.core.media.playback.MobiVodPlayer;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.vending.VendingManager;

/**
 * Controller Manager for Video-on-Demand playback.
  */
public class VodPlaybackController extends PlaybackController<MobiVodPlayer> {
    public static final String TAG = VodPlaybackController.class.getSimpleName();

    private SeriesItem mSeriesItem;

    public VodPlaybackController(Activity activity, InterceptableFrameLayout layout, SeriesItem seriesItem) {
        super(activity, layout);
        mSeriesItem = seriesItem;
    }

    @Override
    public void setPlayer(MobiVodPlayer player) {
        super.setPlayer(player);
        // Runs after super.setPlayer because it reads the current content from mPlayer.
        updateContentStatus();
    }

    @Override
    public void onPlaying() {
        // The base onPlaying runs first and clears mIsUserPaused before the branch below reads it.
        super.onPlaying();
        if (mIsUserPaused) {
            mPlayer.pausePlayback();
        } else {
            mIsUserPaused = false;
            mControls.setSeekBarTimer(true);
            mControls.setPlayPauseBtn(false);
        }
        mControls.setSkipBtn(hasNextClip());
        mControls.enablePlayPauseBtn(true);

        // The seek bar is turned off while an ad plays and on otherwise.
        if (mPlayer.isAdPlaying()) {
            mControls.enableSeekBar(false);
        } else {
            mControls.enableSeekBar(true);
        }
    }

    @Override
    public void onMediaDuration(final int duration) {
        // The current time and duration are both formatted for the labels and cast to int for the
        // seek bar range.
        long time = mPlayer.getMediaTime();
        mControls.setSeekBar(AppUtils.formatVodPosition(time), AppUtils.formatVodPosition(duration),
                (int) time, (int) duration);
    }

    @Override
    public void onSeekBarStartTrackingTouch() {
        super.onSeekBarStartTrackingTouch();
        // In this code, only enablePlayPauseBtn(true) in onPlaying turns the button back on after
        // a drag.
        mControls.enablePlayPauseBtn(false);
    }

    protected void updateContentStatus() {
        // Needs a player with current content, since vod is dereferenced without a check.
        final OnDemandItem vod = mPlayer.getCurrentContent();

        boolean mHdPurchased = VendingManager.getInstance().isMhdOfferPurchased();
        String mediaAspectRatio =  vod.getData().media_aspect_ratio;
        // Only the exact ratio "16x9" counts as widescreen; any other or null ratio gives false.
        mControls.setmHdState(mHdPurchased, "16x9".equals(mediaAspectRatio) ? true : false);
        mControls.setVodControls(vod, mSeriesItem, false);

        long duration = mPlayer.getCurrentContent().getDuration();
        mControls.setSeekBar(
                AppUtils.formatVodPosition(mPlayer.getMediaTime()),
                AppUtils.formatVodPosition(duration),
                (int) mPlayer.getMediaTime(),
                (int) duration);
        // The controls are shown, animated, only while the player is not yet playing.
        mControls.setVisibility(!mPlayer.isPlaying(), true);
    }

    @Override
    protected TapGestureDetector getTapGestureDetector() {
        // Each VOD controller gets its own detector, so tap handling and interception are
        // installed.
        return new TapGestureDetector();
    }
}
