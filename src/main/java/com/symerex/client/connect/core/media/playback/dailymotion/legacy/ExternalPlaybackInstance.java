/*
 * Adapts a WebView-driven BaseStateMachine to the PlaybackInstance interface. Questions about
 * playing, paused and media time are answered from the state machine's last reported state, and
 * the callback is passed through to it. Each query treats a null state machine as not playing, not
 * paused and at time 0.
 */
package com.symerex.client.connect.core.media.playback.dailymotion.legacy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.TimingLogger;
import android.webkit.WebView;

import com.symerex.client.media.IMediaCallback;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.PlaybackInstance;
import com.symerex.client.media.constants.MediaPlayerState;
import com.symerex.client.media.log.MediaLog;

public class ExternalPlaybackInstance extends PlaybackInstance {

	protected final String jsVideoObjectString = "javascript:";
	protected WebView mWebView;
	protected BaseStateMachine mStateMachine;
	protected Handler mHandler;

    @Override
    protected void play(Activity activity, String query, PlayableParams params, TimingLogger logger) {
    	// Intentionally empty
    }

	public ExternalPlaybackInstance(Context context, WebView webView, BaseStateMachine machine, MediaLog mediaLog) {
		super();
		mWebView = webView;
		mStateMachine = machine;
		// Handler on the main looper of the given context; the context must not be null.
		mHandler = new Handler(context.getMainLooper());
		mMediaLog = mediaLog;
	}

	/**
	 * Pushes the callback to the state machine
	 * 
	 * @param callback
	 */
	@Override
	public void setCallback(IMediaCallback callback) {
		// Uses the one-argument setCallback, so the state machine's media log and timing stay
		// unchanged.
		if (mStateMachine != null)
			mStateMachine.setCallback(callback);
	}

	@Override
	public boolean isPlaying() {
		// Only PLAYING_CONTENT counts, so ad playback reports false.
		return (mStateMachine != null && mStateMachine.getPlayerState() == MediaPlayerState.PLAYING_CONTENT);
	}

	@Override
	public boolean isPaused() {
		return (mStateMachine != null && mStateMachine.getPlayerState() == MediaPlayerState.PAUSED);
	}

	/**
	 * Returns the media time as reported to the state machine, or 0 without a state machine
	 */
	@Override
	public long getMediaTime() {
		// The value is in seconds, as last given to onMediaTimeChanged.
		return (mStateMachine != null ? mStateMachine.getCurrentMediaTime() : 0);
	}	
	
}
