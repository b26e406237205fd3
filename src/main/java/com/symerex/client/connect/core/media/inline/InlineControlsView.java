/*
 * Compound view that inflates the inline controls layout into itself, passes taps on its playback
 * area to an optional listener, and drives a progress bar and an equalizer animation. Every
 * constructor calls init, so the click handler and the progress bar reference are in place before
 * any setter runs. The animation drawable is kept between start and stop so that stop can halt it.
 */
package com.symerex.client.connect.core.media.inline;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.R;

public class InlineControlsView extends FrameLayout {

    private ProgressBar mSeekBar;
    private AnimationDrawable mEqualizerAnimation;
    private InlineControlListener mListener;

    public InlineControlsView(Context context) {
        super(context);
        init();
    }

    public InlineControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InlineControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the parent attaches the layout's children here, so later
        // findViewById calls on this view find them.
        inflater.inflate(getLayoutResource(), this);
        findViewById(R.id.playback_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that arrive before setListener is called, or after a null listener is set,
                // are ignored.
                if (mListener != null) {
                    mListener.onInlinePlayerSelected();
                }
            }
        });
        // The reference is null if the layout has no view with this id, which is why setProgress
        // and setMaxProgress check for null.
        mSeekBar = (ProgressBar) findViewById(R.id.inline_progress_bar);
    }

    private int getLayoutResource() {
        return R.layout.inline_controls;
    }

    public void setListener(InlineControlListener listener) {
        this.mListener = listener;
    }

    /**
     * Sets the progress shown on seek bar.
     *
     * @param progress
     */
    public void setProgress(int progress) {
        if (mSeekBar != null) {
            mSeekBar.setProgress(progress);
        }
    }

    /**
     * Starts the equalizer animation.
     */
    public void startEqualizerAnimation() {
        ImageView equalizerView = (ImageView) findViewById(R.id.equalizer_image_view);
        equalizerView.setBackgroundResource(R.drawable.equalizer);
        equalizerView.setVisibility(View.VISIBLE);
        // The drawable is kept so that stopEqualizerAnimation can stop it later; the cast requires
        // the equalizer resource to be an AnimationDrawable.
        mEqualizerAnimation = (AnimationDrawable) equalizerView.getBackground();
        mEqualizerAnimation.start();
    }

    /**
     * Stops the equalizer animation.
     */
    public void stopEqualizerAnimation() {
        // The null check lets stop run when no animation was started or when it was already
        // stopped.
        if (mEqualizerAnimation != null) {
            mEqualizerAnimation.stop();
            mEqualizerAnimation = null;
        }
        ImageView equalizerView = (ImageView) findViewById(R.id.equalizer_image_view);
        // Clearing the background hides the equalizer frames, although the view's visibility stays
        // VISIBLE.
        equalizerView.setBackground(null);
    }

    /**
     * Sets the max progress shown by seek bar.
     *
     * @param duration
     */
    public void setMaxProgress(int duration) {
        if (mSeekBar != null) {
            mSeekBar.setMax(duration);
        }
    }
}
