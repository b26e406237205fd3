package com.symerex.client.connect.core.media.playback.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.symerex.client.connect.core.R;

/**
 * Handles fade-in, fade-out animations and {@link android.view.animation.Animation.AnimationListener}
 */
public class FadeAnimator {
    private final View mView;
    private final Handler mHandler;
    private final Animation mAnimFadeIn;
    private final Animation mAnimFadeOut;
    /**
     * Together these two flags back isFading(); each start callback sets its own flag and clears
     * the other, so at most one is true.
     */
    private boolean mIsFadingIn = false;
    private boolean mIsFadingOut = false;
    private AnimationCompleteListener mListener;

    /**
     * @param view the view to animate
     */
    public FadeAnimator(View view) {
        mView = view;
        // Bound to the main looper, so fadeIn and fadeOut may be called from any thread.
        mHandler = new Handler(Looper.getMainLooper());
        mAnimFadeIn = AnimationUtils.loadAnimation(mView.getContext(), R.anim.playback_fade_in);
        mAnimFadeOut = AnimationUtils.loadAnimation(mView.getContext(), R.anim.playback_fade_out);

        init();
    }

    private void init() {
        mAnimFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsFadingIn = true;
                mIsFadingOut = false;
                // The view is kept invisible while fading in and becomes visible only when the
                // animation ends.
                mView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsFadingIn = false;
                mView.setVisibility(View.VISIBLE);

                // Both animations share a single listener slot, so whichever fadeIn or fadeOut
                // call came last receives this completion.
                if (mListener != null) {
                    mListener.onAnimationComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { /* null op */ }
        });

        mAnimFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsFadingOut = true;
                mIsFadingIn = false;
                // Fading out starts from a visible view and leaves it invisible at the end.
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsFadingOut = false;
                mView.setVisibility(View.INVISIBLE);

                if (mListener != null) {
                    mListener.onAnimationComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { /* null op */ }
        });
    }

    /**
     * Perform fade-in animation and notify a listener
     *
     * @param listener to receive notification when animation is complete
     */
    public void fadeIn(AnimationCompleteListener listener) {
        // Replaces any earlier listener, including one still waiting on an animation in progress.
        mListener = listener;
        startAnimation(mAnimFadeIn);
    }

    /**
     * Perform fade-out animation and notify a listener
     *
     * @param listener to receive notification when animation is complete
     */
    public void fadeOut(AnimationCompleteListener listener) {
        mListener = listener;
        startAnimation(mAnimFadeOut);
    }

    /**
     * Return current animation state.
     *
     * @return true if animation is in progress, false otherwise.
     */
    public boolean isFading() {
        // Stays false between the fadeIn or fadeOut call and the posted start, because the flags
        // change only in the start callbacks.
        return mIsFadingIn || mIsFadingOut;
    }

    private void startAnimation(final Animation anim) {
        // Posted rather than run directly, so even a call made on the main thread starts the
        // animation on a later message.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // start the actual animation on the main thread
                mView.setAnimation(anim);
                mView.invalidate();
                mView.startAnimation(anim);
            }
        });
    }

    /** Defines AnimationCompleteListener implementation */
    public interface AnimationCompleteListener {

        /** Callback invoked when animation is complete */
        void onAnimationComplete();
    }
}
