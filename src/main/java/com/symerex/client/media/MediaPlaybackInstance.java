/*
 * Wraps one engine player for a single playback. play builds the DRM and player options on an IO
 * thread, then creates and starts the player on the main thread. Controls (pause, resume, seek,
 * stop, mute) are posted to a main-thread handler and act only in states the player accepts; while
 * the player is preempted, the last pause, resume or stop request is stored and replayed when the
 * relinquish event arrives. The inner observer passes engine events to the base-class callbacks
 * and drops them once the player reports CLOSED. Seek fields let getMediaTime report a seek target
 * until the engine's position catches up.
 */
package com.symerex.client.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TimingLogger;
import android.view.View;

import com.google.gson.Gson;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.policy.MediaPolicy;
import com.symerex.client.mediaengine.DRMOptions;
import com.symerex.client.mediaengine.ExoCaptionOptions;
import com.symerex.client.mediaengine.MediaEngine;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerInterface;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.mediaengine.WidevineDRMOptions;
import com.symerex.client.mediaengine.player.exo.ExoPlayerInterface;
import com.symerex.client.mediaengine.player.exo.ExoPlayerObserver;
import com.symerex.client.mediaengine.player.exo.ExoPlayerOptions;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements functionality of playing and controlling a media item by a plugin.
 *
 */
class MediaPlaybackInstance extends PlaybackInstance {

	/**
	 * Opened right after the player is created; stop unsubscribes it only when it stops a playing
	 * or paused player.
	 */
	private Subscription accessTokenListenerSubscription;

	private final Logger mLogger = LoggerFactory.getLogger(MediaPlaybackInstance.class);
	private final PlayerType mPlayerType;

	private VideoView mVideoView;
	private View.OnAttachStateChangeListener mAttachStateListener;

	/**
	 * Null until play's options pipeline creates the player, and set back to null by stop;
	 * controls copy it to a local before use.
	 */
	private ExoPlayerInterface mPlayer;
	/**
	 * getMediaType is read from these params in onPlaying to decide whether a duration is
	 * reported.
	 */
	private PlayableParams mParams;
	private final Handler mHandler = new Handler(Looper.getMainLooper()); // user interface thread
	/**
	 * May be null; every use checks it first.
	 */
	private TimingLogger mTimingLogger;

	/**
	 * mSeekTo and mSeekFrom are a seek target and the position it started from, in seconds, with
	 * -1 meaning no seek is tracked; play and seek set them, and getMediaTime clears them once the
	 * engine position has moved past the seek.
	 */
	private long mSeekTo = -1;
	private long mSeekFrom = -1;
	/**
	 * Whole seconds, refreshed only inside getMediaTime; returned whenever no seek override
	 * applies, including after the player is gone.
	 */
	private long mLastKnownMediaTimeSec;

	/**
	 * The float is kept as raw bits in an AtomicInteger so setInitialVolume can run on any thread;
	 * it defaults to 1.0 and is applied once in play.
	 */
	private AtomicInteger mInitialVolume = new AtomicInteger(Float.floatToIntBits(1.0f));

	private final Logger mAccessTokenDebugLogger = LoggerFactory.getLogger("ACCESSTOKEN");

	/**
	 * Holds 0 or one PENDING_* value; a later request made during preemption overwrites an earlier
	 * one, and relinquishEvent clears it.
	 */
	private int mPreemptPendingOp = 0;
	private static final int PENDING_PAUSE = 1;
	private static final int PENDING_RESUME = 2;
	private static final int PENDING_STOP = 3;
	
	/**
	 * Set by the first onPlaying and reset by stop; until then getMediaTime returns the pending
	 * seek target instead of querying the engine.
	 */
	private boolean mPlaybackHasStarted = false;
	
	/**
	 * The attach listener is registered here, so a detach and reattach of the view is handled even
	 * before play is called.
	 */
	MediaPlaybackInstance(VideoView videoView, IMediaCallback listener, PlayerType playerType) {
		super(listener);
		mVideoView = videoView;
		mPlayerType = playerType;
		setupVideoView();
	}
	
	/**
	 * After a detach, the next attach pushes mVideoView to the player again; an attach with no
	 * prior detach does nothing. Each call replaces mAttachStateListener, so a caller must first
	 * remove the old listener from the old view, as setVideoView does.
	 */
	private void setupVideoView() {
		mAttachStateListener = new View.OnAttachStateChangeListener() {
			
			private boolean mShouldResetPlayerView = false; 
			
			@Override
			public void onViewAttachedToWindow(View v) {
				mLogger.info("Video View attached to window.");
				if(mShouldResetPlayerView) {
					mShouldResetPlayerView = false;
					setVideoViewInternal(mVideoView);
				}
			}
			@Override
			public void onViewDetachedFromWindow(View v) {
				mLogger.info("Video View detached from window");
				mShouldResetPlayerView = true;
			}
		};
		mVideoView.addOnAttachStateChangeListener(mAttachStateListener);
	}
	
	/**
	 * Only takes effect in a later play call, which reads the value once, right after the player
	 * starts.
	 */
	void setInitialVolume(float initialVolume) {
		mInitialVolume.set(Float.floatToIntBits(initialVolume));
	}
	
	/**
	 * Throws if a player exists and is not CLOSED, so a second call works only after stop has
	 * cleared mPlayer.
	 */
	@Override
	protected void play(final Activity activity, final String url, final PlayableParams playableParams, final TimingLogger timingLogger) {

		mTimingLogger = timingLogger;

		if (mPlayer != null && mPlayer.queryState() != PlayerState.CLOSED) {
			throw new IllegalStateException("play() has already been called");
		}

		mLogger.info("play() {}", mPlayer != null ? mPlayer.queryState() : "");

		// Options are built on Schedulers.io because they read the auth token and create an app
		// directory; the result is delivered on the main thread, where the player is created.
		Single.create(new Single.OnSubscribe<ExoPlayerOptions>() {
			@Override
			public void call(SingleSubscriber<? super ExoPlayerOptions> singleSubscriber) {
				MediaInitParams initParams = PlaybackInstance.getInitParams();
				String appLibDir =
						activity.getDir("KeyFolder", 0).getAbsolutePath();

				final String authToken = initParams.getDelegate().getAuthToken();
				mAccessTokenDebugLogger.debug("setting access token for playback");

				// The auth token is read once here; later token changes reach the player through
				// setupAccessTokenListener.
				DRMOptions drmOptions = new WidevineDRMOptions(
						activity.getApplicationContext(),
						initParams.getProfileID(),
						authToken,
						initParams.getAppID(),
						appLibDir,
						initParams.getLMServer(),
						initParams.getRMServer(),
						initParams.getCarrier(),
						initParams.getProduct(),
						initParams.getAppVersion(),
						initParams.getAppVersion(),
						initParams.getDeviceType(), // devicetype
						"https://" + initParams.getWidevineClientProxyHost());

				ExoPlayerOptions exoPlayerOptions = new ExoPlayerOptions(drmOptions);
				// True only for HARDWARE; SOFTWARE or a null preference gives software decoding.
				exoPlayerOptions.HW_DECODING = playableParams.getPreferredDecoder() == PlayableParams.PreferredDecoder.HARDWARE;
				exoPlayerOptions.setDisableSecureVideoDecoder(true);

				// Pass the media policy to the media library as JSON.
				MediaPolicy mediaPolicy = playableParams.getMediaPolicy();
				// With no policy, the options carry none; otherwise Gson serializes the policy to
				// JSON.
				if (mediaPolicy != null) {
					Gson gson = new Gson();
					String jsonMediaPolicy = gson.toJson(mediaPolicy);
					exoPlayerOptions.SetMediaPolicy(jsonMediaPolicy);
				}
				if(timingLogger != null) { timingLogger.addSplit("(media lib) created exoPlayerOptions"); }

				if(!singleSubscriber.isUnsubscribed()) {
					singleSubscriber.onSuccess(exoPlayerOptions);
				}

			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ExoPlayerOptions>() {
					@Override
					public void call(ExoPlayerOptions exoPlayerOptions) {
						mLogger.info("play(), url = {}", url);
						boolean playInitiated = false;
						try {
							// If createPlayer returns null, no started event fires and the status
							// listener is told play was not initiated.
							mPlayer = (ExoPlayerInterface)MediaEngine.createPlayer(activity, mPlayerType, new MobiPlayerObserver(), exoPlayerOptions);
							if (mPlayer != null) {
								if(timingLogger != null) { timingLogger.addSplit("(media lib) created ME player");}

								// start listening for access token changes
								setupAccessTokenListener();

								// fire the onStarted event for the client
								onStarted();

								mParams = playableParams;
								mLogger.info("[MediaManager] requesting play from Media Engine");
								// Seconds become milliseconds, clamped at zero: a seek position of
								// 90 starts at 90000 ms, and -5 starts at 0.
								mPlayer.play(url, mVideoView,
										Math.max(0, playableParams.getSeekPosition()) * 1000, 0);
								mPlayer.setAudioVolume(Float.intBitsToFloat(mInitialVolume.get()));
								if(timingLogger != null) { timingLogger.addSplit("(media lib) called play on ME");}
	
								// Resuming at 120 gives seekFrom 0 and seekTo 120, so getMediaTime
								// reports 120 before onPlaying and until the engine reports a
								// position above 0.
								mSeekFrom = 0;
								mSeekTo = 0;
								if (playableParams.getSeekPosition() > 0) {
									mSeekTo = playableParams.getSeekPosition();
								}
	
								playInitiated = true;
							}
	
						} catch (MediaException e) {
							// playInitiated stays false, so the listener below reports a failed
							// start.
							onError(e.getMessage(), e.getErrorNo());
						}
	
						// notify the client of play initiation
						if(playableParams.getPlaybackStatusListener() != null) {
							// Runs on success and on failure; the first argument is always false
							// here.
							playableParams.getPlaybackStatusListener().playbackInitiated(false, playInitiated);
						}
					}
				}, new Action1<Throwable>() {
					// Reached when building the options throws; no player is created and the
					// listener hears of a failed start.
					@Override
					public void call(Throwable throwable) {
						mLogger.error("play() could not build player options", throwable);
						if(playableParams.getPlaybackStatusListener() != null) {
							playableParams.getPlaybackStatusListener().playbackInitiated(false, false);
						}
					}
				});
	}

	/**
	 * Each new token is pushed to whatever player is current; if mPlayer is null the token is only
	 * logged.
	 */
	private void setupAccessTokenListener() {
		//subscribe to access token changes
		accessTokenListenerSubscription =
				getInitParams().getDelegate().getAuthTokenUpdateObservable().subscribe(
						new Action1<String>() {
							@Override
							public void call(final String accessToken) {
								mAccessTokenDebugLogger.debug("attempting to set new access token on player");

								if (mPlayer != null) {
									mPlayer.updateAccessToken(accessToken);
									mAccessTokenDebugLogger.debug("access token set successful!");
								} else {
									mAccessTokenDebugLogger.debug("could not set new access token! mPlayer == null!");
								}
							}
						});
	}

	@Override
	public boolean isPlaying() {
		final PlayerInterface player = mPlayer;
		return player != null && player.queryState() == PlayerState.PLAY;
	}

	@Override
	public boolean isPaused() {
		final PlayerInterface player = mPlayer;
		return player != null && player.queryState() == PlayerState.PAUSED;
	}
	
	/**
	 * A forward seek from 30 to 100 returns 100 while the position is at most 30, then clears the
	 * seek. A backward seek from 100 to 20 returns 20 while the position is 100 or 0, then clears
	 * it. With no tracked seek, the position read is returned.
	 */
	@Override
	public long getMediaTime() {
		final PlayerInterface player = mPlayer;
		if (player != null) {
			if(mPlaybackHasStarted){
				try {
					// Integer division truncates: 45999 ms becomes 45.
					mLastKnownMediaTimeSec = player.getPosition() / 1000;
					mLogger.debug("Current position {} seekFrom {} seekTo {}", mLastKnownMediaTimeSec, mSeekFrom, mSeekTo);
					
					if (mSeekTo - mSeekFrom > 0) {
						if (mLastKnownMediaTimeSec <= mSeekFrom) {
							return mSeekTo;  // Return the new seek time.
						} else {
							// Use default logic,  resetting all values.
							mSeekTo = -1;
							mSeekFrom = -1;
						}
					} else if (mSeekTo - mSeekFrom < 0) {
						if (mLastKnownMediaTimeSec != mSeekFrom && mLastKnownMediaTimeSec != 0) {
							mSeekTo = -1;
							mSeekFrom = -1;
						} else {
							return mSeekTo;   // Return the new seek time.
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else //manage position updates before the playback has started
			if(mSeekTo != -1){
				return mSeekTo;
			}	
		}
		
		return mLastKnownMediaTimeSec;
	}

	@Override
	public void pause() {
		// Acts only in PLAY; in PREEMPT the pause is recorded for relinquishEvent, and in other
		// states it is dropped.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLogger.info("pause() {}", mPlayer != null ? mPlayer.queryState() : "");
				final PlayerInterface player = mPlayer;
				if (player != null) {
					PlayerState state = player.queryState();
					if (state == PlayerState.PLAY) {
						mLogger.debug("pause() called in player state {}", player.queryState());
						try {
							player.pause();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					} else if (state == PlayerState.PREEMPT) {
						mPreemptPendingOp = PENDING_PAUSE;
					}
				}
			}
		});
	}

	@Override
	public void resume() {
		// Acts only in PAUSED; in PREEMPT the resume is recorded for relinquishEvent, and in other
		// states it is dropped.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLogger.info("resume() {}", mPlayer != null ? mPlayer.queryState() : "");
				final PlayerInterface player = mPlayer;
				if (player != null) {
					PlayerState state = player.queryState();
					if (state == PlayerState.PAUSED) {
						try {
							player.resume();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					} else if (state == PlayerState.PREEMPT) {
						mPreemptPendingOp = PENDING_RESUME;
					}
				}
			}
		});
	}

	@Override
	public void seek(final long timeSecs) {
		// Only PLAY or PAUSED accept a seek; in any other state, including PREEMPT, it is dropped
		// rather than queued.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLogger.info("seek() {}", mPlayer != null ? mPlayer.queryState() : "");
				final PlayerInterface player = mPlayer;
				if (player != null) {
					final PlayerState state = player.queryState();
					if (state == PlayerState.PLAY || state == PlayerState.PAUSED) {
						mLogger.info("seek() : seek position (secs) = {} current state = {}", timeSecs, player.queryState());
						try {
							// Zero is sent as 1 ms; other values are converted to milliseconds, so
							// 42 becomes 42000.
							if(timeSecs == 0) {
								player.seek(1); // workaround for 0
							} else {
								player.seek(timeSecs * 1000);
							}
							// A paused player is resumed after seeking, so a seek always leaves
							// playback running.
							if(player.queryState() == PlayerState.PAUSED) {
								player.resume();
							}
						} catch (MediaException e) {
							e.printStackTrace();
						}
						// Recorded even if the engine seek threw. mLastKnownMediaTimeSec is only
						// as fresh as the last getMediaTime call.
						mSeekFrom = mLastKnownMediaTimeSec;
						mSeekTo = timeSecs;	
						
						mLogger.info("set seek position {} from {}", mSeekTo, mSeekFrom);
					}
				}

			}

		});
	}

	/**
	 * Runs on the caller's thread, not the handler; null options turn captions off, and without a
	 * player nothing happens.
	 */
	@Override
	public void showClosedCaption(final ExoCaptionOptions closedCaption) {
		mLogger.info("showClosedCaption: {}", closedCaption);

		try {
			final ExoPlayerInterface player = mPlayer;
			if(player != null && closedCaption != null) {
				player.enableCaptions(closedCaption);
			} else if (player != null){
				player.disableCaptions();
			}
		} catch(MediaException e) {
			// TODO - pass on this error to the app delegate in order to notify the UI
			e.printStackTrace();
		}

	}

	@Override
	public void stop() {
		// The attach listener is removed in every state, even when the player is not stopped here.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mVideoView != null && mAttachStateListener != null) {
					mVideoView.removeOnAttachStateChangeListener(mAttachStateListener);
				}

				mLogger.info("stop() {}", mPlayer != null ? mPlayer.queryState() : "");
				final PlayerInterface player = mPlayer;
				if (player != null) {
					final PlayerState state = player.queryState();
					try {
						// Only PLAY or PAUSED are stopped; the player is stopped, then onStopped
						// and onClosed fire in that order, and the player reference is cleared.
						// PREEMPT defers the stop, and other states keep the player.
						if (state == PlayerState.PAUSED ||
								state == PlayerState.PLAY) {

							player.stop();
							if(mTimingLogger != null) { mTimingLogger.addSplit("(media library) player.stop() called"); }
							accessTokenListenerSubscription.unsubscribe();
							onStopped();
							onClosed();
							mPlayer = null;
							mPlaybackHasStarted = false;
						} else if (state == PlayerState.PREEMPT) {
							mPreemptPendingOp = PENDING_STOP;
						}
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void muteAudio() {
		// Sets volume 0 on the current player; unmuteAudio restores 1.0, not the initial volume.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.setAudioVolume(0.0f);
				}
			}
		});
	}

	@Override
	public void unmuteAudio() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.setAudioVolume(1.0f);
				}
			}
		});
	}

	public VideoView getVideoView() {
		return mVideoView;
	}
	
	/**
	 * Moves the attach listener from the old view to the new one, then hands the new view to the
	 * player if one exists.
	 */
	public void setVideoView(VideoView videoView) {
		if(mAttachStateListener != null && mVideoView != null) {
			mVideoView.removeOnAttachStateChangeListener(mAttachStateListener);
		}
		mVideoView = videoView;
		setupVideoView();
		setVideoViewInternal(videoView);
	}
	
	/**
	 * Does nothing without a player; a failure is only logged, and the player keeps its previous
	 * view.
	 */
	private void setVideoViewInternal(VideoView videoView) {
		if(mPlayer != null) {
			try {
				mPlayer.setVideoView(videoView);
				mLogger.info("set videoView: " + videoView + " on player.");
			} catch (MediaException mex) {
				mLogger.error("error setting videoView: " + mex);
			}
		}
	}
	
	// An observer to monitor playback events on MediaEngine
	private class MobiPlayerObserver implements ExoPlayerObserver {

        /**
         * The observer is created in play, so the duration is reported at most once per playback.
         */
        private boolean mNotifiedDuration = false;

		@Override
		public void onPlaying(PlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			if(mTimingLogger != null) { mTimingLogger.addSplit("(media lib) onPlaying"); }
			mLogger.info("onPlaying()");
			mPlaybackHasStarted = true;
			MediaPlaybackInstance.this.onPlaying();
            // Only VOD and RECORDING report a duration; 5400999 ms is truncated to 5400 seconds.
            // If getDuration throws, the flag stays false and the next onPlaying tries again.
            if(!mNotifiedDuration && (mParams.getMediaType() == MediaConstants.MEDIA_TYPE.VOD ||
                        mParams.getMediaType() == MediaConstants.MEDIA_TYPE.RECORDING)) {
                try {
                    long durationMs = player.getDuration();
                    int durationSec = (int) (durationMs / 1000);
                    mLogger.info("onMediaDuration() : duration (seconds) = {}", durationSec);
                    onMediaDuration(durationSec);
                    mNotifiedDuration = true;
                } catch (MediaException e) {
                    // TODO - pass on this error to the app delegate in order to notify the UI
                    e.printStackTrace();
                }
            }
		}

		@Override
		public void onPaused(PlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("onPaused()");
			MediaPlaybackInstance.this.onPaused();
		}

		@Override
		public void onResumed(PlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("onResumed()");
			onResuming();
		}

		@Override
		public void errorEvent(PlayerInterface player, MediaException e) {
			mLogger.info("onError() : description = {}", e.getMessage());
			MediaPlaybackInstance.this.onError(e.getMessage(), e.getErrorNo());
		}

		@Override
		public void endOfMediaEvent(PlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("endOfMediaEvent()");
	        MediaPlaybackInstance.this.onEndOfMedia();
		}

		@Override
		public void bufferingStartEvent(PlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			if(mTimingLogger != null) { mTimingLogger.addSplit("(media lib) buffering start event"); }
			mLogger.info("bufferingStartEvent");
			MediaPlaybackInstance.this.onBuffering();
		}

		@Override
		public void bufferingEndEvent(PlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			if(mTimingLogger != null) { mTimingLogger.addSplit("(media lib) buffering end event"); }
			mLogger.info("bufferingEndEvent");
			// Buffering has ended, so report playing again
			MediaPlaybackInstance.this.onPlaying();
		}

		@Override
		public void preemptEvent(PlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("onPreempted()");
			MediaPlaybackInstance.this.onPreempted();
		}

		@Override
		public void relinquishEvent(PlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("relinquishEvent()");
			// The pending operation is read and cleared first; pause, resume and stop post to the
			// handler, so the replayed call runs after onResumable and acts only if the player
			// state then allows it.
			int pendingOp = mPreemptPendingOp;
			mPreemptPendingOp = 0;
			if (pendingOp == PENDING_PAUSE) {
				MediaPlaybackInstance.this.pause();
			}
			if (pendingOp == PENDING_RESUME) {
				MediaPlaybackInstance.this.resume();
			}
			if (pendingOp == PENDING_STOP) {
				MediaPlaybackInstance.this.stop();
			}
			onResumable();
		}

		@Override
		public void trackSelectionEvent(ExoPlayerInterface player) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("trackSelectionEvent()");
		}

		@Override
		public void id3Event(ExoPlayerInterface player, String urn, byte[] payload) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("id3Event() : urn = {}", urn);
			// Only the payload is passed on; the urn is logged.
			onId3(payload);
		}

		@Override
		public void playerStatsEvent(PlayerInterface player, String jsonString) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("onMediaStats (non-exo) : jsonString = {}", jsonString);
			onGotStats(jsonString);
		}

		@Override
		public void playerStatsEvent(ExoPlayerInterface player, String jsonString) {
			if(player.queryState() == PlayerState.CLOSED) return;
			mLogger.info("onMediaStats (exo) : jsonString = {}", jsonString);
			onGotStats(jsonString);
		}

		@Override
		public void BehindLiveWindowEvent(ExoPlayerInterface player) {
			// Apart from the CLOSED check, this event triggers no action.
			if(player.queryState() == PlayerState.CLOSED) return;
			
		}

		@Override
		public void discontinuityEvent(PlayerInterface player, long loc) {
			if(player.queryState() == PlayerState.CLOSED) return;
			// Discontinuities are only logged and do not touch the seek fields.
			mLogger.info("discontinuityEvent: {}", loc);
		}
	}
}
