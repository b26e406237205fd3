/*
 * Runs playback through an AbstractAsyncRunnable on its own thread and forwards every
 * PlayerInterface call to it. Each play asks the subclass for a new runnable, starts a thread on
 * it, then hands over the URL and view, replacing the stored runnable and thread. The other
 * control, query and caption calls delegate to the current runnable and throw
 * AbstractPlayerException until play has succeeded once, while queryState reports CLOSED in that
 * case.
 */
package com.symerex.client.mediaengine.player;

import android.content.Context;

import com.symerex.client.mediaengine.CaptionOptions;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.MobiLogger;
import com.symerex.client.mediaengine.PlayerInterface;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.VideoView;

public abstract class AbstractAsyncPlayer implements PlayerInterface {
	private static final boolean DEBUG = false;
	/**
	 * Set only by play and never cleared here, so it is null exactly until the first successful
	 * play; every delegating method tests it.
	 */
	private AbstractAsyncRunnable mPlayerRunnable = null;
	private Thread mPlayerThread = null;
	protected Context mContext = null;
	
	/**
	 * Called once per play with the stored context; if it throws, play exits before any thread
	 * starts and the previous runnable stays in place.
	 */
	protected abstract AbstractAsyncRunnable createPlayerThread(Context context) throws MediaException;
	
	protected AbstractAsyncPlayer(Context context) {
		mContext = context;
	}
	
	@Override
	public void play(String url, VideoView videoView) throws MediaException {
		mPlayerRunnable = createPlayerThread(mContext);
		// The thread is started before play is forwarded, so the runnable's run already executes
		// on the new thread while play is called from the caller's thread.
		mPlayerThread = new Thread(mPlayerRunnable);
		mPlayerThread.start();
		mPlayerRunnable.play(url, videoView);
	}

	/**
	 * Same sequence as the two-argument play, with the offset and duration passed through to the
	 * runnable unchanged.
	 */
	public void play(String url, VideoView videoView, long offset, long duration )
					throws MediaException  {
		mPlayerRunnable = createPlayerThread(mContext);
		mPlayerThread = new Thread(mPlayerRunnable);
		mPlayerThread.start();
		mPlayerRunnable.play(url, videoView, offset, duration);

	}

	@Override
	public void stop() throws MediaException {
		// Control calls made before the first play fail with the stateChangeNotAllowed code.
		if (mPlayerRunnable != null) {
			mPlayerRunnable.stop();
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.stateChangeNotAllowed,
                    "Invalid State Transition requested");
        }
	}

	@Override
	public void pause() throws MediaException {
		if (mPlayerRunnable != null) {
			mPlayerRunnable.pause();
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.stateChangeNotAllowed,
                    "Invalid State Transition requested");
        }
	}

	@Override
	public void resume() throws MediaException {
		if (mPlayerRunnable != null) {
			mPlayerRunnable.resume();
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.stateChangeNotAllowed,
                    "Invalid State Transition requested");
        }
	}

	@Override
	public void seek(long seekTime) throws MediaException  {
		if (mPlayerRunnable != null) {
			mPlayerRunnable.seek(seekTime);
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.stateChangeNotAllowed,
                    "Invalid State Transition requested");
        }
	}

	@Override
	public long getPosition() throws MediaException {
		// Queries and caption calls use the invalidRequestForState code instead, with a message
		// reporting a closed player.
		if (mPlayerRunnable != null) {
			return mPlayerRunnable.getPosition();
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.invalidRequestForState,
                    "Player Closed, invalid request for state");
        }
	}

	@Override
	public long getDuration() throws MediaException {
		if (mPlayerRunnable != null) {
			return mPlayerRunnable.getDuration();
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.invalidRequestForState,
                    "Player Closed, invalid request for state");
        }
	}

	@Override
	public void setVideoView(VideoView videoView) throws MediaException {
		if (mPlayerRunnable != null) {
			 mPlayerRunnable.setVideoView(videoView);
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.invalidRequestForState,
                    "Player Closed, invalid request for state");
        }
	}

	@Override
	public void enableCaptions(CaptionOptions captionOptions)
						throws MediaException  {
		if (mPlayerRunnable != null) {
			mPlayerRunnable.enableCaptions(captionOptions);
		}else{
           throw new  AbstractPlayerException(
                    AbstractPlayerException.invalidRequestForState,
                    "Player Closed, invalid request for state");
       }
	}

	@Override
	public void disableCaptions() throws MediaException {
		if (mPlayerRunnable != null) {
			mPlayerRunnable.disableCaptions();
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.invalidRequestForState,
                    "Player Closed, invalid request for state");
        }
	}

	@Override
	public String[] availableCaptionLanguages() throws MediaException {
		if (mPlayerRunnable != null) {
			return mPlayerRunnable.availableCaptionLanguages();
		}else{
            throw new  AbstractPlayerException(
                    AbstractPlayerException.invalidRequestForState,
                    "Player Closed, invalid request for state");
        }
	}

	/**
	 * Unlike the other delegating methods this never throws, mapping the no-runnable case to
	 * PlayerState.CLOSED.
	 */
	public PlayerState queryState() {
		if (mPlayerRunnable != null)
			return mPlayerRunnable.queryState();
		else
			return PlayerState.CLOSED;
	}

	protected void finalize() throws Throwable {
		_logDebug("AbstractAsyncPlayer:finalize()");
		super.finalize();
	}
	
	/**
	 * Gives subclasses the current runnable, which is null before the first play and otherwise the
	 * one made by the latest play.
	 */
	protected AbstractAsyncRunnable queryRunnable() {
		return mPlayerRunnable;
	}
	
    private static void _logDebug(String msg)
	{
		MobiLogger.MelogLevel();
	}
}
