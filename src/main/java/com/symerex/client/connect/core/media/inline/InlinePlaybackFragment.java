/*
 * Runs a video player either inline in the page or full screen, and hands playback to a connected
 * remote device when one is present. initPlayback takes a PlaylistProvider and fetches and
 * authorizes a PlaybackSessionModel on an IO thread, filling a PlaybackContext with reference id,
 * media type, duration and seek position. startPlayback then chooses remote, inline or full-screen
 * play from mCurrentMode. play builds a BasePlayer through PlayerFactory and pairs it with a
 * controller chosen by mode and media type, while FragmentStatusCallback reacts to player events
 * by saving the resume position, returning to the thumbnail state or showing the end-of-media
 * view. The host activity must implement InlineCallbacks and is told of every mode change.
 */
package com.symerex.client.connect.core.media.inline;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.SoftRemoteAnalytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.media.VideoPlayEvent;
import com.symerex.client.connect.core.media.AudioSettingsContentObserver;
import com.symerex.client.connect.core.media.MediaUtils;
import com.symerex.client.connect.core.media.authorization.PlaybackAuthenticator;
import com.symerex.client.connect.core.media.data.PlaybackContext;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.media.playback.BasePlayer;
import com.symerex.client.connect.core.media.playback.EomView;
import com.symerex.client.connect.core.media.playback.PlayerFactory;
import com.symerex.client.connect.core.media.playback.SimpleStatusCallback;
import com.symerex.client.connect.core.media.playback.ui.BasePlaybackController;
import com.symerex.client.connect.core.media.playback.ui.DMPlaybackController;
import com.symerex.client.connect.core.media.playback.ui.InterceptableFrameLayout;
import com.symerex.client.connect.core.media.playback.ui.LivePlaybackController;
import com.symerex.client.connect.core.media.playback.ui.PlaybackController;
import com.symerex.client.connect.core.media.playback.ui.VevoPlaybackController;
import com.symerex.client.connect.core.media.playback.ui.VodPlaybackController;
import com.symerex.client.connect.core.media.softremote.SoftRemote;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.ControllerManager;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import static com.symerex.client.media.constants.MediaConstants.MEDIA_CLASS.VEVO;
import static com.symerex.client.media.constants.MediaConstants.MEDIA_TYPE.LIVE;
import static com.symerex.client.media.constants.MediaConstants.MEDIA_TYPE.VOD;
import static rx.Observable.just;

/**
 * Every public entry point reads mCurrentMode first, so mode changes must happen before the calls
 * that depend on them; the audio content observer is registered in onCreate and onResume and
 * unregistered in onPause and whenever controls are reset.
 */
public class InlinePlaybackFragment extends Fragment implements AudioSettingsContentObserver.IAudioSettingsChangeListener,
        PlaybackController.PlaybackActionListener {
    public static final String TAG = InlinePlaybackFragment.class.getSimpleName();

    /**
     * Captured in onCreate, which runs before onCreateView, so initViews can already cast it to
     * InlineCallbacks.
     */
    protected Activity mActivity;
    /**
     * Replaced by the public initPlayback and created lazily by updatePlaybackContext; it holds
     * the seek position that play starts from and that getMediaSeekPosition and the remote handoff
     * read back, and stopPlayback leaves it in place.
     */
    protected PlaybackContext mPlaybackContext;
    private EomView mEomView;
    /**
     * Null until the first fetch completes, which is why
     * setOverlayVisibleIfNotPlayingThirdPartyContent checks it; assigned inside the flatMap of the
     * fetch chains.
     */
    protected PlaybackSessionModel mPlaybackSessionModel;
    private FrameLayout mPlayerContainer;
    private FrameLayout mInlineControls;
    private FrameLayout mPlaybackControls;
    // Manages callbacks (activity)
    protected InlineCallbacks mActivityCallbacks;
    /**
     * Holds the one fetch-and-authorize chain in flight; each new chain, a back press and
     * onDestroy cancel the previous one so a stale completion cannot start playback.
     */
    private Subscription mPlaylistAuthSubscription;
    /**
     * Rebuilt by updatePlaybackController on every mode change and set to null by stopPlayback.
     */
    protected BasePlaybackController<BasePlayer> mPlaybackController;
    /**
     * Assigned only through setPlayer, so the status callback is always attached to the current
     * player.
     */
    private BasePlayer mPlayer;
    /**
     * Bound to the main looper and handed to the audio observer as its Handler.
     */
    protected Handler mHandler;
    private ProgressBar mProgressBar;

    /**
     * A single instance, so setPlayer can remove from the old player the same listener object it
     * added.
     */
    private final BasePlayer.StatusCallback mMediaCallback = new FragmentStatusCallback();
    private AudioSettingsContentObserver mAudioObserver;
    public static boolean sUserMutedAudio = false;
    // True if the user toggled volume while in inline mode; cleared when playback ends or fails.
    public static boolean sUserModifiedAudioInInline = false;

    /**
     * Also decides whether the spinner shows and which authorization flow the fetch uses.
     */
    protected boolean mShouldStartInFullScreen; // start media in full screen mode
    /**
     * Consumed once by updatePlaybackContextSeekPosition, which resets it to 0.
     */
    private long mRequestedSeekPos;
    protected View mOverlayView;
    protected InterceptableFrameLayout mLayout;

// ======================================================================================
// ================ Lifecycle
// ======================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Created before registerAudioObserver, which passes it to the observer.
        mHandler = new Handler(Looper.getMainLooper());
        // Registered early so mute changes reach a controller as soon as one exists.
        registerAudioObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the returned view is the layout's root; the cast
        // assumes the root is an InterceptableFrameLayout.
        mLayout = (InterceptableFrameLayout) inflater.inflate(R.layout.fragment_inline_playback, container, false);
        // Must run after inflation because every child lookup goes through mLayout.
        initViews();

        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        setOverlayInvisible();
        // Both calls post to the overlay's message queue and run in order, so the overlay ends
        // visible except for Vevo or Dailymotion VOD, where it ends gone.
        setOverlayVisibleIfNotPlayingThirdPartyContent();

        // Returning to inline mode with a saved position, for example a VOD left at 120000, tears
        // the player down to the thumbnail instead of resuming it.
        if ((getCurrentMode() == INLINE) && (mPlaybackContext != null) && mPlaybackContext.getSeekPosition() > 0) {
            resetPlayerToThumbnailState();
        } else {
            if (mPlaybackController != null) {
                mPlaybackController.onResume();
            }
            // Restores the registration dropped in onPause.
            registerAudioObserver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlaybackController != null) {
            mPlaybackController.onPause();
        }
        unregisterAudioObserver();
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps the pending chain from calling startPlayback on a destroyed
        // fragment.
        if (mPlaylistAuthSubscription != null) {
            mPlaylistAuthSubscription.unsubscribe();
        }
        stopPlayback();
        // The flag is static, so it is cleared here or it would carry into the next fragment
        // instance.
        sUserModifiedAudioInInline = false;
        super.onDestroy();
    }

// ======================================================================================
// ================ Public Methods
// ======================================================================================

    /**
     * initPlayback
     * Creates a PlaybackSessionModel, fetches all necessary data for playback
     * @param playlistProvider
     * @param seekPosition
     * @param shouldStartInFullScreen
     */
    public void initPlayback(PlaylistProvider playlistProvider, long seekPosition, boolean shouldStartInFullScreen) {
        // A null provider is only logged; mode, context and any running player stay as they were.
        if (playlistProvider == null) {
            getLog().e(TAG, "playlistProvider is null, hence cannot instantiate playback");
        } else {
            // A fresh context drops the previous item's seek position, so getMediaSeekPosition
            // returns 0 until the new fetch fills it.
            mPlaybackContext = new PlaybackContext();

            mShouldStartInFullScreen = shouldStartInFullScreen;
            mRequestedSeekPos = seekPosition;

            // Shown before the model loads; on the first call the model is null, so the overlay
            // becomes visible.
            setOverlayVisibleIfNotPlayingThirdPartyContent();

            initPlayback(playlistProvider);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * If player is visible now and wasn't previous moment - resume playback.
     */
    public void resumePlayback() {
        // Completed media is skipped so a visibility change does not restart content that has
        // ended.
        if (mPlayer != null && !mPlayer.isMediaCompleted()) {
            getLog().d(TAG, "Inline Player more than 50% visible");
            mPlayer.resumePlayback();
        }
    }

    /**
     * If player is not visible now and was previous moment - pause playback.
     */
    public void pausePlayback() {
        if (isPlaying()) {
            getLog().d(TAG, "Inline Player less than 50% visible");
            mPlayer.pausePlayback();
        }
    }

    /**
     * Terminates and drops the player, resets and drops the controller together with the audio
     * observer registration, and returns to IDLE; the playback context is kept.
     */
    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.terminate();
            mPlayer = null;
        }
        if (mPlaybackController != null) {
            mPlaybackController.resetControls();
            unregisterAudioObserver();
            mPlaybackController = null;
        }
        setCurrentMode(IDLE);
    }

    /**
     * Gets current seek position for VOD item specified by refId,
     * returns 0 if seek position is not available.
     *
     * @param refId
     * @return
     */
    public long getMediaSeekPosition(String refId) {
        long seekPosition = 0;
        // A position is returned only for the item currently in the context; for example, asking
        // about refId "a" while the context holds "b" returns 0.
        if ((mPlaybackContext != null) &&
                (refId != null) && (mPlaybackContext.getRefId() != null) &&
                refId.equals(mPlaybackContext.getRefId())) {
            seekPosition = mPlaybackContext.getSeekPosition();
        }
        return seekPosition;
    }

    public void startFullScreenPlayback() {
        // Only acts from INLINE; in IDLE or FULL_SCREEN the call does nothing.
        if (getCurrentMode() == INLINE) {
            // A connected device takes precedence: playback moves to it and the local player goes
            // back to the thumbnail.
            if (ControllerManager.getInstance().isDeviceConnected()) {
                sendPlaybackToRemote();
            } else {
                switchToFullScreenMode();
            }
        }
    }

    public boolean onBackPressed() {
        // A pending fetch is cancelled on any back press, even when the press is not handled here.
        if (mPlaylistAuthSubscription != null) {
            mPlaylistAuthSubscription.unsubscribe();
        }

        boolean backPressHandled = false;

        // Only full screen consumes the press: live goes back inline with the player still
        // running, while VOD saves its position and drops to the thumbnail. In any other mode
        // false is returned so the activity handles it.
        if (getCurrentMode() == FULL_SCREEN) {
            if (mPlaybackContext.getMediaType() == LIVE) {
                // playing live content
                switchToInlineMode();
            } else {
                resetPlayerToThumbnailState();
            }
            // Lets the activity refresh whatever it shows for this item after leaving full screen.
            mActivityCallbacks.onContentChanged(mPlaybackContext.getRefId());
            backPressHandled = true;
        }

        return backPressHandled;
    }

    public void releasePlayer() {
        // In IDLE there is no player to release, so the reset and its activity callbacks are
        // skipped.
        if (getCurrentMode() != IDLE) {
            resetPlayerToThumbnailState();
        }
    }

// ======================================================================================
// ================ Methods
// ======================================================================================

    private void initViews() {
        mPlayerContainer = (FrameLayout) mLayout.findViewById(R.id.playback_video_view);
        mInlineControls = (FrameLayout) mLayout.findViewById(R.id.inline_controls);
        mPlaybackControls = (FrameLayout) mLayout.findViewById(R.id.playback_controls);
        // Throws ClassCastException if the host activity does not implement InlineCallbacks.
        mActivityCallbacks = (InlineCallbacks) mActivity;
        mOverlayView = mLayout.findViewById(R.id.playback_overlay_view);
        mProgressBar = (ProgressBar) mLayout.findViewById(R.id.playback_spinner);
        initEomView();
    }

    private void initPlayback(PlaylistProvider playlistProvider) {
        if (playlistProvider != null) {
            // Cancels the previous chain so two fetches cannot both start playback.
            if (mPlaylistAuthSubscription != null) {
                mPlaylistAuthSubscription.unsubscribe();
            }

            // show progress bar only when starting in full screen
            if (mShouldStartInFullScreen) {
                // Mode is set before the fetch starts so startPlayback and
                // handlePlaybackSessionError see the intended mode when the chain finishes.
                mProgressBar.setVisibility(View.VISIBLE);
                mActivityCallbacks.onEnterFullScreen();
                setCurrentMode(FULL_SCREEN);
            } else {
                setCurrentMode(INLINE);
            }

            // The session model is fetched on an IO thread; the flatMap stores it, fills the
            // context, and chains the authorization Completable, and only completion or error is
            // delivered on the main thread.
            Completable.fromObservable(playlistProvider.getPlaybackSessionModel()
                    .flatMap(new Func1<PlaybackSessionModel, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(PlaybackSessionModel playbackSessionModel) {
                            // These writes happen on the IO thread, before the main-thread
                            // callbacks read the fields.
                            mPlaybackSessionModel = playbackSessionModel;
                            updatePlaybackContext();

                            // The full-screen flag is passed so authorization can follow the flow
                            // matching how playback will start.
                            return new PlaybackAuthenticator()
                                    .afterPlaybackScreenCompletable(mActivity, mPlaybackSessionModel, mShouldStartInFullScreen)
                                    .toObservable();
                        }
                    }))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Completable.CompletableSubscriber() {
                        @Override
                        public void onCompleted() {
                            mProgressBar.setVisibility(View.GONE);
                            logMediaPlayEvent();
                            // Runs only after both the fetch and authorization have succeeded.
                            startPlayback();
                        }

                        @Override
                        public void onError(Throwable e) {
                            handlePlaybackSessionError(e);
                        }

                        @Override
                        public void onSubscribe(Subscription d) {
                            // Keeps the handle so later calls and onDestroy can cancel this chain.
                            mPlaylistAuthSubscription = d;
                        }

                    });
        }
    }

    /**
     * Decides what happens once data and authorization are ready, based on the mode set when the
     * fetch began.
     */
    protected void startPlayback() {
        setOverlayInvisible();
        setOverlayVisibleIfNotPlayingThirdPartyContent();

        // Full-screen playback with a connected device is sent remote instead of played locally,
        // and the fragment goes IDLE.
        if (getCurrentMode() == FULL_SCREEN && ControllerManager.getInstance().isDeviceConnected()) {
            sendPlaybackToRemote();
            setCurrentMode(IDLE);
        } else if (getCurrentMode() == INLINE) {
            // Inline autoplay only runs for items with no partial progress; for example, a VOD
            // stored at 30000 of 60000 shows the error transition and returns to IDLE instead.
            if (isNotInRecent()) {
                mActivityCallbacks.onInlinePlaybackStarted();
                play();
            } else {
                mActivityCallbacks.onInlineToErrorTransition();
                setCurrentMode(IDLE);
            }
        } else {
            // Remaining cases, mainly full screen with no device, set orientation and play
            // locally.
            mActivityCallbacks.updateOrientation(AppManager.isMobile());
            play();
        }
    }

    private void play() {
        // Made visible again because resetPlayerToThumbnailState hides it.
        mPlayerContainer.setVisibility(View.VISIBLE);
        // Create and Set new Player
        BasePlayer player = PlayerFactory.createPlayer(mActivity, mPlayerContainer, mPlaybackSessionModel);
        // Moves the status callback onto the new player.
        setPlayer(player);

        // Controls and controller are updated after setPlayer because updatePlaybackController
        // hands mPlayer to the new controller.
        updatePlaybackControls();
        updatePlaybackController();
        // Starts from the seek position that updatePlaybackContext or the end-of-media replay
        // stored.
        mPlayer.startPlayback(mPlaybackContext.getSeekPosition(), 1f);
    }

    /**
     * Keeps the player running and only swaps controls, controller and orientation.
     */
    private void switchToInlineMode() {
        setCurrentMode(INLINE);
        mActivityCallbacks.onFullScreenToInlineTransition();
        updatePlaybackControls();
        updatePlaybackController();
        mActivityCallbacks.updateOrientation(false);
    }

    /**
     * Same swap as inline mode, but the orientation follows AppManager.isMobile().
     */
    private void switchToFullScreenMode() {
        setCurrentMode(FULL_SCREEN);
        mActivityCallbacks.onEnterFullScreen();
        updatePlaybackControls();
        updatePlaybackController();
        mActivityCallbacks.updateOrientation(AppManager.isMobile());
    }

    /**
     * In INLINE the full playback controls are hidden and the inline controls shown; in other
     * modes the inline controls are removed and the playback controls are left as they are.
     */
    public void updatePlaybackControls() {
        if (getCurrentMode() == INLINE) {
            mPlaybackControls.setVisibility(View.INVISIBLE);
        }
        mInlineControls.setVisibility(getCurrentMode() == INLINE ? View.VISIBLE : View.GONE);
    }

    public void animateControls(boolean isPortrait) {
        if (mPlaybackController != null) {
            mPlaybackController.animateControls(isPortrait);
        }
    }

    /**
     * The old controller is reset and detached from the player first; otherwise it would keep
     * receiving player events alongside its replacement.
     */
    private void updatePlaybackController() {
        if (mPlaybackController != null && mPlayer != null) {
            mPlaybackController.resetControls();
            mPlayer.removePlaybackListener(mPlaybackController);
        }
        if (getCurrentMode() == INLINE) {
            // Inline mode always gets the inline controller; other modes get one chosen by media
            // type, after which the activity is asked to set up its player UI.
            mPlaybackController = new InlinePlaybackController<BasePlayer>(controlListener, mLayout
                    , mPlaybackSessionModel.getCurrentPlayingItem(), mPlaybackSessionModel.getCurrentPlayingProgram());
        } else {
            initializeController();
            mActivityCallbacks.setUpPlayer();
        }

        if (mPlaybackController != null) {
            // A null player is passed through when there is none, for example after stopPlayback.
            mPlaybackController.setPlayer(mPlayer);
        }
    }

    protected void initializeController() {
        // Anything that is not LIVE is handled as VOD.
        if (mPlaybackSessionModel.getMediaType() == LIVE) {
            mPlaybackController = initLiveController();
        } else {
            mPlaybackController = initVodController();
        }
    }

    private BasePlaybackController initLiveController() {
        Channel channel = mPlaybackSessionModel.getCurrentPlayingItem().getChannelData();
        Program program = mPlaybackSessionModel.getPlayingProgramItem();

        LivePlaybackController playbackController = new LivePlaybackController(mActivity, mLayout, channel, program);
        // Registers this fragment so the controller's skip, close and remote actions reach it.
        playbackController.setPlaybackActionListener(this);
        return playbackController;
    }

    private BasePlaybackController initVodController() {
        // The cast assumes that VOD data for a non-live session is an OnDemandItem.
        OnDemandItem vod = (OnDemandItem) mPlaybackSessionModel.getCurrentPlayingItem().getVodData();

        VodPlaybackController playbackController;
        // VEVO must match its enum text exactly, while "dailymotion" is compared ignoring case;
        // every other media class gets the series-aware VodPlaybackController.
        if (VEVO.toString().equals(vod.getData().media_class)) {
            playbackController = new VevoPlaybackController(mActivity, mLayout);
        } else if ("dailymotion".equalsIgnoreCase(vod.getData().media_class)) {
            playbackController = new DMPlaybackController(mActivity, mLayout);
        } else {
            playbackController = new VodPlaybackController(mActivity, mLayout
                    , mPlaybackSessionModel.getCurrentPlayingSeriesItem());

        }
        playbackController.setPlaybackActionListener(this);
        return playbackController;
    }

    private void setPlayer(final BasePlayer player) {
            // Detaches the callback from the outgoing player so it no longer reports into this
            // fragment.
            if (mPlayer != null) {
                mPlayer.removePlaybackListener(mMediaCallback);
            }
            if (player != null) {
                mPlayer = player;
                mPlayer.addPlaybackListener(mMediaCallback);
            }
    }

    /**
     * The observer instance is created once and reused; an existing registration is dropped
     * before registering again, so it is registered at most once.
     */
    private void registerAudioObserver() {
        if (mAudioObserver == null) {
            mAudioObserver = new AudioSettingsContentObserver(mActivity.getBaseContext(), mHandler, this);
        } else {
            mActivity.getBaseContext().getContentResolver().unregisterContentObserver(mAudioObserver);
        }
        // The true flag also reports changes under descendant URIs, so any system setting change
        // reaches the observer.
        mActivity.getBaseContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
                true, mAudioObserver);
    }

    private void unregisterAudioObserver() {
        // The observer instance is kept, so registerAudioObserver can register it again later.
        if (mAudioObserver != null) {
            getActivity().getBaseContext().getContentResolver().unregisterContentObserver(mAudioObserver);
        }
    }

// ======================================================================================
// ================ IAudioSettingsChangeListener
// ======================================================================================

    @Override
    public void onAudioChanged(boolean mute) {
        // With no controller, the mute change is not forwarded.
        if (mPlaybackController != null) {
            mPlaybackController.onAudioChange(mute);
        }
    }

    /**
     * Retained only in source; it marks int parameters that take one of the mode constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * IDLE means no local playback, INLINE plays in the page, and FULL_SCREEN plays with the full
     * controller.
     */
    public static final int IDLE = 1;
    public static final int INLINE = 3;
    public static final int FULL_SCREEN = 4;
    /**
     * Starts IDLE, so onResume's inline check fails until playback begins.
     */
    private int mCurrentMode = IDLE;

    /**
     * Getter for the current mode the fragment is in.
     *
     * @return Mode
     */
    public int getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * Setter for the current mode
     *
     * @param mode The mode.
     */
    protected void setCurrentMode(@Mode int mode) {
        this.mCurrentMode = mode;
    }

    /**
     * private initEomView
     *
     */
    private void initEomView() {
        mEomView = (EomView) mLayout.findViewById(R.id.eom_view);
        // The end-of-media view asks this fragment for the series and either advances or replays.
        mEomView.setEomListener(new EomView.EomListener() {

                                    @Override
                                    public SeriesItem getSeriesItem() {
                                        // Assumes the session has a current series when the
                                        // end-of-media view asks for it.
                                        return (SeriesItem) mPlaybackSessionModel.getCurrentPlayingSeries().getVodData();
                                    }

                                    @Override
                                    public void play(OnDemandItem onDemandItem) {
                                        // A non-null item advances to the next VOD; null replays
                                        // the current one from 0 by terminating the old player and
                                        // letting play build a new one.
                                        if (onDemandItem != null) {
                                            playNextVod();
                                        } else {
                                            mPlaybackContext.setSeekPosition(0);
                                            if (mPlayer != null) {
                                                mPlayer.terminate();
                                            }
                                            InlinePlaybackFragment.this.play();
                                        }
                                    }
                                }
        );
    }

    /**
     * private method playNextVod
     * stop current playback, prepare and start playing next vod
     */
    private void playNextVod() {
        // stopPlayback sets IDLE and drops the controller; prepareNextVOD then switches to
        // FULL_SCREEN before play rebuilds both.
        stopPlayback();
        prepareNextVOD(new Action0() {
            @Override
            public void call() {
                InlinePlaybackFragment.this.play();
            }
        });
    }

    /**
     * private method prepareNextVOD
     * start next vod
     *
     * @param afterPlayerUpdate Action0
     */
    private void prepareNextVOD(final Action0 afterPlayerUpdate) {
        // When there is no next VOD nothing more happens, and playback stays stopped.
        if (mPlaybackSessionModel.updateIndexToNextVod()) {
            // The next episode always plays full screen, whatever mode was active before.
            setCurrentMode(FULL_SCREEN);
            // Content info is updated to the new item before the play event is logged.
            MobiLog.getLog().getContentInfo().update((OnDemandItem) mPlaybackSessionModel.getCurrentPlayingItem().getVodData(), mPlaybackSessionModel.getCurrentPlayingSeriesItem());

            if (mPlaylistAuthSubscription != null) {
                mPlaylistAuthSubscription.unsubscribe();
            }

            // Same chain shape as initPlayback, but it starts from the current model through just
            // and uses the full authorization flow; on completion afterPlayerUpdate runs on the
            // main thread, which here calls play.
            mPlaylistAuthSubscription = Completable.fromObservable(
                    just(mPlaybackSessionModel)
                            .flatMap(new Func1<PlaybackSessionModel, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(PlaybackSessionModel playbackSessionModel) {
                                    mPlaybackSessionModel = playbackSessionModel;
                                    // Recomputes duration and seek for the new index;
                                    // mRequestedSeekPos has already been consumed, so the stored
                                    // resume position applies.
                                    updatePlaybackContext();

                                    return new PlaybackAuthenticator()
                                            .fullPlaybackAuthCompletable(mActivity, mPlaybackSessionModel, true)
                                            .toObservable();
                                }
                            })
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(afterPlayerUpdate, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handlePlaybackSessionError(throwable);
                        }
                    });
        }
    }

    @Override
    public void onSkipToNext() {
        // Skipping is ignored for live media.
        if (mPlaybackSessionModel.getMediaType() != LIVE) {
            playNextVod();
        }
    }

    @Override
    public void onCloseButtonSelected() {
        // The close button behaves like back, including its mode-dependent teardown.
        onBackPressed();
    }

    @Override
    public boolean hasNextVod() {
        // Live sessions never report a next item.
        return mPlaybackSessionModel.hasNextVod() && (mPlaybackSessionModel.getMediaType() != LIVE);
    }

    @Override
    public void sendPlaybackToRemote() {
        // Logged before the handoff, so it is recorded even if the remote call fails.
        SoftRemoteAnalytics.logShiftToTV();
        // If Player... save seek position
        if (mPlayer != null) {
            // Captured before the local reset so the device resumes where local playback stopped;
            // unlike updateLastSeekPosition, this also applies to live.
            mPlaybackContext.setSeekPosition(mPlayer.getMediaTime());
        }

        SoftRemote.getInstance().playRemotely(mPlaybackContext, mPlaybackSessionModel);

        // After the handoff the local player returns to the thumbnail and goes IDLE.
        resetPlayerToThumbnailState();
    }

    private void updateLastSeekPosition() {
        // Only VOD positions are saved; live media keeps its context seek position unchanged.
        if (mPlayer != null && (mPlaybackContext.getMediaType() == VOD)) {
            mPlaybackContext.setSeekPosition(mPlayer.getMediaTime());
        }
    }

    /**
     * Resets the player to the initial thumbnail state.
     */
    private void resetPlayerToThumbnailState() {
        if (mPlayer != null) {
            // The position is read while the player is still running, before it is terminated.
            updateLastSeekPosition();
            mPlayer.terminate();
        }
        if (mPlaybackController != null) {
            mPlaybackController.resetControls();
            unregisterAudioObserver();
        }

        // Hides every playback surface, returns to portrait, tells the activity playback ended,
        // and goes IDLE.
        mPlayerContainer.setVisibility(View.GONE);
        mPlaybackControls.setVisibility(View.INVISIBLE);
        mInlineControls.setVisibility(View.GONE);
        mEomView.setVisibility(View.GONE);
        mActivityCallbacks.updateOrientation(false);
        mActivityCallbacks.onPlaybackEnded();
        setCurrentMode(IDLE);
    }

    /**
     * Private onPlayingVodEndInFullScreenMode
     * if this VOD was in series attempt to show next vod
     */
    private void onPlayingVodEndInFullScreenMode() {
        // Each value is null-checked, so the end-of-media view receives null for any missing
        // series, current or next item.
        SeriesItem series = (mPlaybackSessionModel.getCurrentPlayingSeries() != null) ?
                (SeriesItem) mPlaybackSessionModel.getCurrentPlayingSeries().getVodData() : null;
        OnDemandItem currentVod = (mPlaybackSessionModel.getCurrentPlayingItem() != null) ?
                (OnDemandItem) mPlaybackSessionModel.getCurrentPlayingItem().getVodData() : null;
        OnDemandItem nextVod = (mPlaybackSessionModel.getNextVod() != null) ?
                (OnDemandItem) mPlaybackSessionModel.getNextVod().getVodData() : null;

        mEomView.show(series, currentVod, nextVod);
    }

    /**
     * updatePlaybackContext
     * fills the PlaybackContext from the current PlaybackSessionModel
     */
    private void updatePlaybackContext() {
        // The next-VOD path can reach this without the public initPlayback having created a
        // context.
        if (mPlaybackContext == null) {
            mPlaybackContext = new PlaybackContext();
        }

        mPlaybackContext.setRefId(mPlaybackSessionModel.getRefId());
        mPlaybackContext.setMediaType(mPlaybackSessionModel.getMediaType());

        // Live media gets duration 0, which leaves its seek position untouched below.
        long mediaDuration = (mPlaybackContext.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE) ?
                0 : mPlaybackSessionModel.getCurrentPlayingItem().getDuration();

        updatePlaybackContextSeekPosition(mediaDuration);
    }

    /**
     * Sets the PlaybackContext's duration and, for media with a duration, its seek position:
     * the requested position, or else the stored resume position.
     *
     * @param mediaDuration long
     */
    protected void updatePlaybackContextSeekPosition(long mediaDuration) {
        mPlaybackContext.setDuration(mediaDuration);
        if (mediaDuration > 0) {
            // For example, with duration 600000 a requested 45000 is used as is, while a requested
            // 0 falls back to the stored position from AppUtils.
            mPlaybackContext.setSeekPosition((mRequestedSeekPos > 0) ? mRequestedSeekPos :
                    AppUtils.getMediaSeekPosition(mPlaybackSessionModel.getRefId(), mediaDuration));
        }
        mRequestedSeekPos = 0; // a requested position is used only once
    }

    private MobiLog getLog() {
        return MobiLog.getLog();
    }

    /**
     * Check playing item and make overlay visible if item is not Vevo or Dailymotion one.
     * mPlaybackSessionModel may not be initialized yet.
     */
    protected void setOverlayVisibleIfNotPlayingThirdPartyContent() {
        // True only for VOD whose media class is VEVO or exactly "dailymotion"; live and unloaded
        // sessions count as paid content.
        boolean noPayment = false;
        if (mPlaybackSessionModel != null &&
                (mPlaybackSessionModel.getMediaType() == VOD)) {
            OnDemandItem vod = (OnDemandItem) mPlaybackSessionModel.getCurrentPlayingItem().getVodData();
            if (vod.getData() != null) {
                String mediaClass = vod.getData().media_class;
                noPayment = VEVO.toString().equals(mediaClass) || "dailymotion".equals(mediaClass);
            }
        }

        if (!noPayment) {
            // Posted through the view so it is ordered after any earlier post from
            // setOverlayInvisible.
            mOverlayView.post(new Runnable() {
                @Override
                public void run() {
                    mOverlayView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setOverlayInvisible() {
        mOverlayView.post(new Runnable() {
            @Override
            public void run() {
                mOverlayView.setVisibility(View.GONE);
            }
        });
    }

    private void logMediaPlayEvent() {
        // Live logs channel and program; any other media logs the VOD item and series; a
        // VideoPlayEvent follows in both cases.
        if (mPlaybackSessionModel.getMediaType() == LIVE) {
            MobiLog.getLog().getContentInfo().update(
                    mPlaybackSessionModel.getCurrentPlayingItem().getChannelData(),
                    mPlaybackSessionModel.getCurrentPlayingProgram().getProgramData());
        } else {
            MobiLog.getLog().getContentInfo().update(
                    (OnDemandItem) mPlaybackSessionModel.getCurrentPlayingItem().getVodData(),
                    mPlaybackSessionModel.getCurrentPlayingSeriesItem());
        }
        MobiLog.getLog().handleEvent(new VideoPlayEvent());
    }

    /**
     *
     * @return true if the item was never played before, or the item that
     * was played had been completed and taken out of recent/in progress.
     */
    private boolean isNotInRecent() {
        boolean isNotInRecent = true;
        // Example: duration 3600, stored position 0 or 3600 gives true, 1200 gives false; live is
        // always true.
        if (mPlaybackSessionModel.getMediaType() != LIVE) {
            long duration = mPlaybackSessionModel.getCurrentPlayingItem ().getDuration();
            long seekPos = AppUtils.getMediaSeekPosition (mPlaybackSessionModel.getRefId (), duration);
            if (seekPos != 0 && seekPos != duration) {
                isNotInRecent = false;
            }
        }
        return isNotInRecent;
    }

    /**
     *
     * @param e Throwable
     */
    private void handlePlaybackSessionError(Throwable e) {
        // Inline failures go quietly to the activity's error transition and IDLE; other modes show
        // a media alert built from the error.
        mProgressBar.setVisibility(View.GONE);
        getLog().w(TAG, "Can't play content, error fetching details and authentication status");
        if (getCurrentMode() == INLINE) {
            mActivityCallbacks.onInlineToErrorTransition();
            setCurrentMode(IDLE);
        } else {
            MediaUtils.showMediaAlert(mActivity, null, e);
        }
    }

// ======================================================================================
// ================ InlineControlListener
// ======================================================================================

    private InlineControlListener controlListener = new InlineControlListener() {
        @Override
        public void onInlinePlayerSelected() {
            mProgressBar.setVisibility(View.GONE);
            startFullScreenPlayback();
        }
    };

// ======================================================================================
// ================ Classes
// ======================================================================================

    /**
     * Activity that hosts this fragment must implement the following methods.
     */
    public interface InlineCallbacks {
        void onEnterFullScreen();

        void onFullScreenToInlineTransition();

        void onInlineToErrorTransition();

        /**
         * This fragment passes AppManager.isMobile() when entering full screen and false when
         * going inline or resetting.
         */
        void updateOrientation(boolean landscape);

        /**
         * Either VideoPlaybackFragment or InlinePlaybackFragment successfully created
         * playing state.
         */
        void onInlinePlaybackStarted();

        /**
         * Called whenever a non-inline controller is installed.
         */
        void setUpPlayer();

        /**
         * Called from every reset to the thumbnail state.
         */
        void onPlaybackEnded();

        /**
         * Called after a handled back press, with the current reference id.
         */
        void onContentChanged(String refId);
    }

    /**
     * Player status handling.
     */
    private class FragmentStatusCallback extends SimpleStatusCallback {
        @Override
        public void onEndOfMedia() {
            sUserModifiedAudioInInline = false; // clear any user modification state
            // Inline media returns to the thumbnail at its end; full-screen media shows the
            // end-of-media view instead.
            if (getCurrentMode() == INLINE) {
                resetPlayerToThumbnailState();
            } else {
                onPlayingVodEndInFullScreenMode();
            }
        }

        @Override
        public void onError(ErrorAlert.Builder errorBuilder) {
            sUserModifiedAudioInInline = false; // clear any user modification state
            // Ignored once detached; in full screen with a builder a non-cancelable alert is
            // queued and the player left alone, otherwise the player resets.
            if (!InlinePlaybackFragment.this.isDetached()) {
                if (getCurrentMode() == FULL_SCREEN && errorBuilder != null) {
                    errorBuilder.isCancelable(false).queue();
                } else {
                    resetPlayerToThumbnailState();
                }
            }
        }

        @Override
        public void onPaused() {
            // Keeps the saved position current for getMediaSeekPosition and the next start.
            updateLastSeekPosition();
        }

        @Override
        public void onStopped() {
            updateLastSeekPosition();
        }

        @Override
        public void onPlaying () {
            // The overlay is hidden once frames are playing and shown again while buffering,
            // except for Vevo and Dailymotion.
            setOverlayInvisible();
        }

        @Override
        public void onBuffering(int seconds) {
            setOverlayVisibleIfNotPlayingThirdPartyContent();
        }
    }
}
