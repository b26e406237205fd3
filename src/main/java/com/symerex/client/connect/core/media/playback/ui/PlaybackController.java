/*
 * Drives the on-screen playback controls for a player of type T. Player events (playing, paused,
 * buffering, stopped, errors, end of media) and control clicks become button states, spinner
 * visibility, the seek bar timer and the window's keep-screen-on flag. Touches on the layout go
 * through a tap detector that shows the controls on the first touch and hides them on a confirmed
 * tap. A delayed task on the main-thread handler fades the controls out two seconds after they are
 * shown. mIsUserPaused is the pause state read by onResume, togglePlayPause and subclasses, and
 * setPlayer must run before any click or seek handler that calls mPlayer.
 */
package com.symerex.client.connect.core.media.playback.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.AudioManager;
import com.symerex.client.connect.core.media.BaseControls;
import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.core.media.playback.BasePlayer;
import com.symerex.client.connect.core.media.playback.PlaybackControls;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.ControllerManager;
import com.symerex.client.media.stats.MediaStats;

/**
 * Controller which manages view for all playback capable devices.
 */
public abstract class PlaybackController<T extends BasePlayer>
        implements BaseControls.MediaControlListener, BasePlaybackController<T>, ControllerManager.ControllerListener {
    public static final String TAG = PlaybackController.class.getSimpleName();

    protected Context mContext;
    protected Activity mActivity;

    protected T mPlayer;
    protected PlaybackControls mControls;

    private AudioManager mAudioManager;
    private ClosedCaptionManager mCCManager;
    private ProgressBar mProgressBar;
    private FadeAnimator mFadeAnimator;
    private GestureDetector mSwipeGesture;
    /**
     * Bound to the main looper, so the spinner, screen-flag and hide tasks posted here run on the
     * UI thread whichever thread calls in.
     */
    private Handler mHandler;   // main thread
    /**
     * Posted with a 2000 ms delay by scheduleHideControlTask; it checks visibility again when it
     * fires, so controls that are already hidden are not animated out a second time.
     */
    private Runnable mHideControlTask = new Runnable() {
        @Override
        public void run() {
            if (mControls.isVisible()) {
                setControlVisibility(false, true);
            }
        }
    };

    /**
     * Set by a user pause or a pause reported by the player, and cleared by resume, seek and
     * onPlaying; onResume reads it to decide between resuming playback and pinning the controls on
     * screen.
     */
    protected boolean mIsUserPaused = false;

    private InterceptableFrameLayout mLayout;
    private static final int SCHEDULED_FADE_OUT_DELAY_MS = 2000;

    /**
     * A <code>PlaybackActionListener</code> which is invoked
     * when a playback action is being taken. Ie, skip to next,
     * close player, hook up to cast device etc...
     */
    public interface PlaybackActionListener {
        /**
         * Callback which is invoked when the remote item is sent to cast
         * enabled device.
         */
        public void sendPlaybackToRemote();

        /**
         * Callback which is invoked when a skip to next item is enabled.
         */
        public void onSkipToNext();

        /**
        * Callback which is invoked when the close button is selected.
        */
        public void onCloseButtonSelected();

        /**
         * Does the <code>PlaybackControls</code> have another item to skip to?
         */
       public boolean hasNextVod();
    }

    private PlaybackActionListener mPlaybackActionListener;

    /**
     * Constructs a PlaybackController using <code>InterceptableFrameLayout</code>.
     * @param activity Reference to the activity.
     * @param layout The <code>InterceptableFrameLayout</code> to this player.
     */
    public PlaybackController(Activity activity, InterceptableFrameLayout layout) {
        mActivity = activity;
        mLayout = layout;
        mHandler = new Handler(Looper.getMainLooper());
        mContext = activity.getApplicationContext();

        // Both init steps only look up views inside mLayout, but the touch callbacks they install
        // read mControls, which is assigned just below.
        initVideoFade();
        initTouchInterceptor();

        mControls = (PlaybackControls) layout.findViewById(R.id.playback_controls);
        mControls.setListener(this);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.playback_spinner);

        mCCManager = ClosedCaptionManager.getInstance();
        mAudioManager = AudioManager.getInstance(mContext);

        // The spinner stays up until onPlaying or onStopped hides it.
        setSpinnerVisibility(true);

        updateMultiScreenIndicator();
        // The same two registrations run again in onResume and are undone in onPause and
        // resetControls.
        registerControllerListener();

        registerSystemUIUpdateListener();
    }

    @Override
    public void onResume() {
        // Playback restarts only for unfinished media that the user did not pause; a user-paused
        // stream stays paused.
        if (mPlayer != null && !mPlayer.isMediaCompleted() && !mIsUserPaused) {
            setSpinnerVisibility(true);
            mPlayer.resumePlayback();
        }

        if (mIsUserPaused) {
            setControlVisibility(true, false);
            // setControlVisibility(true, ...) has just posted a hide, and cancelling it keeps the
            // controls on screen for as long as playback is paused.
            cancelHideControlTask();
        }

        updateAudioUI();

        registerControllerListener();

        registerSystemUIUpdateListener();
    }

    @Override
    public void onPause() {
        // The seek bar timer and the player are both stopped here; onResume restarts playback.
        mControls.setSeekBarTimer(false);
        if (mPlayer != null) {
            mPlayer.stopPlayback();
        }

        unregisterControllerListener();

        unregisterSystemUIUpdateListener();
    }

    @Override
    public void setPlayer(T player) {
        // always start with audio unmuted, but if the user muted it manually
        // keep it muted for the session
        if (!InlinePlaybackFragment.sUserMutedAudio) {
            muteAudio(false);
        }
        updateAudioUI();

        // The audio state is synced before mPlayer is assigned because updateAudioUI reads only
        // AudioManager and mControls.
        mControls.resetVisibility();
        mPlayer = player;
        mPlayer.addPlaybackListener(this);

        // A player that is already playing when attached is handled as if onPlaying had fired, so
        // the spinner, skip button, screen flag and hide timer are set at once.
        if (mPlayer != null && mPlayer.isPlaying()) {
            onPlaying();
        }
    }

    public void setPlaybackActionListener(PlaybackActionListener actionListener) {
        mPlaybackActionListener = actionListener;
    }

    @Override
    public long getMediaTime() {
        return mPlayer.getMediaTime();
    }

    @Override
    public boolean hasNextClip() {
        // False when no action listener has been set.
        return mPlaybackActionListener != null && mPlaybackActionListener.hasNextVod();
    }

    ///// MediaControlListener implementation
    @Override
    public void onClicked(int id) {
        // Dispatches on the view id passed by PlaybackControls; an unknown id is only logged.
        if (id == R.id.playback_btn_playpause) {
            togglePlayPause();
        } else if (id == R.id.playback_btn_mute) {
            toggleMute();
        } else if (id == R.id.playback_btn_cc) {
            mPlayer.updateCCSettings();
        } else if (id == R.id.playback_btn_skip) {
            // The player is stopped even when no listener is set to move to the next item.
            mPlayer.stopPlayback();
            if (mPlaybackActionListener != null) {
                mPlaybackActionListener.onSkipToNext();
            }
        } else if (id == R.id.playback_btn_close) {
            if (mPlaybackActionListener != null) {
                mPlaybackActionListener.onCloseButtonSelected();
            }
        } else {
            MobiLog.getLog().i(TAG, "MediaControlListener.onClicked, unknown id: {}", id);
        }
    }

    @Override
    public void onSeekBarStartTrackingTouch() {
        // The timer stays off for the whole drag and is turned back on in
        // onSeekBarStopTrackingTouch.
        mControls.setSeekBarTimer(false);
    }

    @Override
    public void onSeekBarEnded() {
    }

    @Override
    public void onSeekBarStopTrackingTouch() {
        // A seek clears the user-pause flag and jumps to the seek bar's position, in the same
        // units that setSeekBar received.
        mIsUserPaused = false;
        mPlayer.seek(mControls.getSeekBarProgress());
        mControls.setSeekBarTimer(true);
    }

    private void initVideoFade() {
        mFadeAnimator = new FadeAnimator(findViewById(R.id.fade));
    }

    private View findViewById(int id) {
        return mLayout.findViewById(id);
    }

    private void scheduleHideControlTask() {
        // Cancelling first leaves at most one pending hide. Example: a show at t=0 posts a hide
        // for t=2000; a second show at t=1500 cancels it and posts one for t=3500.
        cancelHideControlTask();
        mControls.setMuteBtn(InlinePlaybackFragment.sUserMutedAudio);
        // Nothing is posted while the controls are hidden.
        if (mHandler != null && mControls.isVisible()) {
            mHandler.postDelayed(mHideControlTask, SCHEDULED_FADE_OUT_DELAY_MS);
        }
    }

    private void cancelHideControlTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mHideControlTask);
        }
    }

    /**
     * Showing always restarts the two-second hide timer. Hiding leaves any pending hide in place,
     * and that hide then finds the controls invisible and does nothing.
     */
    protected void setControlVisibility(boolean visible, boolean animate) {
        mControls.setVisibility(visible, animate);
        if (visible) {
            scheduleHideControlTask();
        }
    }

    private void initTouchInterceptor() {
        // A subclass may return null, and then neither the gesture detector nor the layout
        // interceptor is installed.
        TapGestureDetector touchDetector = getTapGestureDetector();
        if (touchDetector != null) {
            mSwipeGesture = new GestureDetector(mContext, touchDetector);
            // The edge_effects view feeds raw touches to the GestureDetector, which reports
            // onSingleTapConfirmed to the tap detector.
            findViewById(R.id.edge_effects).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mSwipeGesture.onTouchEvent(event);
                }
            });
            // The layout hands touches to this interceptor through onInterceptTouch and
            // onDispatchTouchEvent.
            mLayout.setTouchInterceptor(touchDetector);
        }
    }

    protected void setSpinnerVisibility(final boolean visible) {
        // Posted to the main handler so the ProgressBar is changed on the UI thread.
        mHandler.post(new Runnable() {
            public void run() {
                mProgressBar.setVisibility((visible) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shared by the pause, interruption, close, error and end-of-media paths: the seek bar timer
     * stops, the play/pause button goes to its paused state and the screen may sleep again.
     */
    private void mediaNotPlaying() {
        mControls.setSeekBarTimer(false);
        mControls.setPlayPauseBtn(true);
        keepScreenOn(false);
    }

    private void keepScreenOn(final boolean keepOn) {
        mHandler.post(new Runnable() {
            public void run() {
                if (keepOn) {
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    private void togglePlayPause() {
        // Flips the pause flag, then the player, the button and the seek bar timer follow the new
        // state; the timer runs only while playing.
        if (mIsUserPaused) {
            mIsUserPaused = false;
            mPlayer.resumePlayback();
            mControls.setPlayPauseBtn(false);
            mControls.setSeekBarTimer(true);
        } else {
            mIsUserPaused = true;
            mPlayer.pausePlayback();
            mControls.setPlayPauseBtn(true);
            mControls.setSeekBarTimer(false);
        }
    }

    @Override
    public void resetControls() {
        // Without the interceptor, touches no longer show the controls. The hide task is cancelled
        // and both listeners are removed, as in onPause, but the player is not stopped.
        mLayout.setTouchInterceptor(null);

        mControls.setSeekBarTimer(false);

        unregisterControllerListener();
        mControls.clearAnimation();
        cancelHideControlTask();
        unregisterSystemUIUpdateListener();
    }

    @Override
    public void animateControls(final boolean isPortrait) {
        mControls.updateControlsWithOrientation(isPortrait);
    }

    private void toggleMute() {
        // The volume index is synced before the check. Only muted audio at level 0 is raised;
        // every other state is muted. Example: muted at level 0 goes to setVolumeUp, while unmuted
        // at level 5 goes to muteAudio(true).
        mAudioManager.syncVolumeIndex();
        if (mAudioManager.isMute() && mAudioManager.getCurrentVolumeLevel() == 0) {
            mAudioManager.setVolumeUp();
        } else {
            muteAudio(true);
        }
        updateAudioUI();
    }

    private void muteAudio(boolean mute) {
        AudioManager.getInstance(mContext).setMute(mute, false);
    }

    private void updateAudioUI() {
        // AudioManager's mute state is copied into the static flag shared with
        // InlinePlaybackFragment, so the manual mute carries over to the next setPlayer.
        InlinePlaybackFragment.sUserMutedAudio =
                AudioManager.getInstance(mActivity.getApplicationContext()).isMute();
        mControls.setMuteBtn(InlinePlaybackFragment.sUserMutedAudio);
    }

    @Override
    public void onAudioChange(boolean isMute) {
        // Keeps the shared flag and the mute button in step with audio changes without querying
        // AudioManager.
        InlinePlaybackFragment.sUserMutedAudio = isMute;
        mControls.setMuteBtn(isMute);
    }

    @Override
    public void onInterrupted() {
        mediaNotPlaying();
    }

    @Override
    public void onBuffering(int percent) {
        MobiLog.getLog().d(TAG, "UI onBuffering");
        // Any buffering report shows the spinner, whatever the percent; onPlaying or onStopped
        // hides it again.
        setSpinnerVisibility(true);
    }

    ///// MediaListener implementation
    @Override
    public void onADBegin(int time) {
        mControls.showADControls(true);
    }

    @Override
    public void onADEnd() {
        mControls.showADControls(false);
    }

    @Override
    public void onClosed() {
        mediaNotPlaying();
    }

    @Override
    public void onEndOfMedia() {
        // The controls are hidden without animation before the not-playing state is applied.
        setControlVisibility(false, false);
        mediaNotPlaying();
    }

    @Override
    public void onError(ErrorAlert.Builder errorBuilder) {
        mediaNotPlaying();
    }

    @Override
    public void onError(String context, long errorCode) {
        mediaNotPlaying();
    }

    @Override
    public void onID3(final byte[] data) {
    }

    @Override
    public void onMediaDuration(final int duration) {
    }

    @Override
    public void onMediaStats(MediaStats stats) {
    }

    @Override
    public void onPaused() {
        // A pause reported by the player counts as a user pause, so onResume will not restart
        // playback.
        mIsUserPaused = true;
        mediaNotPlaying();
    }

    @Override
    public void onPlaying() {
        // Order of steps: spinner off, skip button shown only when the listener has a next item,
        // controls enabled, screen kept on, hide scheduled, pause flag cleared, captions
        // refreshed.
        setSpinnerVisibility(false);
        mControls.setSkipBtn(hasNextClip());
        mControls.enableControls(true);
        keepScreenOn(true);
        scheduleHideControlTask();
        mIsUserPaused = false;
        mPlayer.updateCCSettings();
    }

    @Override
    public void onPreempted() {
    }

    @Override
    public void onProgress(final int percent) {
    }

    @Override
    public void onProgress(final int chunkPercent, final int videoPercent) {
    }

    @Override
    public void onResumable() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStatus(String status) {
    }

    @Override
    public void onStopped() {
        // Unlike mediaNotPlaying, this leaves the play/pause button and the keep-screen-on flag
        // unchanged.
        setSpinnerVisibility(false);
        mControls.setSeekBarTimer(false);
    }

    @Override
    public void onMediaMetadata(String xml) {
    }

    @Override
    public void onUrlChanged(String url, float positionInSeconds) {
    }

    @Override
    public void onVideoSize(final int width, final int height) {
    }

    /**
     * Subclasses supply the tap handler; returning null turns off touch handling in
     * initTouchInterceptor.
     */
    protected abstract TapGestureDetector getTapGestureDetector();

    /**
     * Handles listener events for MultiScreen
     * @param event The controller event that occurred.
     * @return always true
     */
    @Override
    public boolean onControllerChanged(ControllerManager.ControllerEvent event) {
        // An authenticated device hands playback to the remote through the listener, and device
        // list or connection changes refresh the multiscreen icon.
        switch (event) {
            case EVENT_CONTROLLER_DEVICE_AUTHENTICATED:
                if (mPlaybackActionListener != null) {
                    mPlaybackActionListener.sendPlaybackToRemote();
                }
                break;
            case EVENT_CONTROLLER_DEVICE_LIST_CHANGED:
            case EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED:
                updateMultiScreenIndicator();
                break;
            default:
                break;
        }
        return true;
    }

    private void updateMultiScreenIndicator() {
        mControls.updateMultiScreenIconState(ControllerManager.getInstance().shouldShowDeviceList());
    }

    private void registerControllerListener() {
        ControllerManager.getInstance().registerListener(this);
    }

    private void unregisterControllerListener() {
        ControllerManager.getInstance().unregisterListener(this);
    }

    /**
     * An inner class, so it works on the controller's mPlayer and mControls. ACTION_DOWN on hidden
     * controls shows them and consumes the touch. On visible controls it cancels the hide and lets
     * the touch through, and ACTION_UP starts the hide again. A confirmed tap from edge_effects
     * hides visible controls, or shows the system UI when there is no player or the media has
     * completed.
     */
    class TapGestureDetector extends GestureDetector.SimpleOnGestureListener implements TouchInterceptor {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps GestureDetector tracking the gesture so that single-tap
            // confirmation can fire.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mPlayer != null && !mPlayer.isMediaCompleted()) {
                if (mControls.isVisible()) {
                    setControlVisibility(false, true);
                }
            } else {
                // Always show system UI (hide system overlay) if media playback is stopped
                mControls.setSystemUIVisibility(true);
            }
            return true;
        }

        @Override
        public boolean onInterceptTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // With no player or completed media, the touch passes through and the controls
                    // are left alone.
                    if (mPlayer != null && !mPlayer.isMediaCompleted()) {
                        if (!mControls.isVisible()) {
                            setControlVisibility(true, false);
                            return true;
                        }
                        // controls already shown: keep them up, let the touch pass through
                        cancelHideControlTask();
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean onDispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The hide timer restarts when the finger lifts. Example: a down at t=0
                    // cancels the hide and an up at t=5000 fades the controls at t=7000.
                    if (mPlayer != null && !mPlayer.isMediaCompleted() && mControls.isVisible()) {
                        scheduleHideControlTask();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * The last system UI flags seen, used to find which flags changed.
     */
    private int mLastSystemUiVis;
    private View.OnSystemUiVisibilityChangeListener mOnSystemUiVisibilityChangeListener =
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int systemUiVis) {
                    // XOR gives the changed flags. Example: HIDE_NAVIGATION set before and clear
                    // now sets it in diff and clears it in systemUiVis, so the navigation bar has
                    // just appeared and the controls are shown; the opposite change does nothing.
                    int diff = mLastSystemUiVis ^ systemUiVis;
                    mLastSystemUiVis = systemUiVis;

                    if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                            && (systemUiVis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        setControlVisibility(true, true);
                        // setControlVisibility has already scheduled a hide; scheduling again
                        // cancels that one first, so a single hide stays pending.
                        if (mPlayer != null && !mPlayer.isMediaCompleted() && mControls.isVisible()) {
                            scheduleHideControlTask();
                        }
                    }
                }
            };

    private void registerSystemUIUpdateListener() {
        // A decor view holds one such listener, so this replaces any listener set before.
        mActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(mOnSystemUiVisibilityChangeListener);
    }

    private void unregisterSystemUIUpdateListener() {
        mActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        // The system UI is made visible on unregister so the bars are not left hidden once the
        // controller detaches.
        mControls.setSystemUIVisibility(true);
    }
}
