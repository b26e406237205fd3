/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/**
 * The audio renderer.
 */
public class MediaCodecAudioRenderer extends MediaCodecRenderer {

    /**
     * ExoPlayer's constructor requires a MediaCodecSelector.
     */
    public MediaCodecAudioRenderer() {
        super(C.TRACK_TYPE_AUDIO);
    }
}
