/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.text;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;

/**
 * The text renderer: subtitles and captions.
 */
public final class TextRenderer extends BaseRenderer {

    /** Shows the text; no cues are decoded here to give it. */
    public interface Output {
    }

    /**
     * Takes no output or looper, unlike ExoPlayer's constructor.
     */
    public TextRenderer() {
        super(C.TRACK_TYPE_TEXT);
    }
}
