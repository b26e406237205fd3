/*
 * FILL alone can distort the picture; both aspect modes keep its proportions, one letterboxing and
 * one cropping.
 */
package com.symerex.client.mediaengine;

/**
 * How VideoView scales its surface to the video: unscaled, fitted keeping the aspect ratio,
 * stretched to fill, or filled keeping the aspect ratio.
 */
public enum ViewMode {
    NORMAL,
    ASPECT_FIT,
    FILL,
    ASPECT_FILL
}
