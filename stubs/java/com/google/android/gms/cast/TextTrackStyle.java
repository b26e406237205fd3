/*
 * Stand-in for Google Play services Cast (play-services-cast): the caption style sent with a
 * media item.
 */
package com.google.android.gms.cast;

/**
 * How a receiver draws captions.
 */
public final class TextTrackStyle {

    public static final int EDGE_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int EDGE_TYPE_DROP_SHADOW = 2;
    public static final int EDGE_TYPE_RAISED = 3;
    public static final int EDGE_TYPE_DEPRESSED = 4;

    private int mBackgroundColor;
    private int mEdgeColor;
    private int mEdgeType = EDGE_TYPE_NONE;
    private String mFontFamily;
    private float mFontScale = 1.0f;
    private int mForegroundColor;

    /**
     * This stub only stores what the setters get, while the Cast class also has getters for each
     * value.
     */
    public TextTrackStyle() {
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setEdgeColor(int edgeColor) {
        mEdgeColor = edgeColor;
    }

    public void setEdgeType(int edgeType) {
        if (edgeType < EDGE_TYPE_NONE || edgeType > EDGE_TYPE_DEPRESSED) {
            throw new IllegalArgumentException("invalid edgeType");
        }
        mEdgeType = edgeType;
    }

    public void setFontFamily(String fontFamily) {
        mFontFamily = fontFamily;
    }

    public void setFontScale(float fontScale) {
        mFontScale = fontScale;
    }

    public void setForegroundColor(int foregroundColor) {
        mForegroundColor = foregroundColor;
    }
}
