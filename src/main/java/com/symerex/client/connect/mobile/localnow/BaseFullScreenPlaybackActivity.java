/*
 * Hosts a LocalNowPlaybackFragment declared in the layout and moves its container into a
 * full-screen parent when the fragment reports full-screen mode. A subclass calls initViews, then
 * initFullScreenPlayer with content data. That stops any current playback, looks up the containers
 * and video view, and starts playback with a playlist from the subclass's createPlaylistBuilder.
 * On mobile devices the video view is resized after the next layout pass and slid a quarter of the
 * way down the screen in portrait, or to the top at full size in landscape. Back presses and error
 * dismissals go to the fragment first, and the activity only acts on them when the fragment does
 * not consume them.
 */
package com.symerex.client.connect.mobile.localnow;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.LocalNowContentData;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.core.media.inline.LocalNowPlaybackFragment;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;

/**
 * Base activity for full screen local now playback
 */
public abstract class BaseFullScreenPlaybackActivity extends BaseMobileActivity implements InlinePlaybackFragment
        .InlineCallbacks {

    /**
     * Video view resized and moved by animatePlayer and animatePlayerLandscapeMode; it stays null
     * until initializePlaybackComponents runs.
     */
    protected ViewGroup mPlayerView;
    /**
     * Found by id in initViews. onPlaybackEnded and setUpPlayer use it without a null check, so
     * they rely on initViews having found it.
     */
    private LocalNowPlaybackFragment mInlineFragment;
    /**
     * Both containers are looked up by initializePlaybackComponents, so onEnterFullScreen needs
     * initFullScreenPlayer to have run first.
     */
    private FrameLayout mInlineFragmentContainer;
    private FrameLayout mFullScreenInlineContainer;
    protected ProgressBar mSpinner = null;

    protected void initViews() {
        // The content view must already be set, since the fragment is declared in the layout under
        // this id. If no fragment is found, the field stays null and initFullScreenPlayer does
        // nothing.
        mInlineFragment = (LocalNowPlaybackFragment) getFragmentManager().findFragmentById(R.id.inline_fragment);
        mSpinner = (ProgressBar) findViewById(R.id.spinner);
    }

    /**
     * Initialize mobile phone full screen player
     *
     * @param data The content data to be played
     */
    public void initFullScreenPlayer(final LocalNowContentData data) {
        if (mInlineFragment != null) {
            // Playback is stopped before the components are looked up again and playback restarts
            // with the new data.
            mInlineFragment.stopPlayback();
            initializePlaybackComponents();
            // createPlaylistBuilder is called only here, after stopPlayback, so a subclass builder
            // may read state set just before this call, such as the content id.
            mInlineFragment.initPlayback(createPlaylistBuilder().build(), data, true);
        }
    }

    /**
     * Looks up the containers and video view used for full screen playback
     */
    public void initializePlaybackComponents() {
        mInlineFragmentContainer = (FrameLayout) findViewById(R.id.playback_fragment_container);
        mFullScreenInlineContainer = (FrameLayout) findViewById(R.id.full_screen_inline_parent_container);
        mPlayerView = (ViewGroup) findViewById(R.id.playback_video_view);
        // Only the full-screen parent is checked; the other two lookups can stay null and only
        // show up later in onEnterFullScreen or the animations.
        if (mFullScreenInlineContainer == null) {
            throw new IllegalStateException("Full Screen Container should be present with proper view id to play " +
                    "video in fullscreen mode");
        }
    }

    @Override
    public void onEnterFullScreen() {
        // MATCH_PARENT in both directions makes the fragment container fill the full-screen parent
        // it is moved into below.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mInlineFragmentContainer.setLayoutParams(layoutParams);
        mInlineFragmentContainer.setVisibility(View.VISIBLE);
        mFullScreenInlineContainer.setVisibility(View.VISIBLE);
        // The parent is cleared first, so the fragment container is its only child each time full
        // screen is entered.
        mFullScreenInlineContainer.removeAllViews();
        mFullScreenInlineContainer.addView(mInlineFragmentContainer);
    }

    @Override
    public void onPlaybackEnded() {
        // The end of playback acts like a back press only in full-screen mode, and the fragment
        // may still handle that press before the activity does.
        if (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.FULL_SCREEN) {
            onBackPressed();
        }
    }

    @Override
    public void onInlinePlaybackStarted() {
        // Empty, implementation not required
    }

    @Override
    public void updateOrientation(boolean masked) {
        // A masked request lets the sensor choose any orientation; otherwise UIUtils applies its
        // own setting to this activity.
        if (masked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            UIUtils.setScreenOrientation(this);
        }
    }

    @Override
    public void onInlineToErrorTransition() {
        // Empty, implementation not required
    }

    @Override
    public void onFullScreenToInlineTransition() {
        // Empty, Implementation not required
    }

    @Override
    public void onContentChanged(String mediaId) {
        // Empty, implementation not required
    }

    @Override
    public void setUpPlayer() {
        if (AppManager.isMobile()) {
            // Controls are hidden first. In portrait, animatePlayer shows them again once the
            // player has moved; in landscape they stay hidden here.
            mInlineFragment.animateControls(false);
            if (UIUtils.isPortraitWindow(this)) {
                animatePlayer();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (AppManager.isMobile()) {
            if(mInlineFragment != null) {
                // Rotations while the fragment is inline leave the views as they are; only
                // full-screen mode is re-laid out for the new orientation.
                if (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.FULL_SCREEN) {
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        animatePlayer();
                    } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        animatePlayerLandscapeMode(Constants.ANIMATION_INTERVAL_MS);
                    }
                }
            }
        }
    }

    /**
     * Animate the player when device is in portrait orientation
     */
    protected void animatePlayer() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int screenHeight =  metrics.heightPixels;
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.inline_player_height));
        mPlayerView.setLayoutParams(params);
        // The move waits for a global layout pass so it runs after the new height is applied. The
        // listener removes itself, so it fires only once per call.
        mPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPlayerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Example: on a display 1920 pixels tall, the view's top is moved to y = 480.
                final int yValue = (int) (0.25 * screenHeight);    // place video view a quarter down the screen
                mPlayerView.animate().y(yValue).setDuration(Constants.ANIMATION_INTERVAL_MS);
                mInlineFragment.animateControls(true);
            }
        });
    }

    /**
     * Animate the player when device is in landscape orientation
     *
     * @param animDuration Duration of the animation in milliseconds
     */
    private void animatePlayerLandscapeMode(final int animDuration) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Full size in both directions. The view is then moved back to the top and the controls
        // are hidden, reversing the portrait placement.
        mPlayerView.setLayoutParams(params);
        mPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPlayerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mPlayerView.animate().y(0).setDuration(animDuration);
                mInlineFragment.animateControls(false);
            }
        });
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(ErrorType errorType) {
                // Dismissing an error is first offered to the fragment as a back press. The
                // activity finishes only when there is no fragment or the fragment returns false.
                if (mInlineFragment == null || !mInlineFragment.onBackPressed()) {
                    finish();
                }
            }
        };
    }

    /**
     * Implementation of method is required by super class.
     * However, unused in current context!
     *
     * @param notification ActionType of refresh
     */
    @Override
    protected void refreshUI(String notification) {
        // Empty implementation, unused. Override if required
    }

    /**
     * Updates the visibility of progress spinner
     *
     * @param isVisible Flag that determines visibility of the Progress Spinner
     */
    protected void setSpinnerVisible(final boolean isVisible) {
        // The change is posted through mHandler rather than applied at once. onCreate calls this
        // before initViews assigns mSpinner, so the post must run after initViews for mSpinner to
        // be set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSpinner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A true result from the fragment means it consumed the press. The default back behaviour
        // runs otherwise, and also when no fragment was found.
        if (mInlineFragment == null || !mInlineFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Creates playlist builder specific for the content. Should be overridden
     * by sub-classes to provide their specific playlist builders.
     * @return Playlist Builder
     */
    protected abstract PlaylistProvider.Builder createPlaylistBuilder();
}
