/*
 * Gives concrete players a shared playback lifecycle on top of a PlaybackInstance that each
 * subclass builds in createPlaybackInstance. startPlayback posts creation to the main-thread
 * Handler. The instance then reports back through the IMediaCallback methods here, which update
 * state and analytics and forward each event to the registered StatusCallback listeners. A stop
 * requested before the instance reports onPlaying or onStarted is held in mShouldStopOnceStarted
 * and replayed once it does. terminate and onError set mTerminated, which blocks every later
 * start. onStopped logs end statistics, drops the instance and releases the HDMI listener.
 */
package com.symerex.client.connect.core.media.playback;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.TimingLogger;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.media.VideoEndEvent;
import com.symerex.client.connect.core.log.event.media.VideoStartEvent;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.connect.core.media.playback.logging.VideoEngagementTask;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.HDMIListener;
import com.symerex.client.media.IMediaCallback;
import com.symerex.client.media.IPlaybackStatusListener;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.PlaybackInstance;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.log.MediaLog;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.util.NetworkUtil;

import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.SingleSubscriber;

/**
 * Implements common functionality for any media being played in the client.
 */
public abstract class BasePlayer implements IMediaCallback, IPlaybackStatusListener {
    public static final String TAG = BasePlayer.class.getSimpleName();
    /**
     * Extended-metadata field name read by needsMaiTai.
     */
    private static final String MAI_TAI_REQD_KEY = "em_maitai_chk_reqd_bsi";
    /**
     * A LinkedHashSet keeps listeners in the order they were added, so callbacks go out in that
     * order, and registering the same listener twice keeps a single entry.
     */
    private final LinkedHashSet<StatusCallback> mPlaybackListeners = new LinkedHashSet<>();
    /**
     * Null until the posted creation runnable fills it, and set back to null in onStopped; both
     * start paths create an instance only while it is null.
     */
    protected PlaybackInstance mPlaybackInstance;
    protected VideoEngagementTask mVideoEngagementTask;
    protected PlayableParams mPlayableParams;
    protected Context mContext;
    protected Handler mHandler;
    /**
     * Toggled through setRecentsLogging.
     */
    protected boolean mLogToRecents = true;
    /**
     * Set by onError; logVideoStopped reads it to record "error" as the end reason.
     */
    protected boolean mIsMediaError = false;
    /**
     * Set by onEndOfMedia and cleared when a new instance is created; onStopped reads it to decide
     * whether the stop counts as a user stop.
     */
    protected boolean mMediaCompleted = false;
    /**
     * Media position used across the clients in milliseconds
     */
    protected long mSeekPosition = 0;
    /**
     * Cleared at the start of every startPlayback call and set by whichever of onPlaying or
     * onStarted arrives first; stopPlayback reads it to choose between stopping now and deferring.
     */
    protected boolean mInstanceStarted = false; // used to track when playback has actually started (so it can be waited on before interacting with it)
    protected TimingLogger mTimingLogger;
    /**
     * Created lazily on the first onPlaying and released in onStopped.
     */
    private PlaybackHDMIListener mHdmiListener;
    private boolean mIsAdPlaying = false;
    /**
     * Holds the pending creation task so that a later startPlayback call can cancel it before it
     * runs.
     */
    private Runnable mPlaybackInstanceRunnable;
    private boolean mShouldStopOnceStarted = false; // used to stop playback as soon as started (if it needs to be stopped before its actually started)
    /**
     * Set by terminate and onError; nothing in this class sets it back to false, so a terminated
     * player can never start again.
     */
    private boolean mTerminated = false; // turns true when we start to terminate the player, prevents starting new player

    /**
     * The Handler is bound to the main looper, so instance creation runs on the main thread
     * whichever thread calls startPlayback. The engagement task is built here because stopPlayback
     * cancels it without a null check.
     */
    public BasePlayer(Context ctx) {
        mContext = ctx;
        mHandler = new Handler(Looper.getMainLooper());

        initVideoEngagementLogging();
    }

    /**
     * Interface of callback methods that could be invoked by the extending media instance.
     */
    public interface StatusCallback extends IMediaCallback {
        /**
         * Fired by interrupt after the player has already been terminated.
         */
        void onInterrupted();
        /**
         * Sent by onError to each listener right after the plain onError(String, long) call,
         * carrying the alert that createErrorBuilder prepared.
         */
        void onError(ErrorAlert.Builder errorBuilder);
    }

    /**
     * Adds listeners for specific playback callbacks.
     */
    public void addPlaybackListener(StatusCallback listener) {
        // Listener changes are synchronized on the set itself.
        synchronized (mPlaybackListeners) {
            mPlaybackListeners.add(listener);
        }
    }

    public void removePlaybackListener(StatusCallback listener) {
        synchronized (mPlaybackListeners) {
            mPlaybackListeners.remove(listener);
        }
    }

    public void clearPlaybackListeners() {
        synchronized (mPlaybackListeners) {
            mPlaybackListeners.clear();
        }
    }

    public void interrupt() {
        // Terminating first means listeners reacting to onInterrupted face a player that will
        // refuse any restart.
        terminate();
        for (StatusCallback listener: mPlaybackListeners) {
            listener.onInterrupted();
        }
    }

    /**
     * Used to disable this player instance and prevent playback.
     */
    public void terminate() {
        // The guard makes terminate idempotent, so stopPlayback runs only on the first call.
        if (!mTerminated) {
            mTerminated = true;
            stopPlayback();
        }
    }

    /**
     * @param logger a {@link TimingLogger} to use to time function of this beast
     */
    public final void setTimingLogger(TimingLogger logger) {
        mTimingLogger = logger;
    }

    /**
     * Starts playback from the very start!
     */
    public final void startPlayback() {
        // Position 0 ms at full volume (1.0f).
        startPlayback(0, 1.0f);
    }

    /**
     * Starts playback from the specified pos.
     *
     * Creates a playback instance if one is not present.
     *
     * @param pos playback position in milliseconds
     * @param initialVolume starting volume setting for this playback
     */
    public final void startPlayback(final long pos, final float initialVolume) {
        // Cleared so that a stop arriving before the new instance reports playing is deferred
        // rather than applied to nothing.
        mInstanceStarted = false;
        MobiLog.getLog().d(TAG, "startPlayback({}) playbackInstance:{}", pos, mPlaybackInstance);

        // Once terminated, start requests are dropped without any callback.
        if (!mTerminated) {
            // Cancelling the earlier pending task means that with rapid repeated calls only the
            // latest position and volume take effect.
            if (mPlaybackInstanceRunnable != null) {
                mHandler.removeCallbacks(mPlaybackInstanceRunnable);
            }

            mPlaybackInstanceRunnable = new Runnable() {
                @Override
                public void run() {
                    // The reference is cleared as soon as the task runs, so a later startPlayback
                    // does not try to remove a task that has already run.
                    mPlaybackInstanceRunnable = null;

                    // An existing instance is kept as it is; in that case this start only resets
                    // mInstanceStarted.
                    if (mPlaybackInstance == null) {
                        // Records the start position, which getMediaTime reports while no instance
                        // exists and which resumePlayback restarts from.
                        mSeekPosition = pos;
                        mMediaCompleted = false;

                        mPlaybackInstance = createPlaybackInstance(pos, initialVolume);
                        MobiLog.getLog().i(TAG, "created new Playback Instance: " + mPlaybackInstance + " should stop on start? " + mShouldStopOnceStarted);

                        // Applies the current closed-caption settings to the new instance right
                        // away.
                        updateCCSettings();
                    }
                }
            };

            // Posted rather than run directly, so creation happens after the current call returns
            // even when the caller is already on the main thread.
            mHandler.post(mPlaybackInstanceRunnable);
        }
    }

    /**
     * Implementing classes need to provide this
     */
    protected abstract PlaybackInstance createPlaybackInstance(long pos, float initialVolume);

    /**
     * Pauses playback at current position.
     */
    public void pausePlayback() {
        MobiLog.getLog().d(TAG, "pausePlayback()");
        if (mPlaybackInstance != null) {
            mPlaybackInstance.pause();
        }
    }

    /**
     * Resumes playback at current position.
     *
     * Begins playback at the current pos if no media prior to this;
     * should only be used if there is a playerInstance to resume OR calling before a proper startPlayback
     */
    public void resumePlayback() {
        MobiLog.getLog().d(TAG, "resumePlayback playbackInstance:{}", mPlaybackInstance);

        // Resumes only a paused instance; if the instance exists and is not paused, nothing
        // happens. With no instance, playback restarts from mSeekPosition, which this class sets
        // only at creation. For example, if an instance was created at 30000 ms and then stopped,
        // resume starts again at 30000 ms.
        if ((mPlaybackInstance != null) && (mPlaybackInstance.isPaused())) {
            mPlaybackInstance.resume();
        } else if (mPlaybackInstance == null) {
            startPlayback(mSeekPosition, 1.0f);
        }
    }

    /**
     * Stops this player.
     * Also, cancels any BI logged for playback.
     */
    public void stopPlayback() {
        MobiLog.getLog().d(TAG, "stopPlayback() playbackInstance:{}", mPlaybackInstance);
        // Engagement logging is cancelled on every stop request, deferred ones included.
        mVideoEngagementTask.cancelTask();

        // Before the instance reports starting, the stop is only recorded; stopPlaybackIfRequired
        // replays it from onPlaying or onStarted. This branch is taken even when no instance
        // exists yet.
        if (!mInstanceStarted) {
            MobiLog.getLog().d(TAG, "Invoked stop early, before player has properly started.");
            mShouldStopOnceStarted = true;
        } else if (mPlaybackInstance != null) {
            // The deferred flag is cleared, the instance is stopped and the status listener is
            // detached from the params, so a stopped instance no longer reports status through
            // them.
            mShouldStopOnceStarted = false;
            MobiLog.getLog().d(TAG, "Invoked stop on Playback Instance");
            mPlaybackInstance.stop();
            mIsAdPlaying = false;

            if (mPlayableParams != null) {
                mPlayableParams.setPlaybackStatusListener(null);
            }
        }
    }

    /**
     * Called from onStopped before mPlaybackInstance is nulled, which it needs to reach the media
     * log. It always records the end time and mSeekPosition as the end position. Per-session
     * figures such as startup time, bitrate, bytes and buffering are added only when both the
     * instance and its media log exist.
     */
    private void logVideoStopped() {
        if (mIsMediaError) {
            Analytics.updateEndReason("error");
            MobiLog.getLog().getMediaStats().setEndReason(MediaStats.EndReason.ERROR);
        }

        Analytics.updateMediaEndTimestamp();
        Analytics.updateMediaEndPosition(Long.toString(mSeekPosition));

        MobiLog.getLog().getMediaStats().VideoLastPosition = Long.toString(mSeekPosition);
        MobiLog.getLog().getMediaStats().updateMediaLastTimestamp();

        String contentTitle = getContentTitle();

        if (mPlaybackInstance != null) {
            MediaLog mediaLog = mPlaybackInstance.getMediaLog();
            if (mediaLog != null) {
                long consumedDuration = mediaLog.getDuration();

                Analytics.updateMediaStartupTime(String.valueOf(mediaLog.getStartupTime()));
                Analytics.updateConsumedMediaDuration(String.valueOf(consumedDuration));
                Analytics.updateBitRate(String.valueOf(mediaLog.getAvgBitrate()));
                Analytics.updateBytesReceived(String.valueOf(mediaLog.getBytesReceived()));
                Analytics.updateHighestVariant(mediaLog.getBestKnownVariant());

                Analytics.fillBufferingInfo(mediaLog.getBufferDurations(), mediaLog.getBufferCount());
                // The buffering and watch-duration events both use the media log's consumed
                // duration together with the subclass's content title.
                Analytics.logVideoBufferingDuration(contentTitle, consumedDuration);
                Analytics.logVideoWatchDuration(contentTitle, consumedDuration);

                MobiLog.getLog().getBufferingInfo().update(mediaLog);
                MobiLog.getLog().getMediaStats().update(mediaLog);
            }
        }

        Analytics.logVideoEnd(contentTitle);
    }

    /**
     * Seeks to a new position.
     *
     * @param positionMS the position to seek to
     */
    public void seek(long positionMS) {
        MobiLog.getLog().d(TAG, "seek({})", positionMS);

        // With no instance the seek is ignored and is not stored in mSeekPosition.
        if (mPlaybackInstance != null) {
            mPlaybackInstance.seek(positionMS);
        }
    }

    @Override
    public void onADBegin(int adBreakDuration) {
        // mIsAdPlaying is set here, cleared by onADEnd and by an immediate stop, and read by
        // isAdPlaying.
        mIsAdPlaying = true;
        for (StatusCallback listener: mPlaybackListeners) {
            listener.onADBegin(adBreakDuration);
        }
    }

    @Override
    public void onADEnd() {
        mIsAdPlaying = false;
        for (StatusCallback listener: mPlaybackListeners) {
            listener.onADEnd();
        }
    }

    @Override
    public void onBuffering(int percent) {
        for (StatusCallback listener: mPlaybackListeners) {
            listener.onBuffering(percent);
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onEndOfMedia() {
        // Marked completed before stopPlayback, so the onStopped that follows does not overwrite
        // the "end_of_media" reason with "user".
        mMediaCompleted = true;
        Analytics.updateEndReason("end_of_media");
        MobiLog.getLog().getMediaStats().setEndReason(MediaStats.EndReason.END_OF_MEDIA);

        for (StatusCallback listener: mPlaybackListeners) {
            listener.onEndOfMedia();
        }

        stopPlayback();
    }

    @Override
    public void onError(String msg, long errorCode) {
        MobiLog.getLog().d(TAG, "onError() : description = {} : errorCode = {}", msg, errorCode);
        // Sets the flag directly instead of calling terminate; the explicit stopPlayback below
        // does the stopping.
        mTerminated = true; // prevent trying to restart player instance after a fatal error

        // stop, error page is shown, set flag
        mIsMediaError = true;

        if(mPlaybackInstance != null) {
            mPlaybackInstance.setUserErrorMessage("Media playback error");
        }

        // The stop follows the same deferral rule as any other stop, so an error before the
        // instance starts only records a deferred stop.
        stopPlayback();

        // One builder is built, which also logs the error once, and every listener receives that
        // same builder.
        ErrorAlert.Builder errorBuilder = createErrorBuilder(msg, errorCode);

        for (StatusCallback listener: mPlaybackListeners) {
            listener.onError(msg, errorCode);
            listener.onError(errorBuilder);
        }
    }

    /**
     * Creates and Sets up the appropriate error message based on the MID, with any necessary analytics logging.
     */
    protected ErrorAlert.Builder createErrorBuilder(String msg, long errorCode) {
        Resources res = mContext.getResources();

        String errorType = "error_media";
        String errorTitle;
        String errorMessage;

        // The code is cast to int before matching. Codes 400, 401 and 403 set the type
        // "error_streaming" and then fall through to the generic title and message, which include
        // the code; any other unmatched code keeps "error_media". For example, 401 gives
        // "error_streaming" with the generic text showing 401, while 412 and 2000 each use their
        // own strings.
        switch ((int)errorCode) {
            case 400:
            case 401:
            case 403:
                errorType = "error_streaming";
            default:
                errorTitle = res.getString(R.string.media_error_title);
                errorMessage = res.getString(R.string.media_error_message, errorCode);
                break;

            case 412:
                errorType = "error_streaming";
                errorTitle = res.getString(R.string.stream_manager_maximum_stream_error_title);
                errorMessage = res.getString(R.string.stream_manager_maximum_stream_error);
                break;

            case 2000:
                errorType = "error_auth";
                errorTitle = res.getString(R.string.maitai_error_title);
                errorMessage = res.getString(R.string.maitai_error_message);
                break;
        }

        // The error is logged to analytics here, and the alert is built with noAnalytics.
        Analytics.logMediaError(errorType, msg, Long.toString(errorCode), errorTitle, errorMessage);

        ErrorAlert.Builder builder = new ErrorAlert.Builder(ErrorType.MEDIA_ERROR).title(errorTitle).message(errorMessage);
        builder.noAnalytics();

        return builder;
    }

    protected abstract String getContentTitle();

    /**
     * Needs mPlayableParams to be set, since it is read without a null check. The resolution label
     * is "SD" when the params' aspect ratio equals "4x3" ignoring case, and "HD" otherwise, null
     * included.
     */
    protected void fillMediaInfo(MediaLog mediaLog) {
        String closedCaptionState = ClosedCaptionManager.getInstance().getClosedCaptionState().toString();
        Analytics.fillMediaInfo(closedCaptionState, "English", mPlayableParams.getSkuID(),
                mediaLog.getMediaPlayer(), mediaLog.getMediaDecoder(),
                ("4x3".equalsIgnoreCase(mPlayableParams.getMediaAspectRatio()) ? "SD" : "HD"),
                mediaLog.getUrl(), mPlayableParams.getMediaAspectRatio(),
                "MOBIDRM", "2.2");

        MobiLog.getLog().getMediaPlayerInfo().update(mediaLog);
        MobiLog.getLog().getMediaInfo().update(mPlayableParams, mediaLog);
    }

    @Override
    public void onID3(byte[] bytes) {
    }

    @Override
    public void onMediaDuration(int duration) {
        MobiLog.getLog().d(TAG, "onMediaDuration() : duration = {}", duration);
        for (StatusCallback listener: mPlaybackListeners) {
            listener.onMediaDuration(duration);
        }
    }

    @Override
    public void onPaused() {
        MobiLog.getLog().d(TAG, "onPaused()");
        for (StatusCallback listener: mPlaybackListeners) {
            listener.onPaused();
        }
    }

    @Override
    public void onPlaying() {
        MobiLog.getLog().d(TAG, "onPlaying()");
        mInstanceStarted = true;

        // The HDMI listener is created on the first onPlaying only. If TV-out or HDMI is already
        // active, playback is blocked at once; a later plug-in is caught by the callback
        // registered in initializeHdmiListener.
        initializeHdmiListener(mContext);
        if (mHdmiListener.tvOut() || mHdmiListener.isHdmiConnected()) {
            blockExternalDisplay();
        }

        for (StatusCallback listener: mPlaybackListeners) {
            listener.onPlaying();
        }

        // Runs after the listeners hear onPlaying, so they see the start before any deferred stop
        // takes effect.
        stopPlaybackIfRequired();
    }

    /**
     * Initialized the HDMI listener so we can stop playback if its too late for the instance created right after start up.
     */
    private void initializeHdmiListener(Context context) {
        if (mHdmiListener == null) {
            // Registered against the same context that is passed in, and unregistered in
            // onStopped.
            mHdmiListener = new PlaybackHDMIListener(context);
            mHdmiListener.register(context);
            mHdmiListener.initHDMICallBack(new HDMIListener.OnHdmiCablePlugStatusChanged() {
                @Override
                public void onHDMIConnected(boolean plugged) {
                    if (plugged) {
                        blockExternalDisplay();
                    }
                }
            });
        }
    }

    /**
     * By this point onPlaying has set mInstanceStarted, so the stopPlayback inside terminate stops
     * the live instance instead of deferring. An error alert is then queued for the user.
     */
    private void blockExternalDisplay() {
        // if we need to block a TvOut when starting, we have to go all the way to playing before we can check for it, must terminate and stop playback
        terminate();

        new ErrorAlert.Builder(ErrorType.MEDIA_ERROR).
                title(R.string.content_error_title).
                message(R.string.hdmi_out_error).
                noAnalytics().
                queue();
    }

    /**
     * The flag is cleared before stopping, so the deferred stop runs once even if both onStarted
     * and onPlaying arrive.
     */
    private void stopPlaybackIfRequired() {
        if (mShouldStopOnceStarted) {
            mShouldStopOnceStarted = false;
            MobiLog.getLog().d(MobiLog.TAG, "Stop now that player is available and in correct state.");
            stopPlayback();
        }
    }

    @Override
    public void onPreempted() {
        MobiLog.getLog().d(TAG, "onPreempted()");
    }

    @Override
    public void onProgress(int percent) {
        MobiLog.getLog().d(TAG, "onProgress() : percent = {}", percent);
    }

    @Override
    public void onProgress(int start, int end) {
    }

    @Override
    public void onResumable() {
        MobiLog.getLog().d(TAG, "onResumable()");
    }

    /**
     * Called once the playback has started.
     */
    @Override
    public void onStarted() {
        MobiLog.getLog().d(TAG, "onStarted()");
        // Either onStarted or onPlaying may arrive first; each marks the instance started and
        // replays a pending stop.
        mInstanceStarted = true;
        MobiLog.getLog().getMediaStats().setEndReason(MediaStats.EndReason.PLAYBACK_NOT_ENDED);

        // Report video start analytics event
        MobiLog.getLog().handleEvent(new VideoStartEvent());
        stopPlaybackIfRequired();
    }

    @Override
    public void onStatus(String msg) {
        MobiLog.getLog().d(TAG, "onStatus() : description = {}", msg);
    }

    @Override
    public void onStopped() {
        MobiLog.getLog().d(TAG, "onStopped()");
        // A stop that did not come from reaching the end of the media is recorded as a user stop.
        if (!mMediaCompleted) {
            Analytics.updateEndReason("user");
            MobiLog.getLog().getMediaStats().setEndReason(MediaStats.EndReason.USER, "STOP");
        }
        MobiLog.getLog().handleEvent(new VideoEndEvent());
        logVideoStopped();

        // Nulled before stopPlayback, so that call skips stopping the instance again and only
        // cancels engagement logging, or records a deferred stop if the instance never reported
        // starting. A later start can then create a fresh instance.
        mPlaybackInstance = null;

        stopPlayback();

        for (StatusCallback listener: mPlaybackListeners) {
            listener.onStopped();
        }

        // Releases the receiver registered in onPlaying; the next onPlaying registers a new one.
        if (mHdmiListener != null) {
            mHdmiListener.unregister();
            mHdmiListener = null;
        }
    }

    @Override
    public void onUrlChanged(String msg, float percent) {
        MobiLog.getLog().d(TAG, "onUrlChanged() : url = {} : timeInSeconds = {}", msg, percent);
    }

    @Override
    public void onVideoSize(int width, int height) {
        MobiLog.getLog().d(TAG, "onVideoSize() : width = {} : height = {}", width, height);
    }

    @Override
    public void onMediaStats(com.symerex.client.media.stats.MediaStats mediaStats) {
        for(StatusCallback listener : mPlaybackListeners) {
            listener.onMediaStats(mediaStats);
        }
    }

    @Override
    public void onMediaMetadata(String mediaMetadata) {
        MobiLog.getLog().d(TAG, "onMediaMetadata() : jsonString = {}", mediaMetadata);
    }

    @Override
    public void playbackInitiated(boolean contentSwitch, boolean randomAccess) {
        // The assert is checked only when assertions are enabled; otherwise a null instance fails
        // on the next line.
        assert mPlaybackInstance != null;

        // The media log is passed straight to fillMediaInfo without a null check.
        MediaLog mediaLog = mPlaybackInstance.getMediaLog();
        fillMediaInfo(mediaLog);

        // Start statistics are reset only for random-access starts. MobiLog clamps the start
        // position to at least 0 while Analytics gets the raw value, so a seek position of -1 is
        // logged as "-1" and "0" respectively.
        if (randomAccess) {
            Analytics.resetMediaStatsInfo();
            Analytics.updateMediaStartTimestamp();
            Analytics.updateMediaStartPosition(String.valueOf(mPlayableParams.getSeekPosition()));

            MobiLog.getLog().getMediaStats().VideoStartPosition = String.valueOf(Math.max(0, mPlayableParams.getSeekPosition()));
            MobiLog.getLog().getMediaStats().updateMediaStartedTimestamp();
        }
    }

    /**
     * Sets up the task that logs video engagement for this player.
     */
    private void initVideoEngagementLogging() {
        // The provider reads live state on each call: media time falls back to mSeekPosition and
        // the media log is null while no instance exists.
        mVideoEngagementTask = new VideoEngagementTask(new VideoEngagementTask.MediaStatsProvider() {

            @Override
            public long getMediaTime() {
                return BasePlayer.this.getMediaTime();
            }

            @Override
            public MediaLog getMediaLog() {
                return mPlaybackInstance != null ? mPlaybackInstance.getMediaLog() : null;
            }

        });
    }

    public boolean isPlaying() {
        return (mPlaybackInstance != null && mPlaybackInstance.isPlaying());
    }

    public boolean isAdPlaying() {
        return mIsAdPlaying;
    }

    public long getMediaTime() {
        // With no instance this returns the position the last instance was created at, or 0 if
        // none was ever created.
        return mPlaybackInstance != null ? mPlaybackInstance.getMediaTime() : mSeekPosition;
    }

    public void updateCCSettings() {
        if (mPlaybackInstance != null) {
            mPlaybackInstance.showClosedCaption(ClosedCaptionManager.getInstance().getClosedCaptionSettings());
        }
    }

    /**
     * Checks extended metadat for the "em_maitai_chk_reqd_bsi" to see if the mai tai call needs to be made.
     */
    protected boolean needsMaiTai(List<ExtendedMetaData> extendedInfoList) {
        // The first entry with the key and exactly one value decides the result.
        // Boolean.parseBoolean gives true only for "true" in any letter case. An entry with the
        // key but zero or several values is skipped and the search goes on, and an empty list
        // gives false.
        boolean needsMaiTai = false;

        for (ExtendedMetaData extMetaData : extendedInfoList) {
            if (MAI_TAI_REQD_KEY.equals(extMetaData.fieldName) && extMetaData.fieldValue.size() == 1) {
                needsMaiTai = Boolean.parseBoolean(extMetaData.fieldValue.get(0));
                break;
            }
        }

        return needsMaiTai;
    }

    /**
     * The stream supported depends on the network type and the aspect ratio.
     * A mapping table is used to define the network and aspect ratio to stream configuration.
     *
     * Block the user from streaming if the switch group isn't in the table.
     */
    protected String getSwitchGroup(MediaConstants.MEDIA_TYPE mediaType, String aspectRatio) {
        // An empty result blocks streaming. The config table is chosen by media type and player
        // type, then parsed as JSON that maps the current network type to an object mapping aspect
        // ratios to switch groups. RECORDING and other types fall to the outer default, leave the
        // table null and return "".
        String switchGroup = "";
        String switchGroupTable = null;

        String transport = getMediaTransport(mediaType);
        PlayerType playerType = getPlayerType(transport);
        switch (mediaType) {
            case LIVE:
                switch (playerType) {
                    case HLS_EXO:
                        switchGroupTable = ClientConfigManager.getInstance().getString("tv_hls5_switchgroup");
                        break;
                    case DASH_EXO:
                        switchGroupTable = ClientConfigManager.getInstance().getString("tv_dash_switchgroup");
                        break;
                    default:
                        MobiLog.getLog().w(TAG, "Unrecognized Player Type! switch group not defined.");
                        break;
                }
                break;
            case VOD:
                switch (playerType) {
                    case HLS_EXO:
                        switchGroupTable = ClientConfigManager.getInstance().getString("vod_hls5_switchgroup");
                        break;
                    case DASH_EXO:
                        switchGroupTable = ClientConfigManager.getInstance().getString("vod_dash_switchgroup");
                        break;
                    default:
                        MobiLog.getLog().w(TAG, "Unrecognized Player Type! switch group not defined.");
                        break;
                }
                break;
            default:
                break;
        }

        // A missing table leaves the result empty, as does a missing network-type key, a missing
        // aspect-ratio key or invalid JSON, since each of these throws JSONException before
        // switchGroup is assigned.
        if (switchGroupTable != null) {
            try {
                JSONObject jsonObject = new JSONObject(switchGroupTable);
                String networkType = NetworkUtil.getNetworkType(mContext);

                switchGroup = jsonObject.getJSONObject(networkType).getString(aspectRatio);
            } catch (JSONException e) {
                // switchGroup is block streaming
            }
        }

        return switchGroup;
    }

    public boolean isMediaCompleted() {
        return mMediaCompleted;
    }

    public void setRecentsLogging(boolean logToRecents) {
        mLogToRecents = logToRecents;
    }

    public SingleSubscriber<Boolean> createRecentSubscriber(final String fromFragment) {
        // Logs under the caller-supplied tag and unsubscribes after either outcome, so every
        // subscriber handles exactly one result.
        return new SingleSubscriber<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                MobiLog.getLog().d(fromFragment, "Recents API call - Success");
                unsubscribe();
            }

            @Override
            public void onError(Throwable error) {
                MobiLog.getLog().e(fromFragment, "Error while using recents API: " + error.getMessage());
                unsubscribe();
            }
        };
    }

    /**
     * Get media transport type based on content type.
     *
     * @param mediaType Type of asset to play
     */
    String getMediaTransport(MediaConstants.MEDIA_TYPE mediaType) {
        ClientConfigManager ccm = ClientConfigManager.getInstance();
        String mediaTransport = "";

        // LIVE and VOD read through getTransport, RECORDING reads a plain string, and any other
        // type returns "".
        if (mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            mediaTransport = ccm.getTransport("tv_transport");
        } else if (mediaType == MediaConstants.MEDIA_TYPE.VOD) {
            mediaTransport = ccm.getTransport("vod_transport");
        } else if (mediaType == MediaConstants.MEDIA_TYPE.RECORDING) {
            mediaTransport = ccm.getString("recording_transport");
        }

        return mediaTransport;
    }

    PlayerType getPlayerType(String mediaTransport) {
        PlayerType playerType;
        // Transport names are compared without regard to case. Anything other than HLS5 or DASH,
        // "" included, falls back to DASH_EXO with a warning.
        if (MediaConstants.MEDIA_TRANSPORT.HLS5.name().equalsIgnoreCase(mediaTransport)) {
            playerType = PlayerType.HLS_EXO;
        } else if (MediaConstants.MEDIA_TRANSPORT.DASH.name().equalsIgnoreCase(mediaTransport)) {
            playerType = PlayerType.DASH_EXO;
        } else {
            MobiLog.getLog().w(TAG, "getPlayerType(), Unrecognized media transport type! Defaulting to DASH_EXO player");
            playerType = PlayerType.DASH_EXO;
        }

        return playerType;
    }
}
