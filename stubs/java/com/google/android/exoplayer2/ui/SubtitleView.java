/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.TextRenderer;

/**
 * A view that shows subtitles in the given style and size. No cues are decoded here, so it stays
 * empty.
 */
public final class SubtitleView extends View implements TextRenderer.Output {

    private boolean applyEmbeddedStyles = true;
    private CaptionStyleCompat style;
    /** Text size as a fraction of the view's height. */
    private float fractionalTextSize = 0.0533f;

    /**
     * Only the one-argument constructor exists in this stub, so inflating from a layout fails;
     * ExoPlayer's view also takes attributes.
     */
    public SubtitleView(Context context) {
        super(context);
    }

    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        this.applyEmbeddedStyles = applyEmbeddedStyles;
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        invalidate();
    }
}
