/*
 * Coordinates a fixed list of stream sessions for one title. Actions from sendAction are posted to
 * a main-thread Handler: the first play or resume acquires every session in turn, stop or abandon
 * releases them, and every other action is reported as authorized at once. Once all sessions have
 * acquired, each session gets a repeating auth-check timer at its heartbeat interval, and that
 * timer's callback stops all sessions. An authorized pause arms a one-shot timer for the
 * paused-state timeout, which resume, stop or abandon cancel. mSessionStarted, the timers and the
 * error fields are state shared by these callbacks.
 */
package com.symerex.client.media.StreamManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.StreamManager.timers.StopSessionTimerTask;
import com.symerex.client.media.StreamManager.timers.StreamSessionAuthCheckTimerTask;
import com.symerex.client.media.mediaUtils.MobiMediaUtil;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class StreamManager {
    private final PlayableParams mParams;
    /**
     * Immutable copy of the caller's list, or an empty list for null, so later changes to the
     * passed list do not alter which sessions are acquired or released.
     */
    private final List<StreamSession> mStreamSessions;
    private final Logger mLogger = LoggerFactory.getLogger(StreamManager.class);
    /**
     * One auth-check timer per session while sessions are started; null before the first start and
     * after stopAllTimers.
     */
    private List<StreamSessionAuthCheckTimerTask> mAuthCheckTimers;
    /**
     * Pending one-shot timer armed by an authorized pause; null when none is pending.
     */
    private StreamManagerTimerTask mPausedStateStopSessionTimerTask;
    /**
     * -1 means no error code has been reported; with mErrorMessage and mExternalUrl it holds
     * values copied from the most recently answering session.
     */
    private long mErrorCode = -1;
    private String mErrorMessage = "";
    private String mExternalUrl = "";
    /**
     * Guards against acquiring twice: play or resume acquires only while this is false, and
     * stopSessions releases only while it is true.
     */
    private boolean mSessionStarted = false; //Flag for one session start
    /**
     * Every action is posted here, so actions run one at a time, in posting order, on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates a new StreamManager
     *
     * @param playableParams the PlayableParams for playing a title
     * @param streamSessions the list of StreamSession objects
     */
    public StreamManager(final PlayableParams playableParams,
                         final List<StreamSession> streamSessions) {
        mParams = playableParams;
        mStreamSessions = streamSessions == null ?
                Collections.<StreamSession>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(streamSessions));
    }

    /**
     * Sends a Stream Manager action to the stream sessions.
     * If the action is authorized, the listener gets the result Bundle through
     * onStreamManagersAuthorizedPlayback. Otherwise the sessions are stopped and
     * the listener gets the Error Message and Error Code through onStreamManagerError.
     *
     * @param action the action to send, e.g. "play", "pause", "resume", "stop", "abandon"
     * @param streamManagerListener the listener to notify, may be null
     */
    public void sendAction(final String action, final StreamManagerListener streamManagerListener) {
        mLogger.info("StreamSession send action {}", action);
        handleActionForStreamSession(action, new StreamSession.StreamSessionCallback() {
            @Override
            public void callback(final Bundle args) {
                if (args.getBoolean("Authorized")) {
                    if (action.equals("pause")) {
                        // An earlier pause timer is stopped first, so repeated pauses leave a
                        // single pending timer whose countdown starts again from zero.
                        if (mPausedStateStopSessionTimerTask != null) {
                            mPausedStateStopSessionTimerTask.stopTimer();
                        }
                        // A new task is needed each time because a TimerTask cannot be scheduled
                        // again once it has been scheduled or cancelled. The timeout in seconds
                        // becomes milliseconds, e.g. 120 s gives 120000 ms.
                        mPausedStateStopSessionTimerTask = new StopSessionTimerTask(StreamManager.this);
                        mPausedStateStopSessionTimerTask.startTimerOneShot(mParams.getPausedStateSessionTimeoutSecs() * 1000);
                    } else if ((action.equals("resume") || action.equals("stop") || action.equals("abandon")) &&
                            mPausedStateStopSessionTimerTask != null) {
                        mPausedStateStopSessionTimerTask.stopTimer();
                        mPausedStateStopSessionTimerTask = null;
                    }
                    if (streamManagerListener != null) {
                        streamManagerListener.onStreamManagersAuthorizedPlayback(args);
                    }
                } else {
                    // Re-enters sendAction with no listener; the stop is posted to the Handler, so
                    // it runs after this callback returns, and the listener below is told first.
                    StreamManager.this.sendAction("stop", null);
                    if (streamManagerListener != null) {
                        //Use a generic error when no error code was reported
                        if (mErrorCode == -1) {
                            streamManagerListener.onStreamManagerError("Stream not authorized by external stream manager",
                                    2000L);
                        } else {
                            streamManagerListener.onStreamManagerError(mErrorMessage, mErrorCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Decides per action on the main thread. Play or resume acquires sessions only when none are
     * started and reports through startNewSessions; otherwise the callback gets an authorized
     * result right away, after the sessions are released for stop or abandon. So pause, unknown
     * actions and a play while already started are always reported as authorized.
     */
    private void handleActionForStreamSession(final String action, final StreamSession.StreamSessionCallback streamSessionCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (action.equals("play") ||
                        action.equals("resume")) {
                    if (!mSessionStarted) {
                        startNewSessions(streamSessionCallback);
                        // The return keeps the immediate authorized callback below from firing;
                        // the result arrives later from startNewSessions.
                        return;
                    }
                } else if (action.equals("stop") ||
                        action.equals("abandon")) {
                    stopSessions();
                }
                streamSessionCallback.callback(
                        MobiMediaUtil.streamSessionCallbackObj(true, "", -1));
            }
        });
    }

    /**
     * Acquires all sessions, then on the main thread either marks them started, starts the check
     * timers and reports authorized with the external URL, or reports failure with the error
     * message and code of the last session that answered.
     */
    private void startNewSessions(final StreamSession.StreamSessionCallback streamSessionCallback) {
        startNewSessions(mStreamSessions).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean authorized) {
                if (authorized) {
                    mSessionStarted = true;
                    // Timers start only after every session has acquired, so the heartbeat
                    // interval each one reports is the one it received while acquiring.
                    startTimersForStreamSessions(streamSessionCallback);
                    if (streamSessionCallback != null) {
                        streamSessionCallback.callback(
                                MobiMediaUtil.streamSessionCallbackObj(true, mExternalUrl, mErrorMessage, mErrorCode));
                    }
                } else {
                    if (streamSessionCallback != null)
                        streamSessionCallback.callback(
                                MobiMediaUtil.streamSessionCallbackObj(false, mErrorMessage, mErrorCode));
                }
            }
        });
    }

    private void startTimersForStreamSessions(final StreamSession.StreamSessionCallback streamSessionCallback) {
        final List<StreamSessionAuthCheckTimerTask> timers = new ArrayList<>(mStreamSessions.size());
        for (final StreamSession session : mStreamSessions) {
            final StreamSessionAuthCheckTimerTask timer =
                    new StreamSessionAuthCheckTimerTask(session, new StreamSession.StreamSessionCallback() {
                        @Override
                        public void callback(final Bundle args) {
                            //Any of the StreamSession is unauthorized, stop all other sessions.
                            StreamManager.this.stopSessions();
                            if (streamSessionCallback != null) { //Notify playback controller
                                streamSessionCallback.callback(MobiMediaUtil.streamSessionCallbackObj(false, "", -1));
                            }
                        }
                    });
            timers.add(timer);
            final long interval = session.getHeartbeatIntervalMS();
            // The interval has a floor of one second: 500 ms becomes 1000 ms, while the default
            // 30000 ms stays unchanged.
            timer.startTimer(Math.max(1000, interval));
        }
        mAuthCheckTimers = Collections.unmodifiableList(timers);
    }

    /**
     * Stops every auth-check timer when MobiUtil.isValid accepts the list, then sets the field to
     * null.
     */
    private void stopAllTimers() {
        if(MobiUtil.isValid(mAuthCheckTimers)) {
            mLogger.info("stopping auth check timers");
            for(final StreamSessionAuthCheckTimerTask timerTask : mAuthCheckTimers){
                timerTask.stopTimer();
            }
            mAuthCheckTimers = null;
        }
    }

     /**
      * Yields true for an empty list without acquiring anything. Otherwise sessions are acquired
      * one at a time in list order, and the result is the first false, or true if every session
      * was authorized. For example, results true then false end the run there, and a third session
      * is never acquired.
      */
     private Single<Boolean> startNewSessions(final List<StreamSession> streamSessions) {

        if (streamSessions.size() == 0) {
             return Single.just(true);
         } else {
             // Start the sessions one after another in one Observable which emits whether a session has been started.
             return Observable.concat(startNewSessionObservables(streamSessions))
                    // Take up to and including the first 'false' emitted, then stop.
                    .takeUntil(new Func1<Boolean, Boolean>() {
                         @Override
                         public Boolean call(final Boolean hasStarted) {
                             return !hasStarted;
                         }
                     })  // The result would be the first false emitted, or the last true if no
                         // false emitted.
                    .lastOrDefault(false)
                    .toSingle();
         }
    }

    /**
     * Wraps each session's acquire in its own Observable; concat subscribes to them one by one, so
     * a session starts acquiring only after the previous one has reported.
     */
    private Observable<Observable<Boolean>> startNewSessionObservables(final List<StreamSession> streamSessions) {
        return Observable.from(streamSessions)
                .map(new Func1<StreamSession, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final StreamSession session) {
                        return startNewSession(session).toObservable();
                    }
                });
    }

    /**
     * Clears the shared error fields, then defers acquire until subscription. The callback copies
     * the session's external URL and error details into the shared fields, so after a run they
     * hold the values of the last session that answered.
     */
    private Single<Boolean> startNewSession(final StreamSession session) {
        mErrorCode = -1;
        mErrorMessage = "";
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
                session.acquire(mParams, new StreamSession.StreamSessionCallback() {
                    @Override
                    public void callback(final Bundle args) {
                        // Both the emission and the field updates are skipped if the subscriber
                        // has gone away.
                        if (!singleSubscriber.isUnsubscribed()) {
                            singleSubscriber.onSuccess(args.getBoolean("Authorized"));
                            mExternalUrl = args.getString("ExternalUrl");
                            mErrorCode = args.getLong("Error Code");
                            mErrorMessage = args.getString("Error Message");
                        }
                    }
                });
            }
        });
    }

    /**
     * Package-private. Does nothing unless sessions were started; otherwise it stops the check
     * timers, asks each session to release, and clears the flag so that a later play acquires
     * again.
     */
    void stopSessions() {

        if (mSessionStarted) {
            stopAllTimers();
            //Fire and forget, we don't care about the return value from release()
            for (final StreamSession session : mStreamSessions) {
                session.release();
            }
            mSessionStarted = false;
        }
    }
}
