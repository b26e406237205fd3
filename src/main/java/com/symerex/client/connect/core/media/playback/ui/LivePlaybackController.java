/*
 * Drives the on-screen controls for live channel playback. Attaching a player reads its current
 * channel, the HD purchase state and the aspect ratio, then sets up the live controls, the seek
 * bar timer and the initial visibility. Media time is reported as an offset from the start of the
 * broadcast. User seeking is ignored, but when the seek bar reaches its end the latest program for
 * the channel is fetched in the background and the controls are refreshed on the main thread.
 * mCurrentProgram is shared by setup, getMediaTime and that fetch callback.
 */
package com.symerex.client.connect.core.media.playback.ui;

import android.app.Activity;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.media.playback.MobiLivePlayer;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.util.ServerClock;
import com.symerex.client.vending.VendingManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implementation of BasePlaybackController for Live TV playback.
 * Handles controls visibility and different functionality triggers.
 */
public class LivePlaybackController extends PlaybackController<MobiLivePlayer> {
    /**
     * Channel given at construction, used only to look up the latest program; display uses the
     * player's current channel instead.
     */
    private Channel mChannel;
    /**
     * May be null, in which case getMediaTime returns the player's raw media time; replaced
     * whenever a program fetch succeeds.
     */
    protected Program mCurrentProgram;

    /**
     * Default constructor
     *
     * @param activity  parent activity
     * @param gestureOverlay touch events overlay
     * @param channel currently playing channel
     * @param program currently playing program
     */
    public LivePlaybackController(final Activity activity,
                                  final InterceptableFrameLayout gestureOverlay,
                                  Channel channel,
                                  Program program) {
        super(activity, gestureOverlay);
        mChannel = channel;
        mCurrentProgram = program;
    }

    /** @see PlaybackController#setPlayer(com.symerex.client.connect.core.media.playback.BasePlayer) */
    @Override
    public void setPlayer(MobiLivePlayer player) {
        // Must run before updateContentStatus, which reads mPlayer.
        super.setPlayer(player);
        updateContentStatus();
    }

    /**
     * {@inheritDoc}
     * Always return a distance from program start.
     */
    @Override
    public long getMediaTime() {
        long mediaTime = mPlayer.getMediaTime();

        // A positive TBA start time takes priority and is in seconds; e.g. server time
        // 1,000,500,000 ms becomes 1,000,500 s, minus a start of 1,000,200 gives 300.
        if (mControls.getTBAStartTimeSec() > 0) {
            mediaTime = (ServerClock.getInstance().getCurrentServerTimeMillis() / 1000) - mControls.getTBAStartTimeSec();
        } else if (mCurrentProgram != null) {
            mediaTime -= mCurrentProgram.getStartTime();
        }
        return mediaTime;
    }

    /** @see com.symerex.client.connect.core.media.playback.ui.PlaybackController#onSeekBarStartTrackingTouch() */
    @Override
    public void onSeekBarStartTrackingTouch() {
        // do nothing for TV
    }

    /** @see com.symerex.client.connect.core.media.playback.ui.PlaybackController#onSeekBarStopTrackingTouch() */
    @Override
    public void onSeekBarStopTrackingTouch() {
        // do nothing for TV
    }

    /** @see com.symerex.client.connect.core.media.playback.ui.PlaybackController#onSeekBarEnded() */
    @Override
    public void onSeekBarEnded() {
        // Reaching the end of the bar is the point where the shown program info is refreshed.
        updateCurrentProgram();
    }

    @Override
    protected TapGestureDetector getTapGestureDetector() {
        return new TapGestureDetector();
    }

    private void updateContentStatus() {
        Channel currentChannel = mPlayer.getCurrentChannel();

        boolean isMhd = VendingManager.getInstance().isMhdOfferPurchased();
        String aspectRatio = currentChannel.getMediaAspectRatio();
        // Exact string match, so a null or differently spelled ratio counts as not 16x9.
        boolean is16x9 = "16x9".equals(aspectRatio);

        mControls.setmHdState(isMhd, is16x9);
        mControls.setLiveControls(currentChannel, mCurrentProgram);
        mControls.setSeekBarTimer(true);
        // Controls start visible only while the player is not playing.
        mControls.setVisibility(!mPlayer.isPlaying(), true);
    }

    private void updateCurrentProgram() {
        // The lookup runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch mControls.
        EpgData.getInstance().getLatestProgramObservable(mChannel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Action1<Program>() {
                            @Override
                            public void call(Program program) {
                                // Results arriving while no player is attached are dropped.
                                if (mPlayer != null) {
                                    mCurrentProgram = program;
                                    Analytics.fillContentInfo(mPlayer.getCurrentChannel(), mCurrentProgram);
                                    mControls.setLiveControls(mPlayer.getCurrentChannel(), mCurrentProgram);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure the controls show the channel without program
                                // details, and mCurrentProgram keeps its previous value.
                                if (mPlayer != null) {
                                    mControls.setLiveControls(mPlayer.getCurrentChannel(), null);
                                }
                            }
                        }
                );
    }
}
