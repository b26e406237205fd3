package com.symerex.client.connect.core.media.playback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Simple FrameLayout with touch event intercepting functionality.
 */
public class InterceptableFrameLayout extends FrameLayout {
    private TouchInterceptor mInterceptor;

    /** Default constructor
     *
     * @param context android context
     * @param attrs set of attributes
     * @param defStyleAttr style attributes
     */
    public InterceptableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Another constructor
     *
     * @param context android context
     * @param attrs set of attributes
     */
    public InterceptableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Another constructor
     *
     * @param context android context
     */
    public InterceptableFrameLayout(Context context) {
        super(context);
    }

    /**
     * Set an interceptor to receive touch events first
     *
     * @param interceptor to process touch events before this layout will.
     */
    public void setTouchInterceptor(TouchInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    /**
     * Process touch events from external (or internal) source.
     * If result is consumed (mInterceptor returns true), it will not be passed to any child view.
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true from the interceptor takes the gesture away from the child views; null or false
        // falls through to the normal FrameLayout behaviour.
        return (mInterceptor != null && mInterceptor.onInterceptTouch(ev))
                || super.onInterceptTouchEvent(ev);
    }

    /**
     * Process touch events from external (or internal) source.
     * If result is consumed (mInterceptor returns true), it will not be passed to any child view.
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the interceptor consumes an event here, the normal dispatch never runs for it, so
        // neither this layout nor its children see it.
        return (mInterceptor != null && mInterceptor.onDispatchTouchEvent(ev))
                || super.dispatchTouchEvent(ev);
    }
}
