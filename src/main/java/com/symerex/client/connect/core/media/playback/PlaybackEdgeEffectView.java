package com.symerex.client.connect.core.media.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws edge effects (glow) when events trigger from gesture detector
 */
public class PlaybackEdgeEffectView extends View {

    private Handler mHandler = new Handler();
    /**
     * getContext() is valid in field initializers because View's constructor has already run.
     */
    private EdgeEffectCompat mLeftEdgeEffectCompat = new EdgeEffectCompat(getContext());
    private EdgeEffectCompat mRightEdgeEffectCompat = new EdgeEffectCompat(getContext());
    /**
     * Throws ClassCastException at construction unless the view is inflated with an Activity
     * context.
     */
    private final Activity mHost = (Activity) getContext();


    public PlaybackEdgeEffectView(Context context) {
        super(context);
    }

    public PlaybackEdgeEffectView(Context context, AttributeSet attributeSets) {
        super(context, attributeSets);
    }

    /**
     * Draws the left edge effect
     *
     * @param e1 Initial motion event
     * @param e2 Current motion event
     * @param distanceX Distance between the two X coords
     * @param distanceY Distance between the two Y coords
     */
    public void setLeftGlow(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The width passed is always 0, so the glow's size depends only on the view's height.
        mLeftEdgeEffectCompat.setSize(this.getHeight(), this.getWidth() * 0);
        if (!mLeftEdgeEffectCompat.isFinished()) {
            mLeftEdgeEffectCompat.finish();
        }
        // The pull is the horizontal drag as a fraction of the view width. For example, a 270px
        // drag on a 1080px view gives 0.25. A width of 0 yields Infinity or NaN.
        final float p = Math.abs(e1.getX() - e2.getX()) / this.getWidth();
        mHost.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLeftEdgeEffectCompat.onPull(p);
                PlaybackEdgeEffectView.this.invalidate();
            }
        });
    }

    /**
     * Draws the right edge effect
     *
     * @param e1 Initial motion event
     * @param e2 Current motion event
     * @param distanceX Distance between the two X coords
     * @param distanceY Distance between the two Y coords
     */
    public void setRightGlow(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mRightEdgeEffectCompat.setSize(this.getHeight(), this.getWidth() * 0);
        if (!mRightEdgeEffectCompat.isFinished()) {
            mRightEdgeEffectCompat.finish();
        }
        final float p = Math.abs(e1.getX() - e2.getX()) / this.getWidth();
        mHost.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRightEdgeEffectCompat.onPull(p);
                PlaybackEdgeEffectView.this.invalidate();
            }
        });
    }

    /**
     * Draws the active left and right edge effects, rotated to the view's sides
     *
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // The view's own content is drawn once, unrotated, under the glows.
        super.draw(canvas);
        boolean needsInvalidate = false;
        if (!mLeftEdgeEffectCompat.isFinished()) {
            final int restoreCount = canvas.save();
            // Rotating by -90 and shifting by the height puts the glow's top edge along the view's
            // left side.
            canvas.rotate(-90);
            canvas.translate(-this.getHeight(), 0);
            mLeftEdgeEffectCompat.draw(canvas);

            canvas.restoreToCount(restoreCount);
        }
        if (!mRightEdgeEffectCompat.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -this.getWidth());
            mRightEdgeEffectCompat.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
        if (!mLeftEdgeEffectCompat.isFinished() || !mRightEdgeEffectCompat.isFinished()) {
            needsInvalidate = true;
        }
        if (needsInvalidate) {
            // Keeps redrawing each frame until both glows finish decaying.
            invalidate();
        }

    }
}
