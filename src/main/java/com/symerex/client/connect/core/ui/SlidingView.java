/*
 * Slides a soft remote panel inside this frame in and out, swapping it with a floating button that
 * reopens it. setViewVisibility uses the frame's visibility and mExpanded to decide whether to run
 * animateOpen or animateClose. Both of those look up sliding_remote, sliding_drawer_view and
 * soft_remote_up by id, so the frame's child views must be in place before they are called.
 * mExpanded is the shared open flag: animateOpen sets it and animateClose clears it as soon as
 * each starts its animation.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.util.ControllerManager;
import com.symerex.client.util.MobiUtil;

/**
 * Wrapper view providing an animation for soft remote open / close action.
 */
public class SlidingView extends FrameLayout {
    /**
     * True from the start of animateOpen until animateClose runs; setViewVisibility reads it so an
     * open panel is not reopened and a closed one is not closed again.
     */
    private boolean mExpanded;
    private boolean mAnimating;
    private boolean mTracking;
    private Context mContext;
    
    /**
     * @see {@link FrameLayout#FrameLayout(Context)} 
     */
    public SlidingView(Context context) {
        super(context);
        this.mContext = context;
   }
    
    /**
     * @see {@link FrameLayout#FrameLayout(Context, AttributeSet)} 
     */
    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
   }

    /**
     * @see {@link FrameLayout#FrameLayout(Context, AttributeSet, int)} 
     */
    public SlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * @return <b>true</b> if the soft remote is visible.
     */
    public boolean isOpened() {
        return mExpanded;
    }
    
    /**
     * @return <b>true</b> if tracking touch input or content is animating.
     */
    public boolean isMoving() {
        return mTracking || mAnimating;
    }
    
    /**
     * check whether view is visible, and open/close drawer based on new visibility
     * @param newVisibility
     */
    public void setViewVisibility(boolean newVisibility, boolean animate) {
        // Showing acts only when the frame is not already VISIBLE, so a repeated call does not
        // replay the slide-up; hiding runs animateClose before setting GONE.
        if(newVisibility) {
            if(getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
                if(!mExpanded && animate) {
                    animateOpen();
                }
            }
        }else {
            if(mExpanded && animate) {
                animateClose();
            }
            if(getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * close the soft remote with an animation
     */
    public void animateClose() {
        Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
        // The remote stays visible for the delay read from soft_remote_animation_interval, so the
        // slide-down can play before the panel is hidden, made non-clickable and replaced by the
        // floating button.
        findViewById(R.id.sliding_remote).postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.sliding_remote).setVisibility(View.GONE);
                findViewById(R.id.sliding_drawer_view).setClickable(false);
                ((FloatingActionButton)findViewById(R.id.soft_remote_up)).show();
            }
        }, mContext.getResources().getInteger(R.integer.soft_remote_animation_interval));
        findViewById(R.id.sliding_remote).startAnimation(slideDown);
   
        // Cleared right away rather than when the delayed runnable fires, so isOpened already
        // reports closed while the slide-down is still playing.
        mExpanded = false;
    }

    /**
     * open the soft remote with an animation
     */
    public void animateOpen() {
        ((FloatingActionButton)findViewById(R.id.soft_remote_up)).hide();
        // The panel is made visible and clickable before the slide-up starts, so the animation has
        // a visible view to move.
        findViewById(R.id.sliding_remote).setVisibility(View.VISIBLE);
        findViewById(R.id.sliding_drawer_view).setClickable(true);
        Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        findViewById(R.id.sliding_remote).startAnimation(slideUp);
      
        // Falls back to an empty name when MobiUtil.isValid rejects the selected device's mName,
        // which leaves the label as the playing-on text followed by a space.
        String deviceLabel = MobiUtil.isValid(ControllerManager.getInstance().getSelectedDevice().mName) ? 
                ControllerManager.getInstance().getSelectedDevice().mName : "";
        ((TextView)findViewById(R.id.hdmi_accessary_name)).setText(getResources().getString(R.string.soft_remote_playing_on) + " " + deviceLabel);
        
        mExpanded = true;
    }
}
