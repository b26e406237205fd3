package com.symerex.client.connect.core.media.softremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.analytics.SoftRemoteAnalytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.BaseControls;
import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.connect.core.media.MediaUtils;
import com.symerex.client.connect.core.media.authorization.MediaRestrictionCallback;
import com.symerex.client.connect.core.media.authorization.MultiscreenPlaybackAuthenticator;
import com.symerex.client.connect.core.media.authorization.modules.IAuthorizationCheck;
import com.symerex.client.connect.core.media.data.PlaybackContext;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.secondscreen.generic.IRemotePlayback;
import com.symerex.client.connect.core.secondscreen.generic.RemotePlayerMetadata;
import com.symerex.client.connect.core.secondscreen.generic.RemotePlayerState;
import com.symerex.client.connect.core.ui.SlidingView;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.ControllerManager;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;

import rx.Completable;
import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton class representing the software remote, which controls video
 * playback running on a receiver device, much like a remote control.
 */
public class SoftRemote implements BaseControls.MediaControlListener {

    public enum RemoteStatus {
        READY,
        PENDING
    }

    /**
     * application context
     */
    private final Context mContext;
    /**
     * handler able to create messages and runnables and send them to be
     * executed in a thread that the handler is attached to, Looper.MainLooper
     */
    private final Handler mHandler;
    /**
     * the manager that maintains closed captioning state
     */
    private final ClosedCaptionManager mCCManager;
    /**
     * UI controls for soft remote
     */
    private SoftRemoteControls mControls;
    /**
     * sliding opened and closed soft remote view (R.id.sliding_drawer_view)
     */
    private SlidingView mSoftRemoteUI;
    /**
     * the fragment hosting the soft remote view
     */
    private final SoftRemoteFragment mFragment;
    /**
     * model of the playback session currently played remotely
     */
    private PlaybackSessionModel mPlaybackSessionModel;
    /**
     * context of the current remote playback (ref id, media type, seek position, duration)
     */
    private PlaybackContext mPlaybackContext;
    /**
     * mark control operations while executing asyncronous task
     */
    private RemoteStatus mSoftRemoteStatus;
    /**
     * mark asyncronous task of updating current program on soft remote
     */
    private Subscription mProgramUpdateSubscription;
    private Subscription mPlaylistAuthSubscription;
    /**
     * previous extra data passed to this soft remote, usuaully after restoring
     * if it's needed to pend until UI is ready
     */
    private RemotePlayerMetadata mRestoreExtraData;

    /** Whether the play request is sent to the dongle once playback is authorized */
    private boolean mPlayOnDongle = true;
    /**
     * Mark if remote playback status is paused
     */
    private boolean mIsDonglePaused;
    /**
     * Mark if remote playback status is muted
     */
    private boolean mIsDongleMuted;
    /**
     * Current Media Position for VOD/TBA. LIVE media position is relative to the
     * current playing program start time
     */
    private int mCurrentDongleMediaPosition;
    /**
     * defines whether the animation is postponed until view is attached to
     * window or not
     */
    private boolean mAnimationPostponed;
    /**
     * Flag set when a restore request has to wait until the soft remote controls are available
     */
    private boolean mHasPendingRestoreRequest = false;

    private MediaRestrictionCallback mMediaErrorCallback = new MediaRestrictionCallback() {
        @Override
        public void onMediaRestricted(int errorCode) {
            // Only error codes 11 and 12 stop the remote playback; any other restriction code
            // leaves playback running and only the alert raised in createPlaylistAuthSubscriber is
            // shown.
            if(errorCode == IAuthorizationCheck.MULTISCREEN_VEVO || errorCode == IAuthorizationCheck.MULTISCREEN_DM){
                getInstance().stop(null);
            }
        }
    };

    private static SoftRemote mInstance;

    /**
     * @return the singleton instance
     */
    public static SoftRemote getInstance() {
        // The instance is created on first use, so AppManager.getContext() must already return a
        // context by the time anything calls getInstance().
        if (mInstance == null) {
            mInstance = new SoftRemote();
        }
        return mInstance;
    }

    public static final String TAG = SoftRemote.class.getSimpleName();

    private SoftRemote() {
        mContext = AppManager.getContext();
        mHandler = new Handler(Looper.getMainLooper());
        mCCManager = ClosedCaptionManager.getInstance();
        mFragment = new SoftRemoteFragment();
        mPlaybackContext = new PlaybackContext();
    }

    /**
     * Play the given content remotely.
     *
     * @param context             context from playback musrt be set before calling this method
     * @param playbackSessionModel playback details model already prepared with content authorization details filled
     */
    public void playRemotely(PlaybackContext context, PlaybackSessionModel playbackSessionModel) {
        if (context != null && playbackSessionModel != null) {
            mPlaybackContext = context;
            mPlaybackSessionModel = playbackSessionModel;

            // Cancelling the previous authorization keeps an older, slower request from starting
            // playback after this one.
            unsubscribePlaylistAuthSubscription();
            new MultiscreenPlaybackAuthenticator()
                    .getMultiScreenCheckCompletable(mPlaybackSessionModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(createPlaylistAuthSubscriber());
        }
    }

    public void play(MediaConstants.MEDIA_TYPE mediaType, final String refId, long seekPosition) {
        // A fresh context drops the ref id, type and duration of the previous media.
        // updatePlaybackContext fills them again once the session model arrives.
        mPlaybackContext = new PlaybackContext();
        mPlaybackContext.setSeekPosition(seekPosition);

        unsubscribePlaylistAuthSubscription();
        Observable playbackSessionModel =
                new PlaylistProvider.Builder(mediaType, refId)
                        .build()
                        .getPlaybackSessionModel();

        // The session model and the playback context are replaced inside the flatMap, on the io
        // thread, before authorization runs. startPlayback later reads them on the main thread.
        Completable.fromObservable(
                playbackSessionModel.flatMap(new Func1<PlaybackSessionModel, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(PlaybackSessionModel playbackSessionModel) {
                        mPlaybackSessionModel = playbackSessionModel;
                        updatePlaybackContext();
                        return new MultiscreenPlaybackAuthenticator()
                                .fullPlaybackAuthCompletable(mFragment.getActivity(), mPlaybackSessionModel, true)
                                .toObservable();

                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createPlaylistAuthSubscriber());
    }

    private void startPlayback() {
        // The position is reset before the controls are built, so getMediaTime does not report the
        // previous item's position while the new one starts.
        mCurrentDongleMediaPosition = 0;
        playOnDongle(mPlaybackSessionModel.getRefId(), mPlaybackSessionModel.getMediaType());

        if (mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.VOD) {
            updateNotificationService();
        }
        // Reset after every start so that only the pass right after a restore skips the play
        // request; later plays and skips reach the dongle again.
        mPlayOnDongle = true;
    }

    private void showToast(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Update UI of soft remote according to VOD content that is playing
     */
    private void setVodControls() {
        MobiLog.getLog().d(TAG, "setVodControls()- " + mPlaybackSessionModel.getNextVod());
        if (mControls != null) {
            OnDemandItem vod = (OnDemandItem) mPlaybackSessionModel.getCurrentPlayingItem().getVodData();
            SeriesItem series = mPlaybackSessionModel.getCurrentPlayingSeriesItem();
            mControls.setVodControls(vod, series, false);

            long duration = vod.getDuration();
            mControls.setSeekBar(AppUtils.formatVodPosition(mPlaybackContext.getSeekPosition()), AppUtils.formatVodPosition(duration), (int) mPlaybackContext.getSeekPosition(), (int)duration);
        }
    }

    /** Update UI of soft remote according to LIVE content that is playing */
    private void setLiveControls() {
        if(mControls != null){
            mControls.setLiveControls(mPlaybackSessionModel.getCurrentPlayingItem().getChannelData(), mPlaybackSessionModel.getPlayingProgramItem());
        }
    }

    /** Actual call to dongle to start the media playback */
    private void playOnDongle(String id, MediaConstants.MEDIA_TYPE type) {
        MobiLog.getLog().d(TAG, "request to play on dongle: "+mPlayOnDongle);
        switch (type) {
            case LIVE:
                MobiLog.getLog().d(TAG, "playing live");
                setLiveControls();
                break;
            case VOD:
                MobiLog.getLog().d(TAG, "playing vod");
                setVodControls();
                break;
        }

        // When this is false, only the local controls are updated by the switch above, and status,
        // position and analytics are left as they were.
        if (mPlayOnDongle) {
            final IRemotePlayback playbackProxy = ControllerManager.getInstance().getMessageConnection();
            MobiLog.getLog().d(TAG, "playback proxy: "+playbackProxy);
            if (playbackProxy != null) {
                mIsDonglePaused = false;
                if (mSoftRemoteUI != null) {
                    // Set Playing Status so right Play/Pause Icon is set
                    mControls.setPlayPauseBtn(false);
                    // Disable controls until remote playback has started
                    mControls.enableControls(false);
                    MobiLog.getLog().i(TAG, "playOnDongle(), showing soft remote");
                    if(mSoftRemoteUI.getVisibility() != View.VISIBLE){
                        Analytics.logScreenViewForced("Connect/Soft Remote");
                    }
                    show(true);
                } else {
                    MobiLog.getLog().e(TAG, "soft remote not found in layout");
                }
                mCurrentDongleMediaPosition = 0;
                // Control requests stay blocked until the dongle confirms through
                // onPlaybackSuccess. Together with the zero position set above, this is the state
                // that isPlaybackStarting reports.
                mSoftRemoteStatus = RemoteStatus.PENDING;

                Runnable onPlaybackSuccess = new Runnable(){
                    @Override
                    public void run() {
                        mSoftRemoteStatus = RemoteStatus.READY;
                    }
                };

                ContentData currentPlayingContent =  mPlaybackSessionModel.getCurrentPlayingItem();
                switch (type) {
                    case LIVE:
                        playbackProxy.play(id,
                                currentPlayingContent.getChannelData(),
                                mPlaybackSessionModel.getPlayingProgramItem(),
                                (int) mPlaybackContext.getSeekPosition(),
                                onPlaybackSuccess);
                        break;
                    case VOD:
                        OnDemandItem vod = (OnDemandItem) mPlaybackSessionModel.getCurrentPlayingItem().getVodData();
                        playbackProxy.play(id,
                                vod,
                                mPlaybackSessionModel.getCurrentPlayingSeriesItem(),
                                (int) mPlaybackContext.getSeekPosition(),
                                onPlaybackSuccess);
                        break;
                }

                SoftRemoteAnalytics.logPlay(isExpanded());
            }
        }
    }

    /**
     * Update soft remote UI and notify the player on the dongle to play next
     * available clip, only if next clip available.
     */
    private void skipToPlayNextClip() {
        //double click ignored
        if (mSoftRemoteStatus != RemoteStatus.PENDING) {
            // Nothing happens when there is no next VOD; the index only moves when this returns
            // true.
            if (mPlaybackSessionModel.updateIndexToNextVod()) {
                MobiLog.getLog().getContentInfo()
                        .update(
                                (OnDemandItem)mPlaybackSessionModel.getCurrentPlayingItem().getVodData(),
                                mPlaybackSessionModel.getCurrentPlayingSeriesItem());
                updatePlaybackContext();
                // Any authorization still in flight is cancelled so that only the newest request
                // can call startPlayback.
                unsubscribePlaylistAuthSubscription();
                new MultiscreenPlaybackAuthenticator()
                        .fullPlaybackAuthCompletable(mFragment.getActivity(), mPlaybackSessionModel, true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createPlaylistAuthSubscriber());

                SoftRemoteAnalytics.logSkip(isExpanded());
            }
        }
    }

    /**
     * increments volume on dongle and updates the UI
     */
    public void volUpOnDongle() {
        //double click ignored
        if (mSoftRemoteStatus != RemoteStatus.PENDING) {
            final IRemotePlayback playbackProxy = ControllerManager.getInstance().getMessageConnection();
            mSoftRemoteStatus = RemoteStatus.PENDING;
            playbackProxy.volumeUp(new IRemotePlayback.PlaybackResultCallback() {
                @Override
                public void callback(IRemotePlayback.PlaybackResultCallback.GenericStatusResult result) {
                    mSoftRemoteStatus = RemoteStatus.READY;
                    if (result == IRemotePlayback.PlaybackResultCallback.GenericStatusResult.SUCCESS) {
                        // A successful volume increase is taken to mean the dongle is no longer
                        // muted, so no volume query is made.
                        onRemoteMute(false);
                    }
                }
            });
        }
    }

    /** volume decreased on dongle and UI */
    public void volDownOnDongle() {
        //double click ignored
        if (mSoftRemoteStatus != RemoteStatus.PENDING) {
            mSoftRemoteStatus = RemoteStatus.PENDING;
            final IRemotePlayback playbackProxy = ControllerManager.getInstance().getMessageConnection();
            playbackProxy.volumeDown(new IRemotePlayback.PlaybackResultCallback() {
                @Override
                public void callback(IRemotePlayback.PlaybackResultCallback.GenericStatusResult result) {
                    mSoftRemoteStatus = RemoteStatus.READY;
                    if (result == IRemotePlayback.PlaybackResultCallback.GenericStatusResult.SUCCESS) {
                        // After a volume decrease, the volume is read back; mGetVolumeCallback
                        // shows the mute state when the volume reaches 0.
                        playbackProxy.getVolume(mGetVolumeCallback);
                    }
                }
            });
        }
    }

    /**
     * updates soft remote objects now if view is available, otherwise marks it
     * to be updated post attaching to window
     */
    public void updateAfterAttach() {
        View view = mFragment.getView();
        if (view != null) {
            mSoftRemoteUI = (SlidingView) view.findViewById(R.id.sliding_drawer_view);
            mControls = (SoftRemoteControls) view.findViewById(R.id.softremote_controls);
        }
        if (mControls != null) {
            mControls.setListener(this);
        } else {
            MobiLog.getLog().e(TAG, "couldn't find soft remote controls");
        }

        // The status becomes READY only once the sliding view has been found, and a pending
        // restore is replayed only in that case.
        if (mSoftRemoteUI != null) {
            mSoftRemoteStatus = RemoteStatus.READY;
            if (mHasPendingRestoreRequest) {
                mHasPendingRestoreRequest = false;
                restoreSoftRemote(mRestoreExtraData);
            }
        }
    }

    /** enable all controls visible in play layout */
    private void enableControls(boolean enabled) {
        if (isVisible()) {
            mControls.enableControls(enabled);
        }
    }

    /**
     * update UI and notify playback to pause or resume
     */
    public void togglePlayPause() {
        final IRemotePlayback playbackProxy = ControllerManager.getInstance().getMessageConnection();

        if (playbackProxy != null) {
            if (mIsDonglePaused) {
                // playback is paused, we must resume
                if (mControls != null) {
                    mControls.enablePlayPauseBtn(false);
                }

                playbackProxy.resume(new IRemotePlayback.PlaybackResultCallback() {
                    @Override
                    public void callback(IRemotePlayback.PlaybackResultCallback.GenericStatusResult result) {
                        // Enable button again
                        if (mControls != null) {
                            mControls.enablePlayPauseBtn(true);
                        }
                    }
                });

                SoftRemoteAnalytics.logResume(isExpanded());
            } else {
                //playback is playing, we must pause
                playbackProxy.pause(null);

                SoftRemoteAnalytics.logPause(isExpanded());
            }
            // The paused flag is flipped as soon as the request is sent, without waiting for the
            // dongle's result, so the icon below always shows the requested state.
            mIsDonglePaused = !mIsDonglePaused;
        }
        if (mControls != null) {
            mControls.setPlayPauseBtn(mIsDonglePaused);
        }
    }

    /** Toggle mute state on dongle */
    public void toggleMute() {
        MobiLog.getLog().i(TAG, "toggleMute()");
        final IRemotePlayback playbackProxy = ControllerManager.getInstance().getMessageConnection();
        if (playbackProxy != null) {
            mSoftRemoteStatus = RemoteStatus.PENDING;
            mControls.enableMuteBtn(false);
            playbackProxy.setMute(!mIsDongleMuted,
                    new IRemotePlayback.PlaybackResultCallback() {
                        @Override
                        public void callback(IRemotePlayback.PlaybackResultCallback.GenericStatusResult result) {
                            mSoftRemoteStatus = RemoteStatus.READY;

                            // If the soft remote is hidden by the time the result arrives, neither
                            // the mute state nor the button is updated.
                            if (isVisible()) {
                                if (result == null) {
                                    MobiLog.getLog().e(TAG, "setMuteCallback: null result");
                                } else if (result == IRemotePlayback.PlaybackResultCallback.GenericStatusResult.SUCCESS) {
                                    // mIsDongleMuted still holds the old value here, so negating
                                    // it applies the state that was just requested.
                                    onRemoteMute(!mIsDongleMuted);
                                } else {
                                    MobiLog.getLog().e(TAG, "setMuteCallback FAILURE");
                                }
                                // Enable button again
                                mControls.enableMuteBtn(true);
                            }
                        }
                    });
        }
    }

    /** Toggle closed captioning on dongle */
    private void toggleCC(final boolean userToggle) {
        final IRemotePlayback remotePlaybackProxy = ControllerManager.getInstance().getMessageConnection();
        if (remotePlaybackProxy != null) {
            mSoftRemoteStatus = RemoteStatus.PENDING;
            SoftRemoteAnalytics.logSoftRemoteCC(ClosedCaptionManager.getInstance().getClosedCaptionState() == ClosedCaptionManager.CLOSED_CAPTION_STATE.ACTIVE);

            if (userToggle) {
                mControls.enableCCBtn(false);
            }
            remotePlaybackProxy.setCCSettings(new IRemotePlayback.PlaybackResultCallback() {
                @Override
                public void callback(IRemotePlayback.PlaybackResultCallback.GenericStatusResult result) {
                    mSoftRemoteStatus = RemoteStatus.READY;
                    if (userToggle) {
                        mControls.enableCCBtn(true);
                    }
                }
            });
        }
    }

    /** stop the dongle playback and update soft remote, reports failure if there is no message connection */
    public void stop(IRemotePlayback.PlaybackResultCallback stopCallback) {
        final IRemotePlayback remotePlaybackProxy = ControllerManager.getInstance().getMessageConnection();
        // The recents entry is written before stopping, while the session model still holds the
        // item that was playing.
        updateRecentsPausedEvent();

        if (remotePlaybackProxy != null) {
            remotePlaybackProxy.stop(stopCallback);
        } else if(stopCallback != null){
            stopCallback.callback(IRemotePlayback.PlaybackResultCallback.GenericStatusResult.FAILURE);
        }

        SoftRemoteAnalytics.logStop(isExpanded());
        MobiLog.getLog().i(TAG, "stop(), hiding soft remote");
        hide();
    }

    /**
     * sends the current program name to dongle to update about remote live
     * content being played
     */
    private void updateProgramOnDongle() {
        String programName = mControls.getLiveProgramName();
        ControllerManager.getInstance().getMessageConnection().setProgramName(programName);
    }

    /**
     * gets latest EPG content and uses it to update the remote UI on the dongle
     */
    private void updateCurrentProgram() {
        final Channel channel = mPlaybackSessionModel.getCurrentPlayingItem().getChannelData();
        // Only one EPG lookup runs at a time; a new seek cancels the previous one so an older
        // program cannot overwrite a newer one.
        if (mProgramUpdateSubscription != null) {
            mProgramUpdateSubscription.unsubscribe();
        }
        Observable observable = EpgData.getInstance().getLatestProgramObservable(channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mProgramUpdateSubscription = observable.subscribe(
                new Subscriber<Program>() {
                    @Override
                    public void onError(Throwable e) {
                        // trouble fetching the current program, assume on same program and keep the local value for current program
                        setLiveControls();
                        Analytics.fillContentInfo(channel, mPlaybackSessionModel.getPlayingProgramItem());
                        updateProgramOnDongle();
                    }

                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onNext(Program program) {
                        // update current program info
                        if (program != null) {
                            //replace current program playing item
                            mPlaybackSessionModel.setCurrentPlayingProgram(ContentDataFactory.fromProgram(program));
                            updateNotificationService();

                            setLiveControls();
                            Analytics.fillContentInfo(channel, program);
                            updateProgramOnDongle();
                        }
                    }
                });
    }

    @Override
    public long getMediaTime() {
        // For VOD the last position reported by the dongle is returned unchanged.
        long currentMediaTime = mCurrentDongleMediaPosition;
        if (mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE) {
            // When the controls hold a positive TBA start time, the live offset is the time
            // elapsed since that start. For example, now = 1000 and start = 400 gives 600. This
            // ignores the position reported by the dongle.
            long startTime = mControls != null ? mControls.getTBAStartTimeSec() : 0;
            if (startTime > 0){
                long currentSeconds = DateTimeHelper.getCurrentTimeSeconds();
                currentMediaTime = currentSeconds - mControls.getTBAStartTimeSec();
            }
            else if(mPlaybackSessionModel.getPlayingProgramItem() != null){
                // Subtract the current program start Time to get the offset
                currentMediaTime = mCurrentDongleMediaPosition - mPlaybackSessionModel.getPlayingProgramItem().getStartTime();
            }
        }
        return currentMediaTime;
    }

    /**
     * request to show the info view in remote
     */
    private void showInfoOnDongle() {
        ControllerManager.getInstance().getMessageConnection()
                .showDisplayInfo();
    }

    /**
     * Check if a dongle playback is in the process of starting or not
     */
    public boolean isPlaybackStarting() {
        // True only between a play request and the first position update or success callback. Any
        // non-zero position from updateMediaPosition ends the starting state even if the status is
        // still PENDING.
        return mCurrentDongleMediaPosition == 0
                && mSoftRemoteStatus == RemoteStatus.PENDING;
    }

    @Override
    public boolean hasNextClip() {
        return mPlaybackSessionModel != null && mPlaybackSessionModel.hasNextVod();
    }

    @Override
    public void onClicked(int id) {
        // Each control id maps to one action. Stop disables its button until the stop callback
        // answers.
        if (id == R.id.playback_btn_playpause) {
            togglePlayPause();
        } else if (id == R.id.playback_btn_mute) {
            toggleMute();
        } else if (id == R.id.playback_btn_cc) {
            toggleCC(true);
        } else if (id == R.id.playback_btn_stop) {
            mControls.enableStopBtn(false);
            stop(new IRemotePlayback.PlaybackResultCallback() {

                @Override
                public void callback(IRemotePlayback.PlaybackResultCallback.GenericStatusResult result) {
                    // Enable button again
                    mControls.enableStopBtn(true);
                }
            });
        } else if (id == R.id.playback_btn_info) {
            showInfoOnDongle();
        } else if (id == R.id.playback_btn_skip) {
            skipToPlayNextClip();
        } else if (id == R.id.soft_remote_minimize) {
            SoftRemoteAnalytics.logSoftRemoteClose();
            minimizeSoftRemote();
        } else if (id == R.id.soft_remote_up) {
            SoftRemoteAnalytics.logSoftRemoteOpen();
            maximizeSoftRemote();
        } else {
            MobiLog.getLog().i(TAG, "MediaControlListener.onClicked, unknown id: {}", id);
        }
    }

    /**
     * notify playback for user seek gesture to complete
     */
    @Override
    public void onSeekBarEnded() {
        MobiLog.getLog().i(TAG, "onSeekBarEnded()");
        updateCurrentProgram();
    }

    /**
     * pause remote content while user gesture to seek is on progress
     */
    @Override
    public void onSeekBarStartTrackingTouch() {
        // Tracking pauses the dongle and freezes the seek bar timer. onSeekBarStopTrackingTouch
        // re-enables play/pause whether or not a connection exists.
        mSoftRemoteUI.requestLayout();

        MobiLog.getLog().i(TAG, "onSeekBarStartTrackingTouch()");
        IRemotePlayback playbackProxy = ControllerManager.getInstance().getMessageConnection();
        if (playbackProxy != null) {
            playbackProxy.pause(null);
        }

        mControls.setSeekBarTimer(false);
        mControls.enablePlayPauseBtn(false);
    }

    /**
     * seek remote content after user gesture to seek has ended
     */
    @Override
    public void onSeekBarStopTrackingTouch() {
        MobiLog.getLog().i(TAG, "onSeekBarStopTrackingTouch()");
        IRemotePlayback playbackProxy = ControllerManager.getInstance().getMessageConnection();

        if (playbackProxy != null) {
            // The direction is computed before the stored position is overwritten by the new seek
            // bar value.
            boolean forwardDirection = mControls.getSeekBarProgress() >= mControls.getListener().getMediaTime();
            mCurrentDongleMediaPosition = mControls.getSeekBarProgress();
            SoftRemoteAnalytics.logSeek(forwardDirection, isExpanded());

            playbackProxy.seek(mCurrentDongleMediaPosition, null);
            mControls.updateSeekBar();
        }
        mControls.enablePlayPauseBtn(true);
    }

    /** hides the Soft Remote fragment view, disables all controls, and turns off seekBar timer */
    public void hide() {
        enableControls(false);
        if (mControls != null) {
            mControls.setSeekBarTimer(false);
        }
        if (mSoftRemoteUI != null) {
            // Visibility changes are posted to the main looper. The null check runs again inside
            // because clearReferencesAfterDetach may clear the view before the message runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSoftRemoteUI != null) {
                        mSoftRemoteUI.setViewVisibility(false, true);
                    }
                }
            });
        }
    }

    /**
     * Allow soft remote controls to be used
     */
    public void onRemotePlaying() {
        enableControls(true);
        updateNotificationService();
    }

    /**
     * UI and listeners are reset and soft remote state removed according to the
     * parameter tells errors returned from the playback.
     *
     * @param errorCode defines error
     */
    public void onRemoteError(final Object errorCode) {
        updateRecentsPausedEvent();
        MobiLog.getLog().i(TAG, "onRemoteError(), hiding soft remote");
        hide();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error object is formatted into the localized message through its string
                // form.
                String toastError = String.format(AppManager.getContext().getString(R.string.dongle_error_toast_message), errorCode);
                Toast.makeText(mContext, toastError, Toast.LENGTH_LONG).show();
            }
        });
        stopNotificationService();
        SoftRemoteAnalytics.logSoftRemoteDisconnect(false, String.valueOf(errorCode));
    }

    public void onRemotePaused() {
        updateRecentsPausedEvent();
        updateNotificationService();
    }

    public void onRemoteBuffering() {
    }

    public void onRemoteEndOfMedia() {
        clearRecentsEomEvent();
        enableControls(false);
        stopNotificationService();
    }

    public void onRemoteInterruptedByOtherDevice() {
        MobiLog.getLog().i(TAG, "onRemoteInterruptedByOtherDevice(), hiding soft remote");
        hide();
    }

    public void onRemoteStopped() {
        updateRecentsPausedEvent();
        stopNotificationService();
    }

    public void onRemoteSuspended() {
        enableControls(false);
    }

    /**
     * Update mute state on UI
     */
    public void onRemoteMute(boolean muted) {
        MobiLog.getLog().i(TAG, "onRemoteMute: {}", muted);
        mIsDongleMuted = muted;
        mControls.setMuteBtn(mIsDongleMuted);
        updateNotificationService();
    }

    /**
     * Update VOD recents event with the full duration once End Of Media is reached
     */
    private void clearRecentsEomEvent() {
        // Only VOD data produces a recents entry. At end of media the full duration is stored as
        // the position, which marks the item as watched to the end.
        OnDemandItem vod = (OnDemandItem)mPlaybackSessionModel.getCurrentPlayingItem().getVodData();
        if (vod != null) {
            ContentData contentData = ContentDataFactory.fromOnDemandItem(vod);
            AppManager.getModels().getPrefDataModel()
                    .addRecentEvent(AppUtils.toRecentsListItem(contentData, vod.getDuration()))
                    .subscribe(createRecentSubscriber(TAG));
        }
    }

    /**
     * Update VOD recents event with the current media time
     */
    private void updateRecentsPausedEvent() {
        // The paused recents entry uses getMediaTime(), so for VOD it records the last position
        // reported by the dongle.
        OnDemandItem vod = (OnDemandItem)mPlaybackSessionModel.getCurrentPlayingItem().getVodData();
        if (vod != null) {
            ContentData contentData = ContentDataFactory.fromOnDemandItem(vod);
            AppManager.getModels().getPrefDataModel().addRecentEvent(
                    AppUtils.toRecentsListItem(contentData,getMediaTime()))
                    .subscribe(createRecentSubscriber(TAG));
        }
    }

    /**
     * extend the subscriber for catching informed errors after adding recent
     * item asyncronously
     */
    private SingleSubscriber<Boolean> createRecentSubscriber(final String fromFragment) {
        return new SingleSubscriber<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                MobiLog.getLog().d(fromFragment, "Recents API call - Success");
                // Each recents call is a single result, so the subscriber unsubscribes itself
                // after success or error.
                unsubscribe();
            }

            @Override
            public void onError(Throwable throwable) {
                MobiLog.getLog().e(fromFragment, "Error while using recents API: " + throwable.getMessage());
                unsubscribe();
            }
        };
    }

    /**
     * check if soft remote view is already expanded
     */
    public boolean isExpanded() {
        return mSoftRemoteUI != null && mSoftRemoteUI.isOpened();
    }

    /**
     * checks the is the SlidingView is shown on screen or not
     *
     * @return true if shown
     */
    public boolean isVisible() {
        return mSoftRemoteUI != null && mSoftRemoteUI.isShown();
    }

    /**
     * checks if SlidingView is currently moving into a new position
     *
     * @return true if it is moving
     */
    public boolean isMoving() {
        return mSoftRemoteUI != null && (mSoftRemoteUI.isMoving() || mAnimationPostponed);
    }

    /**
     * minimize the Soft remote, from expanded state into closed/minimized state
     */
    public void minimizeSoftRemote(){
        animateSoftRemote(false);
    }

    /**
     * expand the Soft remote, from minimized state into expanded state
     */
    public void maximizeSoftRemote(){
        animateSoftRemote(true);
    }

    /**
     * animates the soft remote open or closed on the view's message queue
     */
    private void animateSoftRemote(final boolean animateOpen){
            if (mSoftRemoteUI != null) {
                // Posting to the view's own queue defers the animation until the view can handle
                // it.
                mSoftRemoteUI.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSoftRemoteUI != null) {
                            if (animateOpen) {
                                mSoftRemoteUI.animateOpen();
                            } else {
                                mSoftRemoteUI.animateClose();
                            }
                            mAnimationPostponed = false;
                        }
                    }
                });
                // The flag is set after posting, so isMoving reports true until the posted
                // animation starts and clears it.
                mAnimationPostponed = true;
        }
    }

    /**
     * Method to get SoftRemote Fragment
     *
     * @return {@link SoftRemoteFragment}
     */
    public SoftRemoteFragment getFragment() {
        return mFragment;
    }

    /**
     * Method to show the SoftRemote
     */
    public void show(final boolean doAnimation) {
        if (mSoftRemoteUI != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSoftRemoteUI != null) {
                        mSoftRemoteUI.setViewVisibility(true, doAnimation);
                    }
                }
            });
        }
    }

    /**
     * Preparation of UI controls with values from data extracted from dongle currently playing media
     */
    private void mapMediaDataToRemote(RemotePlayerMetadata data) {
        String id = data.getMediaID();
        String type = data.getMediaType();
        // valueOf throws IllegalArgumentException if the upper-cased type string matches no
        // MEDIA_TYPE constant.
        MediaConstants.MEDIA_TYPE mediaType = MediaConstants.MEDIA_TYPE.valueOf(type.toUpperCase());
        MobiLog.getLog().i(TAG, "mapMetaDataToSoftRemote > extraData id={}, mediaType={}", id, mediaType);

        //apply data specific to mediatype
        if(MediaConstants.MEDIA_TYPE.VOD == mediaType) {
                // Only VOD carries a seek position and a paused state from the dongle; for other
                // types the previous context values are kept.
                mPlaybackContext.setSeekPosition(data.getSeekPosition());
                //set simplified dongle playback state
                mIsDonglePaused = !data.isPlaying();
            MobiLog.getLog().i(TAG, "mapMetaDataToSoftRemote > VOD Specific extraData: mediaTime={}, isPaused={}",
                    mPlaybackContext.getSeekPosition(), mIsDonglePaused);
        }

        // Clearing this flag makes the following play() resolve the session and refresh the remote
        // UI without sending a new play request to the dongle, which is already playing this
        // media. startPlayback sets the flag back to true afterwards, so only this one pass skips
        // the dongle.
        mPlayOnDongle = false;
        play(mediaType, id, mPlaybackContext.getSeekPosition());
    }

    private ClosedCaptionManager.CLOSED_CAPTION_STATE getCCStateFromData(RemotePlayerMetadata data) {
        boolean isCC = data.isClosedCaption();
        boolean isCCEnhanced = data.isClosedCaptionEnhanced();
        MobiLog.getLog().i(TAG, "getCCStateFromData > CC={}, enhancedCC={}", isCC, isCCEnhanced);

        //grab local CC state in case it's previously disabled
        boolean localCCDisabled = (mCCManager.getClosedCaptionState() == ClosedCaptionManager.CLOSED_CAPTION_STATE.DISABLED);
        // A locally DISABLED caption state wins over whatever the dongle reports. Otherwise either
        // plain or enhanced captions on the dongle count as ACTIVE.
        ClosedCaptionManager.CLOSED_CAPTION_STATE dongleCCState = ClosedCaptionManager.CLOSED_CAPTION_STATE.DISABLED;

        if (!localCCDisabled) {
            dongleCCState = ((isCC || isCCEnhanced) ? ClosedCaptionManager.CLOSED_CAPTION_STATE.ACTIVE : ClosedCaptionManager.CLOSED_CAPTION_STATE.INACTIVE);
        }

        return dongleCCState;
    }

    /**
     * when soft remote instance is being reused, it waits for restoration only
     * when current view is available, otherwise this restoration is postponed
     * to right after soft remote view is actually available to update
     */
    public void restoreSoftRemote(final RemotePlayerMetadata data) {

        // Cleared first so that a restore replayed from updateAfterAttach does not queue itself
        // again.
        mHasPendingRestoreRequest = false;
        // Without controls the restore is stored and replayed from updateAfterAttach. Only the
        // media type is recorded now, so the context already knows the type before the view
        // exists.
        if (mControls == null) {
            String type = data.getMediaType();
            mPlaybackContext.setMediaType(MediaConstants.MEDIA_TYPE.valueOf(type.toUpperCase()));
            mHasPendingRestoreRequest = true;
            mRestoreExtraData = data;
        } else {
            // already have a valid ui so update it right now
            mapMediaDataToRemote(data);

            final ClosedCaptionManager.CLOSED_CAPTION_STATE dongleCCState = getCCStateFromData(data);
            final IRemotePlayback playbackProxy = ControllerManager.getInstance().getMessageConnection();

            if(playbackProxy != null){
                playbackProxy.getRemotePlayerState(new IRemotePlayback.GetRemotePlayerStateCallback() {
                    @Override
                    public void callback(RemotePlayerState state) {
                        // An IDLE player state is treated as another device having taken over, so
                        // the soft remote is hidden instead of shown.
                        if (state == RemotePlayerState.IDLE) {
                            // The current state is IDLE which indicates
                            // that someone is closing me.
                            onRemoteInterruptedByOtherDevice();
                        } else {
                            MobiLog.getLog().i(TAG, "restoreSoftRemote(), showing soft remote");
                            if(mSoftRemoteUI.getVisibility() != View.VISIBLE){
                                Analytics.logScreenViewForced("Connect/Soft Remote");
                            }
                            show(false);
                            // The caption state, the controls and the expansion are applied in a
                            // later main-thread message, after the show posted just above.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCCManager.setClosedCaptionState(dongleCCState);

                                    // Enable Controls for user interaction
                                    enableControls(true);

                                    //expand the soft remote
                                    maximizeSoftRemote();

                                    //apply dongle media playing state to the controls
                                    mControls.setPlayPauseBtn(mIsDonglePaused);

                                    //retrieve current volume a set the mute button accordingly
                                    playbackProxy.getVolume(mGetVolumeCallback);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Called by playback, once media duration is known
     */
    public void updateMediaDuration(int duration) {
        // The seek bar keeps its current progress and only its duration changes; non-VOD media is
        // ignored.
        if (mControls != null && mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.VOD) {
            long mediaTime = mControls.getSeekBarProgress();
            mControls.setSeekBar(AppUtils.formatVodPosition(mediaTime), AppUtils.formatVodPosition(duration), (int) mediaTime, duration);
        }
    }

    /**
     * Update Media position being played on dongle. For LIVE media this
     * position is relative to the current playing program start time. For
     * VOD/TBA is relative to the beginning of the media item.
     */
    public void updateMediaPosition(int currentMediaPosition) {
        MobiLog.getLog().d(TAG, "updateMediaPosition {}", currentMediaPosition);
        mCurrentDongleMediaPosition = currentMediaPosition;
    }

    /**
     * updates the notification with the current playing content and state
     */
    void updateNotificationService() {
        if (mPlaybackSessionModel != null) {
            OnDemandItem vod = (OnDemandItem)mPlaybackSessionModel.getCurrentPlayingItem().getVodData();
            // A VOD notification needs VOD data; a LIVE notification needs both a channel and a
            // program. Otherwise the notification is left unchanged.
            if(mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.VOD && vod != null) {
                SoftRemoteNotificationService.updateNotificationService(mContext, mIsDonglePaused, mIsDongleMuted, vod);
            }
            else if(mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE) {
                Channel channel = mPlaybackSessionModel.getCurrentPlayingItem().getChannelData();
                Program program = mPlaybackSessionModel.getPlayingProgramItem();
                if (channel != null && program != null) {
                    SoftRemoteNotificationService.updateNotificationService(mContext, mIsDonglePaused, mIsDongleMuted, channel, program);
                }
            }
        }
    }

    /**
     * stops the noti service
     */
    private void stopNotificationService() {
        mContext.stopService(new Intent(mContext, SoftRemoteNotificationService.class));
    }

    /**
     * clear references to soft remote UI and controls, also the pending playback
     * authorization and current program update subscriptions
     */
    public void clearReferencesAfterDetach() {
        // The controls and view are cleared together with both subscriptions, so late callbacks
        // that check for null skip UI work.
        mSoftRemoteUI = null;
        mControls = null;
        unsubscribePlaylistAuthSubscription();
        //cancel current program update by EPG data
        if (mProgramUpdateSubscription != null) {
            mProgramUpdateSubscription.unsubscribe();
        }
    }

    private void updatePlaybackContext(){
        // play() and playRemotely() replace the context, but this still creates one if it is
        // missing.
        if(mPlaybackContext == null){
            mPlaybackContext = new PlaybackContext();
        }

        mPlaybackContext.setRefId(mPlaybackSessionModel.getRefId());
        mPlaybackContext.setMediaType(mPlaybackSessionModel.getMediaType());
        // LIVE content always gets a duration of 0; other types take the duration of the current
        // playing item.
        mPlaybackContext.setDuration(mPlaybackContext.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE ? 0 : mPlaybackSessionModel.getCurrentPlayingItem().getDuration());
    }

    public Activity getSoftRemoteActivity(){
        return mFragment.getActivity();
    }

    public PlaybackSessionModel getPlaybackSession(){
        return mPlaybackSessionModel;
    }

    /**
     * On success, playback starts with the session model held at that moment, so the model must
     * not be replaced before completion.
     */
    private Completable.CompletableSubscriber createPlaylistAuthSubscriber() {
        return new Completable.CompletableSubscriber() {
            @Override
            public void onCompleted() {
                startPlayback();
            }

            @Override
            public void onError(Throwable e) {
                MobiLog.getLog().e(TAG, "Can't play content, error fetching details and authentication status");
                MediaUtils.showMediaAlert(mFragment.getActivity(), mMediaErrorCallback, e);
            }

            @Override
            public void onSubscribe(Subscription d) {
                // The subscription is kept so that unsubscribePlaylistAuthSubscription can cancel
                // this request when a newer one starts or the view detaches.
                mPlaylistAuthSubscription = d;
            }
        };
    }

    private void unsubscribePlaylistAuthSubscription() {
        if (mPlaylistAuthSubscription != null) {
            mPlaylistAuthSubscription.unsubscribe();
        }
    }

    private final IRemotePlayback.GetVolumeCallback mGetVolumeCallback = new IRemotePlayback.GetVolumeCallback() {
        @Override
        public void callback(float volume) {
            if (isVisible()) {
                // A volume of exactly 0 counts as muted. The result is dropped while the soft
                // remote is not visible.
                onRemoteMute(volume == 0);
            }
        }
    };
}
