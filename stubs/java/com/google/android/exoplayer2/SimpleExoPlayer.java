/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player with a video, an audio, a text and a metadata renderer, in that order. Preparing it
 * loads the media source's manifest on a thread of its own and selects tracks from it; then it
 * keeps the playback position by the clock: the position moves while the player is ready and
 * playWhenReady is set, and a window of known length ends at its duration. Seeking buffers
 * anew; stopping keeps the timeline and the position. No media is buffered, decrypted or
 * decoded, so the load control and the DRM session manager are not used, the surface and the
 * volume are only held, and no frame is rendered.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /** Listener of video events. */
    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** The renderers, which the app's copy lets it reach. */
    public final Renderer[] renderers;

    private final TrackSelector trackSelector;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<EventListener> listeners =
            new CopyOnWriteArraySet<EventListener>();
    private final DecoderCounters videoCounters = new DecoderCounters();
    private final DecoderCounters audioCounters = new DecoderCounters();
    private final Timeline.Window window = new Timeline.Window();
    private final Runnable endOfWindow = new Runnable() {
        @Override
        public void run() {
            onEndOfWindowDue();
        }
    };

    private VideoListener videoListener;
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private TextRenderer.Output textOutput;
    private Surface surface;
    private float volume = 1f;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    /** Counts prepare and stop calls, so that a load that another call overtook is dropped. */
    private int preparation;
    private Timeline timeline = Timeline.EMPTY;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    /** The position at the clock time positionClockMs. */
    private long positionMs;
    private long positionClockMs;

    SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.trackSelector = trackSelector;
        eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        // ExoPlayer's SimpleExoPlayer builds its renderer list itself and can add extension
        // decoders; here the list is always these four, which decode nothing, so getRendererCount
        // always returns 4.
        renderers = new Renderer[] {new MediaCodecVideoRenderer(), new MediaCodecAudioRenderer(),
                new TextRenderer(), new MetadataRenderer()};
        trackSelector.init(new TrackSelector.InvalidationListener() {
            @Override
            public void onTrackSelectionsInvalidated() {
                reselectTracks();
            }
        });
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setTextOutput(TextRenderer.Output output) {
        textOutput = output;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    /** Sets the audio volume, 0 (silent) to 1 (full). */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public synchronized void prepare(final MediaSource mediaSource) {
        final int id = ++preparation;
        resetMedia();
        setPlaybackState(STATE_BUFFERING);
        setLoading(true);
        // Each prepare starts its own loader thread, unlike ExoPlayer, which prepares sources on
        // its single playback thread; an earlier load is not interrupted, and the id check in
        // onSourcePrepared and onSourceError drops its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaSource.prepareSource(new MediaSource.Listener() {
                        @Override
                        public void onSourceInfoRefreshed(Timeline timeline, Object manifest,
                                TrackGroupArray trackGroups) {
                            onSourcePrepared(id, timeline, manifest, trackGroups);
                        }
                    });
                } catch (IOException e) {
                    onSourceError(id, e);
                }
            }
        }, "ExoPlayer:Loader").start();
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            setPosition(getCurrentPosition());
            this.playWhenReady = playWhenReady;
            final int state = playbackState;
            notifyStateChanged(playWhenReady, state);
            scheduleEndOfWindow();
        }
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        long durationMs = getDuration();
        long position = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET && !window.isDynamic) {
            position = Math.min(position, durationMs);
        }
        setPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity();
                }
            }
        });
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            // ExoPlayer buffers media from the new position before it is ready again; here the
            // ready state comes back on the handler's next turn, since nothing is loaded.
            setPlaybackState(STATE_BUFFERING);
            final int id = preparation;
            post(new Runnable() {
                @Override
                public void run() {
                    onSeekBuffered(id);
                }
            });
        }
        scheduleEndOfWindow();
    }

    /** Stops playback and loading; the timeline and the position are kept. */
    @Override
    public synchronized void stop() {
        ++preparation;
        eventHandler.removeCallbacks(endOfWindow);
        disableRenderers();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        stop();
        eventHandler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    @Override
    public int getRendererCount() {
        return renderers.length;
    }

    @Override
    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    @Override
    public synchronized Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        // Always 0, since only the first window is ever played here, whereas ExoPlayer moves
        // through the windows of a multi-window timeline.
        return 0;
    }

    @Override
    public synchronized long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : C.usToMs(window.durationUs);
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        // The position is the clock time elapsed since the last setPosition, not the renderers'
        // playback position as in ExoPlayer; for example, 5000 ms set 1200 ms ago reads 6200 ms
        // while playing.
        long position = positionMs + SystemClock.elapsedRealtime() - positionClockMs;
        long durationMs = getDuration();
        return durationMs != C.TIME_UNSET && !window.isDynamic ? Math.min(position, durationMs) : position;
    }

    private synchronized void onSourcePrepared(int id, final Timeline timeline, final Object manifest,
            TrackGroupArray trackGroups) {
        if (id != preparation) {
            return;
        }
        this.timeline = timeline;
        this.trackGroups = trackGroups;
        timeline.getWindow(0, window, false, 0);
        setPosition(C.usToMs(window.defaultPositionUs));
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(timeline, manifest);
                }
            }
        });
        selectTracks();
        setLoading(false);
        // READY as soon as the manifest is in, with no media buffered, whereas ExoPlayer waits
        // until its renderers are ready.
        setPlaybackState(STATE_READY);
        scheduleEndOfWindow();
    }

    private synchronized void onSourceError(int id, IOException e) {
        if (id != preparation) {
            return;
        }
        ++preparation;
        final ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
        resetMedia();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    private synchronized void onSeekBuffered(int id) {
        if (id == preparation && playbackState == STATE_BUFFERING) {
            setPlaybackState(STATE_READY);
            scheduleEndOfWindow();
        }
    }

    private synchronized void onEndOfWindowDue() {
        if (isPlaying()) {
            long durationMs = getDuration();
            if (getCurrentPosition() >= durationMs) {
                setPosition(durationMs);
                // ENDED comes from the timer reaching the duration, not from the renderers
                // reaching the end of stream as in ExoPlayer, so a dynamic window or one of
                // unknown duration never ends here.
                setPlaybackState(STATE_ENDED);
            } else {
                scheduleEndOfWindow();
            }
        }
    }

    private synchronized void reselectTracks() {
        if (!timeline.isEmpty()) {
            selectTracks();
        }
    }

    /** Selects tracks for the renderers, reports them and enables each renderer with its track. */
    private void selectTracks() {
        final TrackGroupArray groups = trackGroups;
        final TrackSelectionArray selections = trackSelector.selectTracks(renderers, groups);
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onTracksChanged(groups, selections);
                }
            }
        });
        for (int i = 0; i < renderers.length; i++) {
            TrackSelection selection = selections.get(i);
            enable((BaseRenderer) renderers[i], selection == null ? null : selection.getSelectedFormat());
        }
    }

    private void resetMedia() {
        eventHandler.removeCallbacks(endOfWindow);
        disableRenderers();
        timeline = Timeline.EMPTY;
        trackGroups = TrackGroupArray.EMPTY;
        window.isDynamic = false;
        setPosition(0);
    }

    private void disableRenderers() {
        for (Renderer renderer : renderers) {
            enable((BaseRenderer) renderer, null);
        }
    }

    /** Enables the renderer with the format, or disables it for null, and reports the change. */
    private void enable(final BaseRenderer renderer, final Format format) {
        final Format previous = renderer.format;
        if (previous == format) {
            return;
        }
        renderer.format = format;
        post(new Runnable() {
            @Override
            public void run() {
                if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO && videoDebugListener != null) {
                    if (previous != null) {
                        videoDebugListener.onVideoDisabled(videoCounters);
                    }
                    if (format != null) {
                        videoDebugListener.onVideoEnabled(videoCounters);
                        videoDebugListener.onVideoInputFormatChanged(format);
                    }
                } else if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO && audioDebugListener != null) {
                    if (previous != null) {
                        audioDebugListener.onAudioDisabled(audioCounters);
                    }
                    if (format != null) {
                        audioDebugListener.onAudioEnabled(audioCounters);
                        audioDebugListener.onAudioInputFormatChanged(format);
                    }
                }
                if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO && format != null
                        && format.width > 0 && format.height > 0 && videoListener != null) {
                    // The size comes from the manifest's format, with rotation 0 and pixel ratio
                    // 1, and onRenderedFirstFrame is never called; ExoPlayer reports the size that
                    // the decoder outputs.
                    videoListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
            }
        });
    }

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void setPosition(long positionMs) {
        this.positionMs = positionMs;
        positionClockMs = SystemClock.elapsedRealtime();
    }

    private void setPlaybackState(final int state) {
        if (playbackState != state) {
            setPosition(getCurrentPosition());
            playbackState = state;
            notifyStateChanged(playWhenReady, state);
        }
    }

    private void setLoading(final boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onLoadingChanged(isLoading);
                    }
                }
            });
        }
    }

    private void notifyStateChanged(final boolean playWhenReady, final int state) {
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void scheduleEndOfWindow() {
        eventHandler.removeCallbacks(endOfWindow);
        long durationMs = getDuration();
        if (isPlaying() && durationMs != C.TIME_UNSET && !window.isDynamic) {
            eventHandler.postDelayed(endOfWindow, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void post(Runnable runnable) {
        eventHandler.post(runnable);
    }
}
