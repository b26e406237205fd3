/*
 * Gives every StatusCallback event an empty body. A caller can pass it wherever events are to be
 * ignored, or extend it and override only the events it cares about.
 */
package com.symerex.client.connect.core.media.playback;

import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.media.stats.MediaStats;

/**
 *  Implementation that ignores all player events
 */
public class SimpleStatusCallback implements BasePlayer.StatusCallback {
    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onVideoSize(int width, int height) {

    }

    /**
     * Both error overloads drop the error, so nothing is reported through this callback.
     */
    @Override
    public void onError(String description, long code) {

    }

    @Override
    public void onError(ErrorAlert.Builder errorBuilder) {

    }

    @Override
    public void onUrlChanged(String url, float seekSeconds) {

    }

    @Override
    public void onResumable() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onMediaDuration(int milliseconds) {

    }

    @Override
    public void onEndOfMedia() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onStatus(String status) {

    }

    @Override
    public void onMediaStats(MediaStats mediaStats) {

    }

    @Override
    public void onInterrupted() {

    }

    @Override
    public void onMediaMetadata(String metadata) {

    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * The two-argument progress overload is ignored as well as the single-value one.
     */
    @Override
    public void onProgress(int range, int progress) {}

    @Override
    public void onPreempted() {}

    @Override
    public void onClosed() {}

    @Override
    public void onADBegin(int duration) {}

    @Override
    public void onADEnd() {

    }

    /**
     * The ID3 payload bytes are neither read nor kept.
     */
    @Override
    public void onID3(byte[] payload) {}
}
