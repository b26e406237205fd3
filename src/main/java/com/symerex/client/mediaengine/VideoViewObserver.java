/*
 * Receives VideoView's surface notifications: creation with its size, size or visibility changes,
 * and destruction.
 */
package com.symerex.client.mediaengine;

public interface VideoViewObserver {
    void videoSurfaceCreated(VideoView videoView, int width, int height);
    void videoSurfaceChanged(VideoView videoView, int width, int height);
    void videoSurfaceDestroyed(VideoView videoView);
}
