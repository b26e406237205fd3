package com.symerex.client.mediaengine.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.symerex.client.mediaengine.CaptionOptions;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerInterface;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.mediaengine.VideoViewObserver;
import com.symerex.client.mediaengine.util.ScreenLock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * This class abstracts media player functionality for derived classes. Async
 * runnable is invoked for each player. Each player will at least implement
 * handlePlay() and handleStop() to support simple media playback.
 * 
 * 
 */
@SuppressLint("Assert")
public abstract class AbstractAsyncRunnable implements PlayerInterface, VideoViewObserver, Runnable {

    private static String TAG = "AbstractAsyncRunnable";
    protected Context mCtx;
    /**
     * Counted down once, only when run() leaves its loop, so the waitforPlayerStop methods return
     * after handleDestroy has finished.
     */
    private CountDownLatch endSignal = new CountDownLatch(1);
    private VideoView mView;
    private String mUrl;
    /**
     * Starts at zero permits, so run() blocks until a public call releases one. Several calls
     * before the worker wakes leave several permits; each extra wake finds no difference and
     * returns at once.
     */
    private Semaphore mWaitLock = new Semaphore(0);
    /**
     * Requested and reached states share one layout: flag bits in the low 4 bits, a pending seek
     * time above them. The state is closed whenever the play bit is clear.
     */
    private long mCurrentState = 0L;
    private long mDesiredState = 0L;
    private Object mStateLock = new Object();
    private CaptionOptions mDesiredCaption = null;
    private CaptionOptions mCurrentCaption = null;
    private boolean mIsScreenLocked;
    private long mStartTime;
    private long mEndTime;
    private static final boolean DEBUG = false;
    /**
     * Static, so every new instance that reads the asset replaces the list for all instances,
     * including the static codec check.
     */
    private static String[] decoderExcludeList = null;

    /**
     * Internal player state separated into flags that can be set or cleared.
     */
    private static final long STFLG_PLAY = 0x0000000000000001L;
    private static final long STFLG_PAUSE = 0x0000000000000002L;
    private static final long STFLG_PRMPT = 0x0000000000000004L;
    private static final long STFLG_CAPTION = 0x0000000000000008L;
    private static final long STFLG_MASK = 0x000000000000000FL; /* Mask for all state flags. */

    /**
     * Leaves out the caption bit, so play and pause checks hold whether or not captions are on.
     */
    private static final long STFLG_MASKCAP = 0x0000000000000007L; /* Mask for play/pause/preempt. */

    /**
     * Seekable time uses the top 60 bits of the 64-bit state flags to signal
     * the seek time. There is no permanent seek time state flag.
     */
    private static final long STFLG_BITWIDTH = 4L; /* Number of bits to shift to (re)move time value from state flags. */

    /**
     * Constructor.
     * 
     * @param ctx
     */
    protected AbstractAsyncRunnable(Context ctx) {
        mCtx = ctx;
        try {
            InputStreamReader reader;
            // If the asset cannot be opened or read, the IOException is only printed and the
            // exclude list keeps its previous value, which may be null.
            InputStream xmlFile = mCtx.getAssets().open("decoderlist.json");
            reader = new InputStreamReader(xmlFile);
      
            JsonReader jsonReader = new JsonReader(reader);
            
            StringBuilder sb = new StringBuilder();

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                
                // Only a non-null "exclude" array is read; any other key, or a null value, is
                // skipped so the object stays balanced.
                if ("exclude".equals(name) && (jsonReader.peek() != JsonToken.NULL)) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        // Each name is followed by a comma, so "a","b" builds "a,b,". split drops
                        // the trailing empty piece, and an empty array yields a single empty
                        // string.
                        sb.append(jsonReader.nextString());
                        sb.append(",");
                    }
                    jsonReader.endArray();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();

            decoderExcludeList = sb.toString().split(",");
            
        } catch (IOException iox) {
            iox.printStackTrace();
        } 
    }

    /**
     * Query player state.
     * 
     * @return Current player state.
     */
    public PlayerState queryState() {
        return _queryDesiredState();
    }

    /**
     * Start or restart media playback. This player will play media from the
     * beginning of the track.
     * 
     * @param url
     *            Url address of the media to be played including any security
     *            certificates.
     * @param view
     *            Video View where media will be rendered or null for no video
     *            playback.
     * @exception MediaException
     *                Any player errors that prevent starting or restarting of
     *                state by preventing the player from transitioning to the
     *                play state.
     */
    public void play(String url, VideoView view) throws MediaException {
        if (null == url) {
            throw new AbstractPlayerException(AbstractPlayerException.invalidArguments, "Invalid argument, Url is null");
        }

        synchronized (mStateLock) {
            // A new play is accepted only from the closed state. A second play while playing
            // throws rather than restarting.
            if (true == _isClosedState(mDesiredState)) {
                mUrl = url;
                mView = view;
                // -1 marks no start or end bound for handlePlay; the ranged overload below passes
                // real values instead.
                mStartTime = -1L;
                mEndTime= -1L;
                mDesiredState = _setState(mDesiredState, STFLG_PLAY);
            } else {
                throw new AbstractPlayerException(AbstractPlayerException.stateChangeNotAllowed, "Invalid State Transition requested");
            }
        }

        _signalMediaThread();
    }
    
    /*
     * Start media playback between the given start and end times.
     */
    public void play(String url, VideoView view, long startTime, long endTime ) throws MediaException {

        // Unlike the plain overload, this one also rejects a null view.
        if (null == url || null == view) {
            throw new AbstractPlayerException(AbstractPlayerException.invalidArguments, "Invalid argument, Url is null");
        }

        synchronized (mStateLock) {
            if (true == _isClosedState(mDesiredState)) {
                mUrl = url;
                mView = view;
                mStartTime = startTime;
                mEndTime = endTime;
                mDesiredState = _setState(mDesiredState, STFLG_PLAY);
            } else {
                throw new AbstractPlayerException(AbstractPlayerException.stateChangeNotAllowed, "Invalid State Transition requested");
            }
        }

        _signalMediaThread();
    }
    
    
    /**
     * Terminate media playback. Any downloaded media will be discarded. Future
     * play start request will resume build fetching new media.
     * 
     * @exception MediaException
     *                State alowable states.
     */
    public void stop() throws MediaException {
        synchronized (mStateLock) {
            if (true == _isPlayState(mDesiredState) || true == _isPauseState(mDesiredState) || true == _isPreemptState(mDesiredState)) {
                // Only play and pause are cleared. A pending preempt bit stays set, so the worker
                // can still release the surface before it stops.
                mDesiredState = _clearState(mDesiredState, (STFLG_PLAY | STFLG_PAUSE));
            } else {
                throw new AbstractPlayerException(AbstractPlayerException.stateChangeNotAllowed, "Invalid State Transition requested");
            }
        }

        _signalMediaThread();
    }

    /**
     * Pause playback of media without clearing any transport data and declare
     * media to be paused.
     * 
     * @exception MediaException
     *                State alowable states.
     */
    public void pause() throws MediaException {
        synchronized (mStateLock) {
            if (true == _isPlayState(mDesiredState)) {
                mDesiredState = _setState(mDesiredState, STFLG_PAUSE);
            } else {
                throw new AbstractPlayerException(AbstractPlayerException.stateChangeNotAllowed, "Invalid State Transition requested");
            }
        }

        _signalMediaThread();
    }

    /**
     * Resume play of paused media.
     * 
     * @exception MediaException
     *                State alowable states.
     */
    public void resume() throws MediaException {
        synchronized (mStateLock) {
            if (true == _isPauseState(mDesiredState)) {
                mDesiredState = _clearState(mDesiredState, STFLG_PAUSE);
            } else {
                throw new AbstractPlayerException(AbstractPlayerException.stateChangeNotAllowed, "Invalid State Transition requested");
            }
        }

        _signalMediaThread();
    }

    /**
     * Seek to specific offset within the media file. If in a paused, player
     * state is retained, if in the play state soon as enough additional media
     * content is downloaded, player will resume playback, passing media back to
     * application. If player is not already playing or paused upon entry,
     * player is moved into espace state if if uknown before starting seek
     * operation.
     * 
     * @param time
     *            Position to seek to. If time of zero, seek will move to the
     *            start of the media.
     * @exception MediaException
     *                State alowable states.
     */
    public void seek(long time) throws MediaException {
        synchronized (mStateLock) {
            if (0 <= time) {
                if (true == _isPlayState(mDesiredState) || true == _isPauseState(mDesiredState)) {
                    // Time zero would mean no seek is pending, so a request for the start is
                    // stored as 1.
                    mDesiredState = _setTime(mDesiredState, (0 == time ? 1 : time)); /* Use 1 as no time (0 == zero time) */
                    // A paused player stays paused after the seek; resume plays it again.
                    mDesiredState = _setState(mDesiredState, STFLG_PLAY);
                } else {
                    throw new AbstractPlayerException(AbstractPlayerException.stateChangeNotAllowed, "Invalid State Transition requested");
                }
            } else {
                throw new AbstractPlayerException(AbstractPlayerException.invalidArguments, "Invalid argument, time is negative");
            }
        }

        _signalMediaThread();
    }

    /**
     * Set new video view interface. Set video view interface. Call to set
     * HLSPlayer video view interface immediately upon creation of the video
     * view, typically in activity onCreate method. Video view, can be changed
     * when the SurfaceView is changed as described here:
     * http://developer.android.com/reference/android/view/SurfaceHolder.html
     * http://developer.android.com/guide/topics/media/mediaplayer.html, Note:
     * "To make sure the MediaPlayer is attached to it correctly: call
     * setDisplay() and setScreenOnWhilePlaying() during the SurfaceHolder
     * callback surfaceCreated(SurfaceHolder) and call
     * setDisplay(android.view.SurfaceHolder)" Alternatively call
     * setVideoView() in videoSurfaceCreated(), but when calling from another
     * thread make sure to encapsulate this call in an runOnUiThread() method.
     * if debugging suggest implementing videoSurfaceCreated() call setVideoView
     * and have application guard against player int become called in the play
     * state.
     * 
     * @param view
     *            Video View to be displayed.
     */
    public void setVideoView(VideoView view) throws MediaException {
        // This is not synchronized and does not signal the worker; the new view is used at the
        // next handlePlay or handleRelinquish.
        mView = view;
    }

    /**
     * Enable captions.
     * 
     * @param opts
     *            Requested language or null to use the default language if one
     *            exists. Implementation should use language selection criteria
     *            documented here:
     *            http://developer.android.com/reference/android/view
     *            /accessibility/CaptioningManager.html
     * @exception MediaException
     *                State alowable states.
     */
    public void enableCaptions(CaptionOptions opts) throws MediaException {
        synchronized (mStateLock) {
            if (false == _isClosedState(mDesiredState)) {
                mDesiredCaption = opts;
                mDesiredState = _setState(mDesiredState, STFLG_CAPTION);
            } else {
                throw new AbstractPlayerException(AbstractPlayerException.stateChangeNotAllowed, "Invalid State Transition requested");
            }
        }

        _signalMediaThread();
    }

    /**
     * Disable captions if enabled.
     * 
     * @exception MediaException
     *                State alowable states.
     */
    public void disableCaptions() throws MediaException {
        synchronized (mStateLock) {
            if (false == _isClosedState(mDesiredState)) {
                mDesiredCaption = null;
                mDesiredState = _clearState(mDesiredState, STFLG_CAPTION);
            } else {
                throw new AbstractPlayerException(AbstractPlayerException.stateChangeNotAllowed, "Invalid State Transition requested");
            }
        }

        _signalMediaThread();
    }

    /**
     * Return list of available caption languages.
     * 
     * @return Array of strings containing IETF RFC 5646 language identifiers.
     *         Or if no subtitles are available, zero length array is returned.
     */
    public String[] availableCaptionLanguages() throws MediaException {
        // The state is read without mStateLock here, so a concurrent change may race with this
        // check.
        if (true == _isClosedState(mDesiredState)) {
            throw new AbstractPlayerException(AbstractPlayerException.invalidRequestForState, "Invalid requested for player state");
        }

        return handleCaptionLanguages();
    }

    /**
     * Video surface has been created/revived.
     * 
     * @param VideoView
     * @param width
     * @param height
     */
    public void videoSurfaceCreated(VideoView view, int width, int height) {
        _logDebug("videoSurfaceCreated(...)");
        synchronized (mStateLock) {
            if (false == _isClosedState(mDesiredState)) {
                // Only matters while not closed; a surface that returns while closed leaves the
                // state unchanged.
                mDesiredState = _clearState(mDesiredState, STFLG_PRMPT);
            }
        }

        _signalMediaThread();
    }

    /**
     * Video surface is being destroyed. Release resources.
     * 
     * @param VideoView
     */
    public void videoSurfaceDestroyed(VideoView view) {
        _logDebug("videoSurfaceDestroyed(...)");
        synchronized (mStateLock) {
            if (false == _isClosedState(mDesiredState)) {
                mDesiredState = _setState(mDesiredState, STFLG_PRMPT);
            }
        }

        _signalMediaThread();
    }

    /**
     * Asynchronous state machine: 0 initializes, 1 processes state requests,
     * 2 destroys the player and exits.
     */
    public void run() {
        boolean exitrq = false;
        // fsm values: 0 runs handleInit, 1 waits for and applies requests, 2 runs handleDestroy.
        // If init fails, the thread goes straight to destroy.
        int fsm = 0;

        for (;;) {
            switch (fsm) {
                case 0: {
                    try {
                        handleInit();
                        fsm = 1;
                    } catch (MediaException ex) {
                        handleError(ex);
                        fsm = 2;
                    }
                    break;
                }

                case 1: {
                    try {

                        // Blocks until some public call signals. One permit may cover several
                        // requests, since _handleMessage applies the whole difference between
                        // requested and reached state.
                        mWaitLock.acquire();
                        _handleMessage();

                    } catch (InterruptedException e) {
                        // do nothing
                    } catch (MediaException ex) {
                        _resetStateOnError();
                        handleError(ex);
                    } catch (OutOfMemoryError oom) {
                        _resetStateOnError();
                        handleError(oom);
                    } catch (ClassNotFoundException cnf) {
                        _resetStateOnError();
                        handleError(cnf);
                    } catch (Exception fatal) {
                        // Other exceptions are only printed. Every failure resets the requested
                        // state to the reached state, so the failed transition is not retried.
                        _resetStateOnError();
                        fatal.printStackTrace();
                    } finally {
                        synchronized (mStateLock) {
                            // The loop exits only once the reached state has become closed. That
                            // happens after stop or end of stream is handled, or when the player
                            // never left closed.
                            if (true == _isClosedState(mCurrentState)) {
                                fsm = 2;
                            }
                        }
                    }
                    break;
                }

                case 2: {
                    try {
                        handleDestroy();
                        exitrq = true;
                    } catch (MediaException ex) {
                        handleError(ex);
                        exitrq = true;
                    } finally {
                    }
                    break;
                }
            }
            if (exitrq) {
                break;
            }
        }

        endSignal.countDown();
        return;
    }

    @Override
    protected void finalize() throws Throwable {
        _logDebug("AbstractAsyncRunnable:finalize()");
        super.finalize();
    }

    /*
     * Called when the end of the stream is reached; requests the closed state.
     */
    protected void handleOnEndOfStream() {
        // Written without mStateLock. Clearing every bit, including preempt and caption, asks the
        // worker to stop.
        mDesiredState = 0L;
        _signalMediaThread();
    }

    /**
     * Query current sub-state of the player. It's used internally for
     * asynchronous synchronized handling to protect against queries before the
     * sub-state of the player is available.
     * 
     * @return Current state of the player.
     */
    protected PlayerState _queryCurrentState() {
        synchronized (mStateLock) {
            if (true == _isClosedState(mCurrentState)) {
                return PlayerState.CLOSED;
            } else if (true == _isPlayState(mCurrentState)) {
                return PlayerState.PLAY;
            } else if (true == _isPauseState(mCurrentState)) {
                return PlayerState.PAUSED;
            } else if (true == _isPreemptState(mCurrentState)) {
                return PlayerState.PREEMPT;
            }
        }

        // Only reachable if a state had the preempt bit without play; that combination is not
        // expected to occur.
        assert (null == "you should not be here");
        return PlayerState.CLOSED;
    }

    /**
     * Query desired state of the player. It's used internally for asynchronous
     * synchronized handling to protect against queries before the sub-state of
     * the player is available.
     * 
     * @return Desired current state of the player.
     */
    protected PlayerState _queryDesiredState() {
        synchronized (mStateLock) {
            if (true == _isClosedState(mDesiredState)) {
                return PlayerState.CLOSED;
            } else if (true == _isPlayState(mDesiredState)) {
                return PlayerState.PLAY;
            } else if (true == _isPauseState(mDesiredState)) {
                return PlayerState.PAUSED;
            } else if (true == _isPreemptState(mDesiredState)) {
                return PlayerState.PREEMPT;
            }
        }

        assert (null == "you should not be here");
        return PlayerState.CLOSED;
    }

    /**
     * Derived implemented method to complete any initialization and initialize
     * any derived state flags.
     * 
     * @exception MediaException
     */
    protected abstract void handleInit() throws MediaException;

    /**
     * Derived implemented method to complete any cleanup and destruction of any
     * state flags.
     * 
     * @exception MediaException
     */
    protected abstract void handleDestroy() throws MediaException;

    /**
     * Derived implemented method reports media event errors and transport
     * events.
     */
    protected abstract void handleError(MediaException ex);

    /**
     * Derived implemented method reports media event errors and transport
     * events.
     */
    protected abstract void handleError(OutOfMemoryError oom);

    /**
     * Derived implemented method reports media event errors and transport
     * events.
     */
    protected abstract void handleError(ClassNotFoundException oom);

    /**
     * On entry the media engine should signal the derived handler. The derived
     * implemented method start the media fetching/transporting engine. This
     * method may start a thread but should return immediately after starting
     * the thread.
     * 
     * @param url
     *            Media Url or filename to be processed by the media engine.
     * @param view
     *            Video Response where media output is or can be sent. If null
     *            no valid video surface is precent or video surface even though
     *            defined is not present.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handlePlay(String url, VideoView view, long pos, long end) throws MediaException, OutOfMemoryError,
            ClassNotFoundException;

    /**
     * On entry the media engine should signal the derived handler. This method
     * on return should guarantee that the media engine has terminated absolutly
     * and released all resources including threads and objects currently
     * allocated.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handleStop() throws MediaException, OutOfMemoryError, ClassNotFoundException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handlePause() throws MediaException, OutOfMemoryError, ClassNotFoundException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handleResume() throws MediaException, OutOfMemoryError, ClassNotFoundException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handleSeek(long time) throws MediaException, OutOfMemoryError, ClassNotFoundException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     */
    protected abstract boolean handleEnableCaptions(CaptionOptions opts) throws MediaException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     */
    protected abstract void handleDisableCaptions() throws MediaException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     */
    protected abstract String[] handleCaptionLanguages() throws MediaException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handlePreemptWhilePlaying() throws MediaException, OutOfMemoryError, ClassNotFoundException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handlePreemptWhilePaused() throws MediaException, OutOfMemoryError, ClassNotFoundException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handleRelinquishToPlaying(VideoView view) throws MediaException, OutOfMemoryError, ClassNotFoundException;

    /**
     * Derived implemented method.
     * 
     * @exception MediaException
     * @exception OutOfMemoryError
     * @exception ClassNotFoundException
     */
    protected abstract void handleRelinquishToPaused(VideoView view) throws MediaException, OutOfMemoryError, ClassNotFoundException;

    private void _signalMediaThread() {
        /* Have the main thread grind through state changes */
        mWaitLock.release();
    }

    private static long _setState(long flags, long state) {
        return (flags | state);
    }

    private static long _clearState(long flags, long state) {
        return (flags & ~(state));
    }

    private static long _queryTime(long flags) {
        return (flags >> STFLG_BITWIDTH);
    }

    private static long _setTime(long flags, long time) {
        return ((time << STFLG_BITWIDTH) | (flags & STFLG_MASK));
    }

    private static boolean _isStateSet(long flags, long state) {
        return ((flags & state) == state);
    }

    private static boolean _isClosedState(long flags) {
        return false == _isStateSet(flags, STFLG_PLAY);
    }

    private static boolean _isPlayState(long flags) {
        return STFLG_PLAY == (flags & STFLG_MASKCAP);
    }

    private static boolean _isPauseState(long flags) {
        return true == (_isStateSet(flags, STFLG_PAUSE) && _isStateSet(flags, STFLG_PLAY));
    }

    /*
     * Sub-states, i.e. Preempt(A/V), shall never be called itself. It must
     * always be called in another play(start) or pause(end) state.
     */
    private static boolean _isPreemptState(long flags) {
        return true == (_isStateSet(flags, STFLG_PRMPT));
    }

    @SuppressLint("Assert")
    private void _handleMessage() throws Exception {
        long flag;
        long state;

        synchronized (mStateLock) {
            flag = mDesiredState;
            state = mCurrentState;
        }
        // The reached state never carries a seek time, because seeks are consumed rather than
        // copied into it.
        assert (0 == _queryTime(state));

        /* State flags are cumulative, setting at the time the flag event happens. */
        while (0 != (state ^ flag)) {
            long mask = (state ^ flag);
            // The reached state carries no time, so any time bits in the XOR are a pending seek.
            boolean handleSeek = (0 != _queryTime(mask) ? true : false);

            _logDebug("StateFlag:{" + _queryTime(flag) + ":" + Long.toHexString(flag & STFLG_MASK) + "}");
            _logDebug("StateMask:{" + _queryTime(mask) + ":" + Long.toHexString(mask & STFLG_MASK) + "}");

            /*
             * Prioritization is based on how each state transition is to occur.
             */
            if (true == _isStateSet(mask, STFLG_PLAY) && false == _isStateSet(mask, STFLG_PRMPT)
                    && true == _isStateSet(flag, STFLG_PLAY)) {
                // Acquire the screen BL
                _lockBackLight();
                handlePlay(mUrl, mView, mStartTime, mEndTime);
                state = _setState(state, STFLG_PLAY);
            } else if (true == _isStateSet(mask, STFLG_PAUSE) && false == _isStateSet(mask, STFLG_PRMPT)
                    && true == _isStateSet(flag, STFLG_PAUSE)) {
                // Release the screen BL
                _releaseBackLight();
                handlePause();
                state = _setState(state, STFLG_PAUSE);
            } else if (true == _isStateSet(mask, STFLG_PRMPT) && true == _isStateSet(flag, STFLG_PRMPT)) {
                /* Preempt; setting it as sub-state to current state */
                if (_isPlayState(state)) {
                    _releaseBackLight();
                    handlePreemptWhilePlaying();
                } else if (_isPauseState(state)) {
                    handlePreemptWhilePaused();
                }
                state = _setState(state, STFLG_PRMPT);
                // The loop stops after preempting. Other pending changes wait until the surface is
                // back and a later signal arrives.
                break;
            } else if ((true == _isStateSet(mask, STFLG_CAPTION) || mCurrentCaption != mDesiredCaption)
                    && true == _isStateSet(flag, STFLG_CAPTION)) {
                if (true == handleEnableCaptions(mDesiredCaption)) {
                    state = _setState(state, STFLG_CAPTION);
                    mCurrentCaption = mDesiredCaption;
                } else {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            } else if (true == handleSeek && false == _isStateSet(mask, STFLG_PRMPT)) {
                handleSeek(_queryTime(mask));

                synchronized (mStateLock) {
                    // The pending time is cleared only if no newer seek replaced it while
                    // handleSeek ran. A newer seek stays pending for the next wake.
                    if (_queryTime(mask) == _queryTime(mDesiredState)) {
                        /* Reset time state which has been processed. */
                        mDesiredState = _setTime(mDesiredState, 0);
                    }
                }
                /* Do not clear any state that was requested while handling the client request. */
                flag = _setTime(flag, 0);
            } else if (true == _isStateSet(mask, STFLG_CAPTION) && false == _isStateSet(flag, STFLG_CAPTION)) {
                handleDisableCaptions();
                state = _clearState(state, STFLG_CAPTION);
                mCurrentCaption = null;
            } else if (true == _isStateSet(mask, STFLG_PRMPT) && false == _isStateSet(flag, STFLG_PRMPT)) {

                // XOR removes the preempt bit so that the underlying play or pause state can be
                // tested.
                if (_isPlayState(state ^ STFLG_PRMPT)) {
                    _lockBackLight();
                    handleRelinquishToPlaying(mView);
                } else if (_isPauseState(state ^ STFLG_PRMPT)) {
                    handleRelinquishToPaused(mView);
                }
                state = _clearState(state, STFLG_PRMPT);
            } else if (true == _isStateSet(mask, STFLG_PAUSE) && false == _isStateSet(mask, STFLG_PRMPT)
                    && false == _isStateSet(flag, STFLG_PAUSE) && true == _isStateSet(flag, STFLG_PLAY)) {
                // Acquire the screen BL
                _lockBackLight();
                handleResume();
                state = _clearState(state, STFLG_PAUSE);
            } else if (true == _isStateSet(mask, STFLG_PLAY) && false == _isStateSet(mask, STFLG_PRMPT)
                    && false == _isStateSet(flag, STFLG_PLAY)) {
                // Release the screen BL
                _releaseBackLight();
                handleStop();
                // Clearing both copies ends the loop. Any caption or preempt bits are discarded
                // along with playback.
                state = 0L;
                flag = 0L;
            }
        }

        synchronized (mStateLock) {
            mCurrentState = state;
        }

        return;
    }

    private void _resetStateOnError() {
        synchronized (mStateLock) {
            /* Reset transition state since there shall be not further transitions. */
            mDesiredState = mCurrentState;
        }
    }

    /* lock the screen back light while playing */
    private synchronized void _lockBackLight() {
        if (false == mIsScreenLocked) {
            mIsScreenLocked = true;
            // mCtx must be an Activity, or this cast throws ClassCastException.
            ScreenLock.getInstance().lockScreen((Activity) mCtx);

        }
    }

    /* unlock the screen back light */
    private synchronized void _releaseBackLight() {
        if (true == mIsScreenLocked) {
            mIsScreenLocked = false;
            ScreenLock.getInstance().unlockScreen((Activity) mCtx);

        }
    }

    private static void _logDebug(String msg) {

        if (true == DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public void finalizePlayerResources() throws MediaException {
        try {
            // Waits at most 2 s. A timeout returns quietly, without an exception; only an
            // interrupt is reported as a failure.
            waitforPlayerStop(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            //Due to some reason, Player is unable to release resources.
            ex.printStackTrace();
            throw new MediaException(-1L, "Failed to release player resources within reasonable period of time");
        }
    }

    public void waitforPlayerStop(long maxWaitTime, TimeUnit timeUnit) throws InterruptedException {
        endSignal.await(maxWaitTime, timeUnit);
    }

    public void waitforPlayerStop() throws InterruptedException {
        endSignal.await();
    }

    public static boolean isCodecUsableDecoder(MediaCodecInfo info, String name,
            boolean secureDecodersExplicit) {

        // A null list allows every codec. Only exact name matches are excluded; info and
        // secureDecodersExplicit are not consulted.
        if (decoderExcludeList != null) {
            for (String s : decoderExcludeList) {
                if (s.equals(name)) {
                    return false;
                }
            }
        }

        return true;
    }
}
