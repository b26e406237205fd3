/*
 * Runs one media playback: it records a MediaLog, holds back the subclass's play() until a
 * StreamManager authorizes it, and turns player events raised by subclasses into timing
 * bookkeeping plus forwarded IMediaCallback calls. initiatePlayback builds the log and the stream
 * sessions, sends "play", and on authorization posts play() onto the main-looper handler; a
 * stream-manager error sends "abandon" and goes through onError. The event methods share start and
 * buffer timestamps and a running playback total read from ServerClock. onStopped, onPaused and
 * onResuming send "stop", "pause" and "resume" to the StreamManager, so they need initiatePlayback
 * to have run. Player controls only log "not supported" and return false, 0 or null until a
 * subclass overrides them.
 */
package com.symerex.client.media;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TimingLogger;

import com.symerex.client.media.StreamManager.SymeRexStreamManagerSession;
import com.symerex.client.media.StreamManager.StreamManager;
import com.symerex.client.media.StreamManager.StreamManagerListener;
import com.symerex.client.media.StreamManager.StreamSession;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.log.MediaLog;
import com.symerex.client.media.stats.MediaStats;
import com.symerex.client.mediaengine.ExoCaptionOptions;
import com.symerex.client.util.AppUtil;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.ServerClock;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PlaybackInstance {
    private final Logger mLogger = LoggerFactory.getLogger(PlaybackInstance.class);

    /**
     * Bound to the main looper, so play() and onError() run on the main thread whatever thread the
     * StreamManagerListener callbacks arrive on.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected IMediaCallback mCallback;
    protected MediaLog mMediaLog;

    // static ref to params passed in during media initialization
    private static MediaInitParams sInitParams;
    /**
     * Null until initiatePlayback; being non-null is what rejects a second initiatePlayback, and
     * onStopped, onPaused and onResuming dereference it with no null check.
     */
    private StreamManager mStreamManager;
    /**
     * A single accumulator for the whole playback; onGotStats feeds every stats JSON into it and
     * copies its totals into the MediaLog.
     */
    private final MediaStats mMediaStats = new MediaStats();

    // fields for updating MediaLog
    private boolean mStartFlag = true; // only the first "Playing" event is used for startupTime tracking
    /**
     * Sum of all closed playing intervals in ms; onStopped writes it to the MediaLog as the
     * duration.
     */
    private long mTotalPlaybackDurationMS = 0;
    /**
     * Server time at which the current playing interval opened, or 0 when no interval is open, as
     * after onPaused.
     */
    private long mCurrentStartTimeMS = 0;
    /**
     * Server time at which a mid-playback stall began, or 0 when no stall is being timed.
     */
    private long mBufferStartTimeMS = 0;

    /**
     * Static, so one MediaInitParams is shared by every instance; it must be set before
     * initiatePlayback or onStopped, which both dereference it.
     */
    static void setInitParams(MediaInitParams initParams) {
        sInitParams = initParams;
    }

    static MediaInitParams getInitParams() {
        return sInitParams;
    }


    /**
     * This should be called only once (for a single playback).
     *
     * 1.) Initiate MediaLog
     * 2.) Init play() call for the StreamManagers
     * 3.) play(..) from the subclass
     */
    protected void initiatePlayback(
            final Activity activity,
            final String url,
            final PlayableParams params,
            final int playID,
            final StreamSession externalStreamSession,
            final TimingLogger timingLogger
    ) {
        // A non-null StreamManager means a playback was already started on this instance.
        if (mStreamManager != null) {
            throw new AssertionError("initiatePlayback() should be called only once");
        }

        initializeMediaLog(activity, url, params, playID);

        // setup and make the StreamManager's play() call
        final List<StreamSession> streamSessionList = new ArrayList<>(2);
        if (externalStreamSession != null) {
            streamSessionList.add(externalStreamSession);
        }
        // Sessions are ordered with the external one first; the SymeRex session is added only when
        // both the global init flag and this playable's flag allow it.
        if (sInitParams.isStreamManagerEnabled() && params.useMobiStreamManager()) {
            streamSessionList.add(new SymeRexStreamManagerSession(sInitParams, params, url));
        }
        mStreamManager = new StreamManager(params, streamSessionList);
        mStreamManager.sendAction("play", new StreamManagerListener() {

            @Override
            public void onStreamManagersAuthorizedPlayback(final Bundle playbackUrlBundle) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timingLogger != null) {
                            timingLogger.addSplit("(media lib) stream manager authorized");
                        }

                        // The caller's URL wins when valid; otherwise the URL the stream managers
                        // returned under "ExternalUrl" is played.
                        String mediaUrl = MobiUtil.isValid(url) ? url : playbackUrlBundle.getString("ExternalUrl");
                        play(activity, mediaUrl, params, timingLogger);
                    }
                });
            }

            @Override
            public void onStreamManagerError(final String errorMessage, final long errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // "abandon" goes out before onError, which then marks the log as ERROR and
                        // runs onStopped(false), so a "stop" action follows as well.
                        mStreamManager.sendAction("abandon", null);
                        onError(errorMessage, errorCode);
                    }
                });
            }

        });
    }

    /**
     * The startup time is first set to an absolute server time; onPlaying later replaces it with
     * the elapsed ms if onStarted opened an interval.
     */
    protected void initializeMediaLog(Activity activity, String url, PlayableParams params, int playID) {
        // Start() of the media instance has been called.
        mMediaLog = new MediaLog();
        mMediaLog.setPlayCount(playID);
        mMediaLog.setUrl(url);
        mMediaLog.setMediaType(params.getMediaType());
        NetworkUtil.SymeRexNetworkInfo networkInfo = NetworkUtil.getNetworkInfo(activity);
        mMediaLog.setNetworkStart(networkInfo.subTypeName);
        mMediaLog.setUrl(url);
        mMediaLog.setStartupTime(ServerClock.getInstance().getCurrentServerTimeMillis());
        mMediaLog.setDuration(0l);
    }



    public PlaybackInstance() {
        // empty for use by subclasses:
    }

    protected PlaybackInstance(final IMediaCallback callback) {
        mCallback = callback;
    }

    /**
     * This is to be implemented by the sub-class and should initiate the actual media playback.
     */
    protected abstract void play(
            Activity activity,
            final String url,
            PlayableParams params,
            final TimingLogger timingLogger);

    public void setCallback(IMediaCallback callback) {
        mCallback = callback;
    }

    public MediaLog getMediaLog() {
        return mMediaLog;
    }


    /**
     * Default for players that don't report state; subclasses override these controls.
     */
    public boolean isPlaying() {
        mLogger.info("isPlaying() not supported");
        return false;
    }

    public boolean isPaused() {
        mLogger.info("isPaused() not supported");
        return false;
    }

    public long getMediaTime() {
        mLogger.info("getMediaTime() not supported");
        return 0;
    }

    /**
     * Pause playback.
     */
    public void pause() {
        mLogger.info("pause() not supported");
    }

    /**
     * Resume playback.
     */
    public void resume() {
        mLogger.info("resume() not supported");
    }

    /**
     * Seek to a point in media
     *
     * @param seekTimeMS time to seek to.
     */
    public void seek(long seekTimeMS) {
        mLogger.info("seek() not supported");
    }

    public void showClosedCaption(ExoCaptionOptions captionOptions) {
        mLogger.info("showClosedCaption() not supported");
    }

    public String[] getClosedCaptionLanguages() {
        mLogger.info("getClosedCaptionLanguages() not supported");
        return null;
    }

    /**
     * Stops/closes the playback - you should stop() before loading or playing new video.
     */
    public void stop() {
        mLogger.info("stop() not supported");
    }

    public void muteAudio() {
        mLogger.info("mute() not supported");
    }

    public void unmuteAudio() {
        mLogger.info("unmute() not supported");
    }

    /**
     * Null-safe, so it can be called before initiatePlayback has created the log.
     */
    public void setUserErrorMessage(String userErrorMessage) {
        if (mMediaLog != null) {
            mMediaLog.setUserErrorMessage(userErrorMessage);
        }
    }


    // Callbacks:
    // --------------------

    @SuppressWarnings("unused")
    protected final void onStarted() {
        /**
         * Fired when the Media playback starts.
         */
        mCurrentStartTimeMS = ServerClock.getInstance().getCurrentServerTimeMillis();
        // The timestamp just stored opens the first playing interval and is what onPlaying
        // subtracts to get the startup time.
        if (mCallback != null) {
            mCallback.onStarted();
        }
    }

    @SuppressWarnings("unused")
    protected final void onMediaDuration(int durationSec) {
        /**
         * Fired when the media duration information comes in.
         * duration : time in seconds.
         */
        if (mCallback != null) {
            mCallback.onMediaDuration(durationSec);
        }
    }

    @SuppressWarnings("unused")
    protected void onEndOfMedia() {
        // Runs the stop bookkeeping first, without the onStopped callback, so the app receives
        // onEndOfMedia instead.
        onStopped(false);
        mMediaLog.setFinishType(MediaConstants.MEDIA_FINISH_TYPE.EOM);
        if (mCallback != null) {
            mCallback.onEndOfMedia();
        }
    }

    /**
     * Closes any open stall, records the network and battery state at the end, and adds the open
     * playing interval to the total. Example: an interval opened at 10,000 and stopped at 25,000
     * adds 15,000 ms. A battery reading of "NA" leaves the battery level unset.
     */
    private void onStopped(boolean sendCallback) {
        Context context = sInitParams.getContext();

        mStreamManager.sendAction("stop", null);

        stopBuffering();

        NetworkUtil.SymeRexNetworkInfo networkInfo = NetworkUtil.getNetworkInfo(context);
        mMediaLog.setNetworkEnd(networkInfo.subTypeName);
        mMediaLog.setSignalStrength(networkInfo.signalStrength);

        String batteryLevel = AppUtil.getBatteryLevel(context);
        if (!batteryLevel.equalsIgnoreCase("NA")) {
            mMediaLog.setBatteryLevel(Integer.valueOf(batteryLevel));
        }

        // Accumulate playback duration
        if (mCurrentStartTimeMS > 0) {
            mTotalPlaybackDurationMS += ServerClock.getInstance().getCurrentServerTimeMillis() - mCurrentStartTimeMS;
        }
        mMediaLog.setDuration(mTotalPlaybackDurationMS);

        if (sendCallback) {
            if (mCallback != null) {
                mCallback.onStopped();
            }
        }
    }

    /**
     * Closes a stall only after the first onPlaying; resetting to 0 lets the next onBuffering open
     * a new one. Example: a stall from 40,000 to 41,200 adds 1,200 ms.
     */
    private void stopBuffering() {
        if (!mStartFlag && mBufferStartTimeMS > 0) {
            // Only for subsequent buffering (not the initial buffering), track the buffer start/end time
            mMediaLog.addBufferDuration(ServerClock.getInstance().getCurrentServerTimeMillis() - mBufferStartTimeMS);
            mBufferStartTimeMS = 0;
        }
    }

    @SuppressWarnings("unused")
    protected void onStopped() {
        onStopped(true);
    }

    @SuppressWarnings("unused")
    protected final void onClosed() {
        /**
         * This is being sent if the stream will be/is closed.
         */
        if (mCallback != null) {
            mCallback.onClosed();
        }
    }

    @SuppressWarnings("unused")
    protected final void onBuffering() {
        // Buffering before the first onPlaying counts as startup, not as a stall, and repeated
        // onBuffering calls during one stall keep the first timestamp.
        if (!mStartFlag && mBufferStartTimeMS == 0) {
            // Only for subsequent buffering (not the initial buffering), track the buffer start/end time
            mBufferStartTimeMS = ServerClock.getInstance().getCurrentServerTimeMillis();
        }
        if (mCallback != null) {
            mCallback.onBuffering(0);
        }
    }

    @SuppressWarnings("unused")
    protected final void onPlaying() {
        // Any open stall is closed first, since playing ends it.
        stopBuffering();

        // An interval still open from an earlier play is added before a new one starts.
        if (!mStartFlag && mCurrentStartTimeMS > 0) {
            mTotalPlaybackDurationMS += ServerClock.getInstance().getCurrentServerTimeMillis() - mCurrentStartTimeMS;
        }

        // Startup time is set once, from onStarted to the first onPlaying. Example: onStarted at
        // 1,000 and onPlaying at 3,500 give 2,500 ms, clear the flag, and reopen the interval at
        // 3,500.
        if (mStartFlag) {
            if (mCurrentStartTimeMS > 0) {
                mMediaLog.setStartupTime(ServerClock.getInstance().getCurrentServerTimeMillis() - mCurrentStartTimeMS);
            }
            mStartFlag = false;
        }
        // reset now
        mCurrentStartTimeMS = ServerClock.getInstance().getCurrentServerTimeMillis();

        if (mCallback != null) {
            mCallback.onPlaying();
        }
    }

    @SuppressWarnings("unused")
    protected void onPaused() {
        // Closing the interval and zeroing the start keeps a later onStopped or onPlaying from
        // adding it a second time. Example: playing from 3,500 to 8,000 adds 4,500 ms.
        mStreamManager.sendAction("pause", null);

        // Accumulate the playback duration
        if (mCurrentStartTimeMS > 0) {
            mTotalPlaybackDurationMS += ServerClock.getInstance().getCurrentServerTimeMillis() - mCurrentStartTimeMS;
            mCurrentStartTimeMS = 0;
        }

        if (mCallback != null) {
            mCallback.onPaused();
        }
    }

    @SuppressWarnings("unused")
    protected final void onPreempted() {
        /**
         * This is the callback notify the app that the current media instance has been preempted.
         */
        if (mCallback != null) {
            mCallback.onPreempted();
        }
    }

    @SuppressWarnings("unused")
    protected final void onResumable() {
        if (mCallback != null) {
            mCallback.onResumable();
        }
    }

    @SuppressWarnings("unused")
    protected void onResuming() {
        mLogger.debug("onResuming() sendAction ACTION_RESUME");
        // "resume" is sent and onPlaying reopens the playing interval; after onPaused the start is
        // 0, so nothing is added twice.
        mStreamManager.sendAction("resume", null);
        onPlaying();
    }

    @SuppressWarnings("unused")
    protected final void onId3(byte[] data) {
        if (mCallback != null) {
            mCallback.onID3(data);
        }
    }

    @SuppressWarnings("unused")
    protected final void onGotStats(String jsonString) {
        mLogger.info("onMediaStats() : jsonString = {}", jsonString);

        // The JSON is parsed into the shared stats object before its byte count and current
        // variant are copied into the log.
        mMediaStats.handleMediaStats(jsonString);

        // maintain the variant details used for media log
        mMediaLog.setBytesReceived(mMediaStats.getBytesReceived());
        String currentVariant = mMediaStats.getCurrentVariant();
        if (currentVariant != null) {
            // add the current variant even if the variant does not change to accommodate
            // both single and multiple variant streams
            mMediaLog.addVariant(currentVariant, mMediaStats.getVideoBitrate());
            // Both calls run on every stats update with a known variant, even if the variant has
            // not changed.
            mMediaLog.incrementVariant(currentVariant, mMediaStats.getVideoBitrate());
        }

        if (mCallback != null) {
            mCallback.onMediaStats(mMediaStats);
        }
    }

    @SuppressWarnings("unused")
    protected final void onAdStart(int adDuration) {
        if (mCallback != null) {
            mCallback.onADBegin(adDuration);
        }
    }

    @SuppressWarnings("unused")
    protected final void onAdEnd() {
        if (mCallback != null) {
            mCallback.onADEnd();
        }
    }

    @SuppressWarnings("unused")
    protected final void onError(String description, long code) {
        // The finish type is marked ERROR, and the app gets onError but not onStopped, because the
        // stop bookkeeping runs with its callback turned off.
        mMediaLog.setFinishType(MediaConstants.MEDIA_FINISH_TYPE.ERROR);
        mMediaLog.setFirmwareErrorMessage(code, description);

        if (mCallback != null) {
            mCallback.onError(description, code);
        }

        onStopped(false);
    }


}
