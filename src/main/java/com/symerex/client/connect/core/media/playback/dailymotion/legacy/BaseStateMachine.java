/*
 * Turns playback events reported from a WebView into a current player state and forwards each one
 * to an IMediaCallback. It also measures startup time, buffering time and total playback time into
 * a MediaLog. Each public on... method is an entry point that updates mCurrentState and the timing
 * fields through the protected media... helpers before it notifies the callback. The timing uses a
 * few shared fields: a start flag for the first playing event, the start of the open playback
 * segment and the start of the open buffering span, where 0 means that none is open. The
 * four-argument setCallback must run before any event that touches the log, since it assigns
 * mMediaLog and resets the timing fields.
 */
package com.symerex.client.connect.core.media.playback.dailymotion.legacy;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.media.IMediaCallback;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.constants.MediaPlayerState;
import com.symerex.client.media.log.MediaLog;
import com.symerex.client.media.stats.MediaStats;
import com.symerex.client.util.AppUtil;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.ServerClock;

/**
 * Base class for state machines that track playback events reported by a {@link WebView}
 */
public abstract class BaseStateMachine {
    public static final String TAG = BaseStateMachine.class.getSimpleName();

    protected Context mContext;

    protected IMediaCallback mCallback;

    protected Handler mHandler;

    /**
     * Last state set by an event; null until the first playing, pause, stop, ad-start or error
     * event.
     */
    protected MediaPlayerState mCurrentState;

    protected final WebView mWebView;

    /**
     * Playback position in seconds, as last passed to onMediaTimeChanged; 0 until then.
     */
    protected int mCurrentMediaTime;

    protected MediaLog mMediaLog;

    /**
     * Set true once onStarted arrives and not reset by this class.
     */
    protected boolean mInitialStartReceived;
    /**
     * True from initMediaLog until the first playing event; while it is true, buffering spans are
     * not timed, so startup buffering counts only toward startup time.
     */
    private boolean mStartFlag;
    /**
     * Server time at which the open playback segment began, or 0 when no segment is open.
     */
    private long mCurrentStartTimeMS;
    /**
     * Sum of closed playback segments in milliseconds, written to the log as its duration on stop.
     */
    private long mTotalPlaybackDurationMS;
    private MediaStats mMediaStats;

    /**
     * Server time at which the open buffering span began, or 0 when none is open.
     */
    private long mBufferStartTimeMS;


    /**
     * Creates a state machine that manages events from {@link WebView}
     * 
     * @param context
     *            : context the state machine operates on
     * @param callback
     *            : callback that is updated about media events
     * @param webView
     *            : {@link WebView} that is playing the media
     */
    public BaseStateMachine(Context context, IMediaCallback callback, WebView webView) {
        // The handler is bound to the main looper of the context, so the context must not be null.
        mContext = context;
        mCallback = callback;
        mWebView = webView;
        mHandler = new Handler(context.getMainLooper());
        mInitialStartReceived = false;
    }

    /**
     * Replaces only the callback; the log and timing state stay as they were.
     */
    public void setCallback(IMediaCallback callback) {
        mCallback = callback;
    }

    /**
     * Also installs the media log and params, then resets all timing through initMediaLog.
     */
    public void setCallback(IMediaCallback callback, MediaLog mediaLog, PlayableParams params, String url) {
        mCallback = callback;
        mMediaLog = mediaLog;
        mPlayableParams = params;
        initMediaLog();
    }

    protected PlayableParams mPlayableParams;
    
    /**
     * Clears every timing field and zeroes startup time and duration in the log, so the next run
     * starts a fresh measurement; mMediaLog must already be set.
     */
    protected void initMediaLog() {
        mStartFlag = true;
        mCurrentStartTimeMS = 0;
        mBufferStartTimeMS = 0;
        mTotalPlaybackDurationMS = 0;
        mMediaStats = new MediaStats();
        mMediaLog.setStartupTime(0);
        mMediaLog.setDuration(0);
    }    
    
    /**
     * Opens a buffering span only after startup and only if none is open, so repeated buffering
     * events keep the earliest start time.
     */
    protected void startBuffering() {
        if (!mStartFlag) {
            if (mBufferStartTimeMS == 0)
                mBufferStartTimeMS = ServerClock.getInstance().getCurrentServerTimeMillis();
        }
    }
    
    /**
     * Closes the open span and adds its length to the log; e.g. a span opened at server time 10000
     * and closed at 12500 adds 2500 ms. The reset to 0 stops the same span from being added twice.
     */
    protected void stopBuffering() {
        if (!mStartFlag) {
            if (mBufferStartTimeMS > 0) {
                mMediaLog.addBufferDuration(ServerClock.getInstance().getCurrentServerTimeMillis() - mBufferStartTimeMS);
                mBufferStartTimeMS = 0;
            } 
        }
    }    
    
    public MediaPlayerState getPlayerState() {
        return mCurrentState;
    }

    /**
     * Marks where startup timing begins; the first mediaPlaying measures startup time from here.
     */
    protected void mediaStarted() {
        mCurrentStartTimeMS = ServerClock.getInstance().getCurrentServerTimeMillis();
    }
    
    /**
     * The first call after initMediaLog records startup time, and later calls close any open
     * segment into the total; then a new segment opens. E.g. start at 1000 and first playing at
     * 3000 give a startup time of 2000, with a segment opening at 3000; a pause at 8000 then adds
     * 5000. Consecutive playing events, such as ad then content, add up with no gap.
     */
    protected void mediaPlaying() {
        stopBuffering();
        if (mStartFlag) {
            mMediaLog.setStartupTime(ServerClock.getInstance().getCurrentServerTimeMillis() - mCurrentStartTimeMS);
            mStartFlag = false;
        } else if (mCurrentStartTimeMS > 0) {
            mTotalPlaybackDurationMS += ServerClock.getInstance().getCurrentServerTimeMillis() - mCurrentStartTimeMS;
        }
        mCurrentStartTimeMS = ServerClock.getInstance().getCurrentServerTimeMillis();
    }

    /**
     * Closes the open segment into the total; a pause with no open segment adds nothing.
     */
    protected void mediaPaused() {
        if (mCurrentStartTimeMS > 0) {
            mTotalPlaybackDurationMS += ServerClock.getInstance().getCurrentServerTimeMillis() - mCurrentStartTimeMS;
            mCurrentStartTimeMS = 0;
        }
    }

    /**
     * Saves network, signal strength and battery level to the log, skipping a battery reading of
     * "NA". It then closes any open segment and writes the total as the log duration.
     */
    protected void mediaStopped() {
        stopBuffering();
        
        NetworkUtil.SymeRexNetworkInfo info = NetworkUtil.getNetworkInfo(mContext);
        mMediaLog.setNetworkEnd(info.subTypeName);
        mMediaLog.setSignalStrength(info.signalStrength);  
        String batteryLevel = AppUtil.getBatteryLevel(mContext);
        if (!"NA".equalsIgnoreCase(batteryLevel)) {
            mMediaLog.setBatteryLevel(Integer.valueOf(batteryLevel));
        }        
        
        // The open segment is added and its start time reset, so a second stop call, such
        // as onEndOfMedia followed by onStopped, does not add this span again.
        if (mCurrentStartTimeMS > 0) {
            mTotalPlaybackDurationMS += ServerClock.getInstance().getCurrentServerTimeMillis() - mCurrentStartTimeMS;
            mCurrentStartTimeMS = 0;
        }        

        mMediaLog.setDuration(mTotalPlaybackDurationMS);
    }

    /**
     * Sets the ERROR state and records the code and description in the log before notifying the
     * callback.
     */
    protected void sendError(String description, long errorCode) {        
        mCurrentState = MediaPlayerState.ERROR;
        mMediaLog.setFinishType(MediaConstants.MEDIA_FINISH_TYPE.ERROR);
        mMediaLog.setFirmwareErrorMessage(errorCode, description);
        if (mCallback != null) {
            mCallback.onError(description, errorCode);
        }        
    }    
    
    public int getCurrentMediaTime() {
        return mCurrentMediaTime;
    }
    
    /**
     * Leaves mCurrentState unchanged; it only starts the startup timer through mediaStarted.
     */
    public void onStarted() {
        MobiLog.getLog().i(TAG, "onStarted()");
        // TODO: Check if the current state should move to
        // MediaPlayerState.STARTED?
        mInitialStartReceived = true;
        mediaStarted();
        if (mCallback != null) {
            mCallback.onStarted();
        }
    }

    /**
     * The callback always receives 0 as the buffering value.
     */
    public void onBuffering() {
        MobiLog.getLog().i(TAG, "onBuffering()");  
        startBuffering();
        if (mCallback != null) {
            mCallback.onBuffering(0);
        }
    }

    /**
     * This and onAdPlaying feed the same timing, so ad playback counts toward startup time and
     * total duration.
     */
    public void onPlaying() {
        MobiLog.getLog().i(TAG, "onPlaying(), mCurrentState:" + mCurrentState);
        mediaPlaying();
        mCurrentState = MediaPlayerState.PLAYING_CONTENT;
        if (mCallback != null) {
            mCallback.onPlaying();
        }
    }

    public void onPaused() {
        MobiLog.getLog().i(TAG, "onPaused()");
        mCurrentState = MediaPlayerState.PAUSED;
        mediaPaused();
        if (mCallback != null) {
            mCallback.onPaused();
        }
    }

    public void onStopped() {
        MobiLog.getLog().i(TAG, "onStopped()");
        mCurrentState = MediaPlayerState.STOPPED;
        mediaStopped();
        if (mCallback != null) {
            mCallback.onStopped();
        }
    }

    /**
     * Closes timing as onStopped does, but sets the finish type to EOM and leaves mCurrentState
     * unchanged.
     */
    public void onEndOfMedia() {
        MobiLog.getLog().i(TAG, "onEndOfMedia()");
        mediaStopped();
        mMediaLog.setFinishType(MediaConstants.MEDIA_FINISH_TYPE.EOM);
        if (mCallback != null) {
            mCallback.onEndOfMedia();
        }
    }

    /**
     * Media duration (in seconds) is specified and used to monitor media time.
     * 
     * @param durationSec
     *            in seconds
     */
    public void onMediaDuration(int durationSec) {
        MobiLog.getLog().i(TAG, "onMediaDuration() : duration (seconds) = {}", durationSec);
        // do not move the state to MediaContentState.PLAYING_CONTENT here
        if (mCallback != null) {
            mCallback.onMediaDuration(durationSec);
        }
    }

    /**
     * Current playback time (in seconds) is used to monitor media time.
     * 
     * @param currentTime
     *            in seconds
     */
    public void onMediaTimeChanged(int currentTime) {
        // Only stores the position; the callback is not told.
        MobiLog.getLog().i(TAG, "onMediaTimeChanged() : currentTime (seconds) = {}", currentTime);
        mCurrentMediaTime = currentTime;
    }

    /**
     * Sets PLAYING_AD without touching the timing fields; timing starts with the next playing
     * event.
     */
    public void onADStart(int duration) {
        MobiLog.getLog().i(TAG, "onADBegin() : duration = {}", duration);

        // TODO: Check if the current state should move to
        // MediaAdState.STARTED?
        mCurrentState = MediaPlayerState.PLAYING_AD;
        if (mCallback != null) {
            mCallback.onADBegin(duration);
        }
    }

    public void onAdPlaying() {
        MobiLog.getLog().i(TAG, "onAdPlaying(), mCurrentState:" + mCurrentState);
        mediaPlaying();
        mCurrentState = MediaPlayerState.PLAYING_AD;
        if (mCallback != null) {
            mCallback.onPlaying();
        }
    }

    /**
     * Leaves mCurrentState as it was, so it stays PLAYING_AD until the next playing, pause, stop
     * or error event.
     */
    public void onADFinish() {
        MobiLog.getLog().i(TAG, "onADEnd()");
        // TODO: Check if the current state should move to
        // MediaAdState.ENDED?
        if (mCallback != null) {
            mCallback.onADEnd();
        }
    }

    /**
     * Errors reported to the state machine are forwarded to the {@link IMediaCallback}
     * 
     * @param description
     * @param errorCode
     */
    public void onError(String description, String errorCode) {
        MobiLog.getLog().i(TAG, "onError() : description = {} : errorCode = {}", description, errorCode);
        // A code that is not a number is sent as 0; e.g. "abc" gives 0 while "12" gives 12.
        long lError = 0;
        try {
            lError = Long.parseLong(errorCode);
        } catch (NumberFormatException e) {
            
            MobiLog.getLog().w(TAG, "Exception parsing errorCode");
        }
        sendError(description, lError);
    }
}
