package com.symerex.client.connect.core.media.playback.ui;

import android.view.MotionEvent;

/**
 * Interface for the receiving end of the touch event.
 */
public interface TouchInterceptor {
    /**
     * Returning true consumes the event before it reaches child views.
     */
    public boolean onInterceptTouch(MotionEvent event);

    /**
     * Called for every dispatched event; this return value does not consume it.
     */
    public boolean onDispatchTouchEvent(MotionEvent event);
}
