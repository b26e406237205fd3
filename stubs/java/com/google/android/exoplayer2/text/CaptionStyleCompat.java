/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.accessibility.CaptioningManager;

/**
 * Caption colours, edge and typeface.
 */
public final class CaptionStyleCompat {

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor,
            int edgeType, int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }

    /** The style that the user chose in the system's caption settings. */
    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle style) {
        int windowColor = Build.VERSION.SDK_INT >= 21 && style.hasWindowColor()
                ? style.windowColor : Color.TRANSPARENT;
        // This stub copies the colours and edge as they are; on API 21 and up ExoPlayer replaces
        // unset ones with its default style's.
        return new CaptionStyleCompat(style.foregroundColor, style.backgroundColor, windowColor,
                style.edgeType, style.edgeColor, style.getTypeface());
    }
}
