package com.symerex.client.connect.core.media.playback;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.media.BaseControls;
import com.symerex.client.connect.core.ui.msmenu.MsDeviceChooserDialogFragment;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.media.constants.MediaConstants;

/**
 * Contains player controls and handles their layout depending on parameters
 * provided.
 */
public class PlaybackControls extends BaseControls {

    private boolean mIsVisible;
    private Animation mAnimFadeIn;
    private Animation mAnimFadeOut;
    protected View mHdIcon;
    private ImageButton mMultiScreenBtn;
    private ImageButton mCloseBtn;
    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private RelativeLayout mControlCenterLayout;


    public PlaybackControls(Context context) {
        super(context);
        init(context);
    }

    public PlaybackControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaybackControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after the superclass constructor, which is expected to have inflated
     * getLayoutResource(); every findViewById below depends on that layout being in place.
     */
    private void init(Context context) {
        mContext = context;

        // Controls start out shown, so the first setVisibility(true, ...) call does nothing until
        // a hide has happened.
        mIsVisible = true;
        // One listener serves both fades; it reads mIsVisible when each callback fires, not the
        // direction the animation was started with.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // if we are showing the view, set visibility first before we
                // animate
                if (mIsVisible) {
                    PlaybackControls.this.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // if we are hiding the view, set visibility after we animate
                if (!mIsVisible) {
                    // GONE is posted instead of set inside the end callback, so the view is hidden
                    // after the animation has finished its own handling.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlaybackControls.this.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        };

        mAnimFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        mAnimFadeIn.setAnimationListener(animationListener);

        mAnimFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        mAnimFadeOut.setAnimationListener(animationListener);

        // Looked up by name so the layout may leave the HD icon out; getIdentifier returns 0 when
        // it is absent, and mHdIcon then stays null.
        int mhdId = mContext.getResources().getIdentifier(
                "mhd_icon",
                "id",
                mContext.getPackageName());

        // Show the HD icon only when it is present and enforcement is enabled
        if ((mhdId != 0) && getResources().getBoolean(R.bool.is_mhd_enforcement)) {
            mHdIcon = findViewById(mhdId);
            mHdIcon.setVisibility(View.VISIBLE);
        }

        mMultiScreenBtn =  (ImageButton) findViewById(R.id.ms_icon_playback);

        mMultiScreenBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the current foreground activity, not mContext, to find the fragment
                // manager.
                FragmentManager fm = BaseActivity.getCurrentActivity().getFragmentManager();

                MsDeviceChooserDialogFragment editNameDialog = (MsDeviceChooserDialogFragment) fm
                        .findFragmentByTag(MsDeviceChooserDialogFragment.TAG);
                // The tag lookup keeps repeated taps from stacking a second chooser dialog.
                if (editNameDialog == null) {
                    editNameDialog = new MsDeviceChooserDialogFragment();
                    editNameDialog.show(fm, MsDeviceChooserDialogFragment.TAG);
                }

            }
        });

        mCloseBtn = (ImageButton) findViewById(R.id.playback_btn_close);

        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               if (null != mControlListener) {
                   mControlListener.onClicked(view.getId());
               }
            }
        });

        mControlCenterLayout = (RelativeLayout) findViewById(R.id.control_center);

        //Find out the size of the screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The size is captured at construction. updateControlsWithOrientation refreshes the
        // height before using it.
        mScreenHeight = displaymetrics.heightPixels;
        mScreenWidth = displaymetrics.widthPixels;

        adjustControlsWithNavigationBar();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.playback_controls;
    }

    @Override
    protected int getPlayResource() {
        return R.drawable.playback_control_btn_play;
    }

    @Override
    protected int getPauseResource() {
        return R.drawable.playback_btn_pause;
    }

    @Override
    protected int getMuteResource() {
        return R.drawable.btn_mute_on_norm;
    }

    @Override
    protected int getUnmuteResource() {
        return R.drawable.btn_mute_off_norm;
    }

    @Override
    protected int getSeekBarThumbResource(MediaConstants.MEDIA_TYPE mediaType) {
        return (mediaType == MediaConstants.MEDIA_TYPE.LIVE) ?
             R.drawable.seekbar_thumb_live : R.drawable.seekbar_thumb;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Sets the system UI visibility and executes animation after if applicable
     */
    public void setVisibility(final boolean visible, final boolean animate) {
        // Repeating a call with the current state is ignored, so no second animation or system UI
        // change is started.
        if (visible != mIsVisible) {
            // mIsVisible is updated here, before the post, so the posted runnable reads the new
            // state.
            setSystemUIVisibility(visible);
            // post the animation call to the UI thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (animate) {
                        // The runnable reads mIsVisible when it runs, not the captured argument,
                        // so a later opposite call before it runs decides what is shown.
                        PlaybackControls.this.startAnimation(mIsVisible ? mAnimFadeIn : mAnimFadeOut);
                    } else {
                        PlaybackControls.this.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    public void setSystemUIVisibility(boolean visible) {
        mIsVisible = visible;
        // The cast assumes mContext is an Activity, the same as in init.
        UIUtils.setSystemUiVisibility((Activity) mContext, visible);
    }

    /**
     * This is a no-op when the controls are already hidden.
     */
    public void resetVisibility() {
        setVisibility(false, false);
    }

    /**
     * Adjusts the seek time indicator and the tool to be right above the seek
     * bar thumb
     */
    @Override
    protected void updateSeekTimeIndicator() {
        int[] locationSeekBar = new int[2];
        // Get the position of the seek bar on the screen
        mSeekBar.getLocationOnScreen(locationSeekBar);
        Rect seekBarRect = new Rect(locationSeekBar[0], locationSeekBar[1],
                locationSeekBar[0] + mSeekBar.getWidth(), locationSeekBar[1] + mSeekBar.getHeight());

        // Get seek bar usable width
        int seekBarWidth = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        final RelativeLayout.LayoutParams lpSeekTimeIndicator = (android.widget.RelativeLayout.LayoutParams) mSeekbarTimeIndicator
                .getLayoutParams();

        // Calculate seek time indicator's left position
        final int xPos = ((mSeekBar.getMax() > 0) ? mSeekBar.getProgress() * seekBarWidth / mSeekBar.getMax() : 0) + seekBarRect.left
                - mSeekbarTimeIndicator.getMeasuredWidth() / 2 + mSeekBar.getPaddingLeft();
        // Set the seek time indicator's left position so that it's always
        // centered on the seek bars thumb
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the left margin is set. Top and right are forced to 0 and the bottom margin
                // is kept.
                lpSeekTimeIndicator.setMargins(xPos, 0, 0, lpSeekTimeIndicator.bottomMargin);
                mSeekbarTimeIndicator.setText(AppUtils.formatVodPosition(mSeekBar.getProgress()));
            }
        });
    }

    public void setmHdState(final boolean enable, final boolean activated) {
        /*
         * Post to the ui thread
         */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mHdIcon is null when the layout has no mhd_icon or HD enforcement is off, so
                // these calls then do nothing.
                if (mHdIcon != null) {
                    mHdIcon.setEnabled(enable);
                    mHdIcon.setActivated(activated);
                }
            }
        });


    }

    /**
     * Update the multi-screen icon visibility in the media controls
     *
     * @param isConnectedDeviceAvailable whether a connected device is available
     */
    public void updateMultiScreenIconState(boolean isConnectedDeviceAvailable) {
        mMultiScreenBtn.setVisibility(isConnectedDeviceAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Adjusts the padding on right or bottom depending on where the NavigationBar is anchored
     * The exception is when the device has both a permanent menu key and a back key
     */
    public void adjustControlsWithNavigationBar() {

        /**
         * No need to adjust padding if device has permanent menu key and a back key
         */
        boolean adjustPadding = !ViewConfiguration.get(mContext.getApplicationContext()).hasPermanentMenuKey()
                || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (adjustPadding) {
            Boolean[] isNavBarBottom = {false};
            Point navBarSize = AppUtils.getNavigationBarSize(isNavBarBottom);
            // A (0, 0) size means there is no navigation bar. Any padding set earlier is kept.
            if (!navBarSize.equals(0, 0)) {
                // The bar's thickness is its smaller side. For example, a 1080x126 bar gives 126.
                int size = Math.min(navBarSize.x, navBarSize.y);
                if (isNavBarBottom[0]) {
                    // The right padding is reset to 0 here, and the bottom padding is reset to 0
                    // in the other branch, so an earlier orientation's padding never adds up.
                    this.setPadding(0, 0, 0, size);
                } else {
                    this.setPadding(0, 0, size, 0);
                }
            }
        }
    }

    /**
     * Hook for when configuration change happens
     * For player, this also requires adjusting the padding in case the navigation bar has changed due to landscape <->  portrait change
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustControlsWithNavigationBar();
    }

    /**
     * Update the controls for portrait and landscape modes
     * The skip button is not visible in portrait mode. The controls are centered
     * differently for portrait and landscape mode.
     */
    public void updateControlsWithOrientation(boolean isPortrait) {
        RelativeLayout.LayoutParams lpCenterControlLayout;
        if (isPortrait) {
            int inlinePlayerHeight = (int) this.getResources().getDimension(R.dimen.inline_player_height);
            // Example: a screen height of 1920 and an inline height of 600 give a top margin of
            // 630.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            mScreenHeight = displaymetrics.heightPixels;
            int yPos = (int) ((mScreenHeight+inlinePlayerHeight)*0.25);
            lpCenterControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpCenterControlLayout.topMargin = yPos;
            mSkipBtn.setVisibility(View.GONE);
        } else {
            lpCenterControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Gravity is set only in landscape and is never cleared when returning to portrait.
            mControlCenterLayout.setGravity(Gravity.CENTER_VERTICAL);
            mSkipBtn.setVisibility(View.VISIBLE);
        }
        mControlCenterLayout.setLayoutParams(lpCenterControlLayout);
    }
}
