/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/**
 * The video renderer. The app's copy lets the app shift its video timestamps by
 * mAdjustVideoTimestampMs for devices that need it; no frame is rendered here, so it is only held.
 */
public class MediaCodecVideoRenderer extends MediaCodecRenderer {

    public long mAdjustVideoTimestampMs;

    public MediaCodecVideoRenderer() {
        super(C.TRACK_TYPE_VIDEO);
    }
}
