/*
 * Drives the inline controls from player status callbacks: it shows a buffering spinner, refreshes
 * the progress once a second, starts and stops the equalizer and keeps audio muted unless the user
 * changed it. For channel content the progress is the percentage elapsed of the current program.
 * When EpgData's next-program observable emits, it replaces that program and restarts the updates.
 * setPlayer registers this object as a playback listener; onPause stops the player and resets the
 * controls, and onResume resumes playback and resubscribes. UI changes are posted to a Handler on
 * the main looper, so they run on the UI thread whichever thread triggers them.
 */
package com.symerex.client.connect.core.media.inline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.media.AudioManager;
import com.symerex.client.connect.core.media.playback.BasePlayer;
import com.symerex.client.connect.core.media.playback.SimpleStatusCallback;
import com.symerex.client.connect.core.media.playback.ui.BasePlaybackController;
import com.symerex.client.connect.core.media.playback.ui.InterceptableFrameLayout;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.rx.EmptySubscriber;
import com.symerex.client.guide.Program;
import com.symerex.client.rest.data.ProgramData;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base Controller to control player.
 */
public class InlinePlaybackController<T extends BasePlayer> extends SimpleStatusCallback implements BasePlaybackController<T> {

    /**
     * Set by setPlayer and cleared when playback ends, fails or is interrupted; the progress loop
     * stops reposting once it is null.
     */
    private BasePlayer mPlayer;
    protected Handler mHandler;

    private Context mAppContext;
    private ContentData mContentData;
    /**
     * True for channel content; it selects percentage progress, the next-program subscription and
     * skipping the duration update.
     */
    boolean mIsLiveContent;
    private InlineControlsView mControls;
    private Program mProgram;
    private Subscription mNextProgramSubscription;
    private ProgressBar mProgressBar;

    private final Runnable mProgressUpdate = new Runnable() {

        @Override
        public void run() {
            // Removing any pending copy first keeps repeated startProgressUpdate calls from
            // stacking several loops.
            mHandler.removeCallbacks(this);
            // For Display.
            if (mPlayer != null) {
                mControls.setProgress(getProgress());
                // The loop continues only while a player is set, so clearing mPlayer ends it after
                // at most one more tick.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public InlinePlaybackController(InlineControlListener listener,
                                    InterceptableFrameLayout rootLayout, ContentData contentData, ContentData contentDataForActiveProgram) {
        mControls = (InlineControlsView) rootLayout.findViewById(R.id.inline_controls);
        mControls.setListener(listener);

        mProgressBar = (ProgressBar) rootLayout.findViewById(R.id.playback_spinner);

        mContentData = contentData;
        mIsLiveContent = mContentData.getType() == ContentData.Type.CHANNEL;
        // Without active-program data mProgram stays null, so live progress reads 0 unless a next
        // program arrives.
        if (mIsLiveContent && contentDataForActiveProgram != null) {
            ProgramData programData = contentDataForActiveProgram.getProgramData();
            mProgram = new Program(programData);
        }
        mHandler = new Handler(Looper.getMainLooper());
        mAppContext = AppManager.getContext();
        // The controller starts in a buffering, muted state until onPlaying hides the spinner.
        setSpinnerVisibility(true);
        muteAudio(true);
        subscriberNextProgramObservable();
    }

    @Override
    public void setPlayer(BasePlayer player) {
        mPlayer = player;
        if (mPlayer != null) {
            player.addPlaybackListener(this);
            // Calling onPlaying directly gives a player that is already playing the same progress
            // and UI start as one that begins later.
            if (mPlayer.isPlaying()) {
                onPlaying();
            }
        }
    }


    @Override
    public void resetControls() {
        muteAudio(true);
        stopEqualizerAnimation();
        stopProgressUpdate();
        unsubscribeNextProgramObservable();
    }

    @Override
    public void animateControls(final boolean show) {
    }


    @Override
    public void onResume() {
        // Completed media is not resumed, but the next-program subscription is renewed either way.
        if (mPlayer != null && !mPlayer.isMediaCompleted()) {
            mPlayer.resumePlayback();
            mControls.startEqualizerAnimation();
            muteAudio(true);
        }
        subscriberNextProgramObservable();
    }

    @Override
    public void onPause() {
        if (mPlayer != null) {
            mPlayer.stopPlayback();
        }
        resetControls();
    }

    @Override
    public void onEndOfMedia() {
        onInlinePlaybackEnd();
    }


    @Override
    public void onPlaying() {
        startProgressUpdate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setSpinnerVisibility(false);
                mControls.startEqualizerAnimation();
            }
        });
    }

    @Override
    public void onBuffering(int id) {
        setSpinnerVisibility(true);
    }

    @Override
    public void onStopped() {
        stopProgressUpdate();
    }

    @Override
    public void onError(String errMsg, long details) {
        // Errors and interruptions are handled the same way as the natural end of the media.
        onInlinePlaybackEnd();
    }

    @Override
    public void onInterrupted() {
        onInlinePlaybackEnd();
    }

    @Override
    public void onMediaDuration(int duration) {
        updateMediaDuration(duration);
    }

    private void onInlinePlaybackEnd() {
        stopProgressUpdate();
        // Clearing the player stops the progress loop and makes later onResume and onPause calls
        // skip it.
        mPlayer = null;
    }

    /**
     * Gets the current progress of media.
     *
     * @return percentage of the current program for live content, media time otherwise
     */
    private int getProgress() {
        int progress = 0;
        if (mContentData.getType() == ContentData.Type.CHANNEL) {
            if (mProgram != null) {
                long programDuration = mProgram.getEndTime() - mProgram.getStartTime();
                long currentProgramTime = DateTimeHelper.getCurrentTimeSeconds() - mProgram.getStartTime();

                // A zero-length program leaves the progress at 0.
                if (programDuration > 0) {
                    // The multiplication is done in long before the cast. Example: a program from
                    // 1000 to 4600 with current time 2800 gives 1800 * 100 / 3600 = 50. Before the
                    // start time the result is negative.
                    progress = (int) (currentProgramTime * 100 / programDuration);
                }
            }
            // Past the program's end the bar shows 0 and updates stop until a next program
            // restarts them; exactly 100 is kept.
            if (progress > 100) {
                progress = 0;
                stopProgressUpdate();
            }
        } else {
            // Non-live progress is the player's media time, measured against the max set through
            // onMediaDuration.
            progress = (int) mPlayer.getMediaTime();
        }
        return progress;
    }

    /**
     * Starts the progress.
     */
    private void startProgressUpdate() {
        mHandler.post(mProgressUpdate);
    }

    /**
     * Stops the progress.
     */
    private void stopProgressUpdate() {
        mHandler.removeCallbacks(mProgressUpdate);
    }

    /**
     * Updates the duration on UI.
     *
     * @param duration
     */
    private void updateMediaDuration(final int duration) {
        // Live content leaves the bar's max unchanged, so the percentage from getProgress applies.
        if (!mIsLiveContent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mControls.setMaxProgress(duration);
                }
            });
        }
    }

    private void stopEqualizerAnimation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mControls.stopEqualizerAnimation();
            }
        });
    }

    protected void setSpinnerVisibility(final boolean show) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onAudioChange(boolean isMute) {
        // Unmuting sets this static flag, after which muteAudio stops forcing mute for every
        // inline controller.
        InlinePlaybackFragment.sUserModifiedAudioInInline = !isMute;
    }

    /**
     * Mutes or unmute audio
     *
     * @param status
     */
    private void muteAudio(boolean status) {
        // Once the user has changed the audio, mute requests from this controller are skipped.
        if (!InlinePlaybackFragment.sUserModifiedAudioInInline) {
            AudioManager.getInstance(mAppContext).setMute(status , false);
        }
    }

    private void subscriberNextProgramObservable() {
        if (mIsLiveContent) {
            // Called from the constructor and from onResume; unsubscribing first keeps at most one
            // live subscription.
            unsubscribeNextProgramObservable();

            // The EPG query runs on the io scheduler and results arrive on the main thread. There
            // the current program is replaced and the progress loop restarted, which matters if it
            // stopped after passing 100.
            Observable<Program> observable = EpgData.getInstance().getNextProgramObservable(mContentData.getChannelData(), mProgram)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            mNextProgramSubscription = observable.subscribe(new EmptySubscriber<Program>() {
                @Override
                public void onNext(Program nextProgram) {
                    mProgram = nextProgram;
                    startProgressUpdate();
                }
            });
        }
    }

    private void unsubscribeNextProgramObservable() {
        if (mNextProgramSubscription != null) {
            mNextProgramSubscription.unsubscribe();
            mNextProgramSubscription = null;
        }
    }
}
