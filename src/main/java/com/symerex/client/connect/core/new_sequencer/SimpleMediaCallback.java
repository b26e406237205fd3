/*
 * Implements each listed IMediaCallback method as an empty body, so a class can extend it and
 * override only the playback events it cares about; anything not overridden is silently ignored.
 */
package com.symerex.client.connect.core.new_sequencer;

import com.symerex.client.media.IMediaCallback;
import com.symerex.client.media.stats.MediaStats;

public class SimpleMediaCallback implements IMediaCallback {
    @Override
    public void onStarted() {

    }

    @Override
    public void onPlaying() {

    }

    /**
     * Errors reported here are dropped unless a subclass overrides this method.
     */
    @Override
    public void onError(String s, long l) {

    }

    @Override
    public void onBuffering(int i) {

    }

    @Override
    public void onEndOfMedia() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onPreempted() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onStatus(String s) {

    }

    @Override
    public void onResumable() {

    }

    @Override
    public void onMediaDuration(int i) {

    }

    @Override
    public void onVideoSize(int i, int i1) {

    }

    @Override
    public void onUrlChanged(String s, float v) {

    }

    @Override
    public void onMediaStats(MediaStats mediaStats) {

    }

    @Override
    public void onMediaMetadata(String s) {

    }

    @Override
    public void onProgress(int i) {

    }

    /**
     * A separate overload from the single-argument onProgress; overriding one does not route calls
     * from the other.
     */
    @Override
    public void onProgress(int i, int i1) {

    }

    @Override
    public void onADBegin(int i) {

    }

    @Override
    public void onADEnd() {

    }

    /**
     * Raw ID3 bytes are not read or stored.
     */
    @Override
    public void onID3(byte[] bytes) {

    }
}
