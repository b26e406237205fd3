/*
 * Runs the details page's video player: one inline playback fragment whose container view is moved
 * between an inline slot in the scrolling details layout and a full-screen container, with
 * animators fading the details layout and sliding the player as the fragment reports mode changes
 * through its callbacks. initViews looks up the play button, progress bar and fragment that
 * onNewIntent, onContentChanged and the play button then use. Subclasses supply the playlist
 * builder, which is rebuilt on every player initialization. The progress bar and play button show
 * how far the item was last watched, taken from the fragment or from stored preferences.
 */
package com.symerex.client.connect.mobile.newdetails;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.personalization.PrefsDataModel;

import java.util.List;

/**
 * This class implements functionalities that include inline and full screen
 * playback for the details page of a content item.
 */
public abstract class DetailsPlaybackActivity extends BaseDetailsActivity implements InlinePlaybackFragment.InlineCallbacks {

    protected ProgressBar mDetailsProgress;
    protected FloatingActionButton mDetailsPlayButton;
    protected ContentData mContentData;
    protected InlinePlaybackFragment mInlineFragment;
    private FrameLayout mFullScreenInlineContainer;
    private CoordinatorLayout mDetailsContainer;
    private ImageView mDetailsThumb;
    /**
     * The container view that the transitions detach and reattach, between
     * mInlineFragmentContainerParent for inline play and mFullScreenInlineContainer for full
     * screen; it can sit in only one of them at a time.
     */
    private FrameLayout mInlineFragmentContainer;
    private ViewGroup mInlineFragmentContainerParent;
    protected ViewGroup mPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent means new content, so the button is hidden and progress reset before the
        // player is re-initialized with a freshly built playlist.
        UIUtils.setFABVisibility(mDetailsPlayButton, getFABAnchorId(), false);
        mDetailsProgress.setProgress(0);
        initInlinePlayer(createPlaylistBuilder());
    }

    @Override
    protected void initViews() {
        super.initViews();

        UIUtils.setupAppbarExpansion(mDetailsRecycler, (AppBarLayout) findViewById(R.id.app_bar_layout));

        mDetailsPlayButton = (FloatingActionButton) findViewById(R.id.watch_btn);
        mDetailsPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayButtonSelected(createPlaylistBuilder());
            }
        });
        // The button starts hidden; onPlaybackEnded shows it again, subject to canShowFAB.
        UIUtils.setFABVisibility(mDetailsPlayButton, getFABAnchorId(), false);

        // Initialize the progress bar
        mDetailsProgress = (ProgressBar) findViewById(R.id.progress_bar);

        // Set up the inline player fragment
        mInlineFragment = (InlinePlaybackFragment) getFragmentManager().findFragmentById(R.id.inline_fragment);
        // Needs mInlineFragment from the line above, so the layout must contain
        // R.id.inline_fragment.
        initInlinePlayer(createPlaylistBuilder());
        setupPauseOnOutOfViewBehavior();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When content data is not loaded yet, a duration of 0 is passed, so the progress stays at
        // 0 (the percent branch needs a position below the duration); any stored position above 0
        // still marks the button as replay.
        if (mRefId != null) {
            if (mContentData != null) {
                updateProgressBarAndButtonUI(mContentData.getDuration(), mContentData.getSkuIds());
            } else {
                updateProgressBarAndButtonUI(0L, null);
            }
        }
    }

    /**
     * Sets up inline player to pause on scroll out of view.
     */
    protected void setupPauseOnOutOfViewBehavior() {
        ((AppBarLayout) findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener(new InlinePlayerOffsetListener());
    }

    /**
     * Initialize inline player
     *
     * @param playlistBuilder the builder for the built Playlist
     */
    protected void initInlinePlayer(PlaylistProvider.Builder playlistBuilder) {
        // Playback is stopped first, and only if the fragment then reports IDLE are the views
        // looked up and the playlist built and handed over with the deep-link seek position and
        // full-screen flag.
        mInlineFragment.stopPlayback();
        if (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.IDLE) {
            initializePlaybackComponents();
            mInlineFragment.initPlayback(playlistBuilder.build(), mSeekPositionDeepLink, mShouldStartFullScreenPlayback);
        }
        // Both deep-link values are cleared whether or not playback was started, so each applies
        // to at most one initialization.
        mSeekPositionDeepLink = 0L;
        mShouldStartFullScreenPlayback = false;
    }

    /**
     * Handler for selection of Play button.
     *
     * @param playlistBuilder the builder for the built Playlist
     */
    private void onPlayButtonSelected(PlaylistProvider.Builder playlistBuilder) {
        // If the fragment is already playing inline it just switches to full screen; otherwise the
        // flag makes the next initialization start directly in full screen.
        if (mInlineFragment != null && mInlineFragment.getCurrentMode() == InlinePlaybackFragment.INLINE) {
            mInlineFragment.startFullScreenPlayback();
        } else {
            mShouldStartFullScreenPlayback = true;
            initInlinePlayer(playlistBuilder);
        }
    }

    @Override
    public void onBackPressed() {
        if (mInlineFragment == null || !mInlineFragment.onBackPressed()) {
            // Since the InlineFragment didn't handle the event go ahead and call
            // the super.onBackPressed to actually end this activity.
            super.onBackPressed();
        }
    }

    public void initializePlaybackComponents() {
        mInlineFragmentContainer = (FrameLayout) findViewById(R.id.playback_fragment_container);
        mInlineFragmentContainerParent = (ViewGroup) findViewById(R.id.playback_fragment_container_parent);
        mFullScreenInlineContainer = (FrameLayout) findViewById(R.id.full_screen_inline_parent_container);
        mDetailsContainer = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mDetailsThumb = (ImageView) findViewById(R.id.details_thumb);
        mPlayerView = (ViewGroup) findViewById(R.id.playback_video_view);

        // These four views are required because the transitions move the container between them;
        // the thumbnail and player view are not checked.
        if (mInlineFragmentContainer == null ||
                mInlineFragmentContainerParent == null ||
                mFullScreenInlineContainer == null ||
                mDetailsContainer == null) {
            throw new IllegalStateException("Fragment container, Fragment Container Parent, " +
                    "Full Screen Container and Details Container should be present with proper view id to play " +
                    "video in inline/fullscreen mode");
        }

        // The button stays hidden while playback is set up.
        UIUtils.setFABVisibility(mDetailsPlayButton, getFABAnchorId(), false);
    }

    @Override
    public void onInlinePlaybackStarted() {
        if (mInlineFragmentContainer != null) {
            mInlineFragmentContainer.setVisibility(View.VISIBLE);
        }
        if (mDetailsThumb != null) {
            mDetailsThumb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFullScreenToInlineTransition() {
        // Reverses onEnterFullScreen: the container is detached from the full-screen parent, given
        // the inline height again, reattached in the inline parent, and the details are animated
        // back in.
        mFullScreenInlineContainer.removeView(mInlineFragmentContainer);
        mFullScreenInlineContainer.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.inline_player_height));
        mInlineFragmentContainer.setLayoutParams(layoutParams);
        mInlineFragmentContainerParent.addView(mInlineFragmentContainer);
        showInlineDetailsView();
    }

    @Override
    public void onEnterFullScreen() {
        // The container must leave its inline parent before it is added to the full-screen one,
        // since Android throws if a view is added while it still has a parent; removeAllViews
        // clears anything else left in the full-screen container.
        mInlineFragmentContainerParent.removeView(mInlineFragmentContainer);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mInlineFragmentContainer.setLayoutParams(layoutParams);
        mFullScreenInlineContainer.setVisibility(View.VISIBLE);
        mFullScreenInlineContainer.removeAllViews();
        mFullScreenInlineContainer.addView(mInlineFragmentContainer);
    }

    @Override
    public void setUpPlayer() {
        // On mobile the controls are hidden and, in portrait, the player is slid to its inline
        // position; the details view is hidden on every device.
        if (AppManager.isMobile()) {
            mInlineFragment.animateControls(false);

            if(UIUtils.isPortraitWindow(this)) {
                animatePlayer();
            }
        }
        hideDetailsView();
    }

    /**
     * Resizes the player to the inline height, then after the next layout pass animates its y to a
     * quarter of the display height, for example 480 px on a 1920 px tall display, and brings the
     * controls back.
     */
    protected void animatePlayer() {
        // Move the player to a quarter of the screen height.
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int screenHeight = metrics.heightPixels;

        // Set the height of playerView to the inline player height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.inline_player_height)
        );
        mPlayerView.setLayoutParams(params);
        mPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the animation runs once per call rather than on
                // every later layout.
                mPlayerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int yValue = (int) (screenHeight * 0.25);
                mPlayerView.animate().y(yValue).setDuration(Constants.ANIMATION_INTERVAL_MS);
                mInlineFragment.animateControls(true);
            }
        });
    }

    /**
     * Slides the player back to y 0 while the details layout fades from 0 to 1 alpha at the same
     * time.
     */
    private void showInlineDetailsView() {
        // Move the player back to the top while fading the details in
        ObjectAnimator playerAnim = ObjectAnimator.ofFloat(mPlayerView, "y", 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                playerAnim,
                getDetailFadeInAnimator()
        );
        animatorSet.start();
    }

    private void hideDetailsView() {
        // On mobile the container is set GONE only after the fade ends, so the fade stays visible;
        // other devices hide it at once.
        if (AppManager.isMobile()) {
            ValueAnimator fadeOutAnim = ObjectAnimator.ofFloat(mDetailsContainer, "alpha", 1, 0);
            fadeOutAnim.setDuration(Constants.ANIMATION_INTERVAL_MS);
            fadeOutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mDetailsContainer.setVisibility(View.GONE);
                }
            });
            fadeOutAnim.start();
        } else {
            mDetailsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds but does not start the fade-in; callers either start it alone or combine it in an
     * AnimatorSet.
     */
    private ValueAnimator getDetailFadeInAnimator() {
        ValueAnimator fadeInAnim = ObjectAnimator.ofFloat(mDetailsContainer, "alpha", 0, 1);
        fadeInAnim.setDuration(Constants.ANIMATION_INTERVAL_MS);
        fadeInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDetailsContainer.setVisibility(View.VISIBLE);
            }
        });
        return fadeInAnim;
    }

    /**
     * Makes the player fill its parent and, after the next layout pass, moves it to the top and
     * hides the controls.
     */
    private void animatePlayerLandscapeMode(final int animDuration) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppManager.isMobile() && mInlineFragment != null) {
            // Only full-screen mode on mobile reacts: portrait gives the inline-height player a
            // quarter of the way down the display, landscape makes it fill the screen from the
            // top; other modes and orientations do nothing.
            if (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.FULL_SCREEN &&
                    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                animatePlayer();

            } else if (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.FULL_SCREEN &&
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final int animDuration = Constants.ANIMATION_INTERVAL_MS;
                animatePlayerLandscapeMode(animDuration);
            }
        }
    }

    @Override
    public void onPlaybackEnded() {
        // Only when playback ends in full screen is the container moved back to its inline parent
        // at inline height; mobile animates the player and details, other devices only fade the
        // details in.
        if (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.FULL_SCREEN) {
            if (AppManager.isMobile()) {
                showInlineDetailsView();
            } else {
                getDetailFadeInAnimator().start();
            }
            mFullScreenInlineContainer.setVisibility(View.GONE);
            mFullScreenInlineContainer.removeView(mInlineFragmentContainer);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.inline_player_height)
            );
            mInlineFragmentContainer.setLayoutParams(layoutParams);
            mInlineFragmentContainerParent.addView(mInlineFragmentContainer);
        }
        // The thumbnail is always shown, which makes the container GONE, so canShowFAB then
        // returns true and the button reappears.
        showThumbnailView();
        UIUtils.setFABVisibility(mDetailsPlayButton, getFABAnchorId(), canShowFAB());
    }

    /**
     * Class that implements the scroll listener handling pause/play of inline player based on its visible position
     */
    private class InlinePlayerOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        /**
         * Starts false, so the first offset that finds the player in view calls resumePlayback.
         */
        boolean mInView = false;
        private final Rect mLocalRect = new Rect();

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (!isFinishing()) {
                final ViewGroup playbackContainer = (ViewGroup) findViewById(R.id.playback_video_view);

                if (playbackContainer != null) {
                    playbackContainer.getLocalVisibleRect(mLocalRect);
                    boolean inView;
                    // getLocalVisibleRect reports in top how many pixels are clipped off the
                    // player's top, so the player counts as in view while less than half of it is
                    // scrolled away; with a height of 600, top 299 is in view and top 300 is not.
                    if (((playbackContainer.getHeight() / 2) > mLocalRect.top)) {
                        inView = true;
                    } else {
                        inView = false;
                    }
                    // If InView state changed,
                    // resume playing if we are in view, pause otherwise
                    if (inView != mInView) {
                        if (inView) {
                            if (mInlineFragment != null) {
                                mInlineFragment.resumePlayback();
                            }
                        } else {
                            if (mInlineFragment != null) {
                                mInlineFragment.pausePlayback();
                            }
                        }
                        mInView = inView;
                    }
                }
            }
        }
    }

    protected final int getFABAnchorId() {
        return R.id.app_bar_layout;
    }

    /**
     * Validates whether fab button can be displayed or not.
     *
     * @return true for showing fab button and false if it should be hidden.
     */
    protected boolean canShowFAB() {
        // Returns false whenever the player container is visible, inline or full screen, and true
        // when the container is hidden or not yet looked up.
        final boolean isFullscreen = mInlineFragmentContainer != null &&
                mInlineFragmentContainer.getVisibility() == View.VISIBLE;
        return !isFullscreen;
    }

    /**
     * Subclasses should implement this to create the appropriate {@code PlaylistProvider.Builder}
     *
     * @return the builder for the Playlist with provider specific media info.
     */
    protected abstract PlaylistProvider.Builder createPlaylistBuilder();

    /**
     * Shows the inline video container and hides the thumbnail
     */
    protected void showInlineFragment() {
        if (mInlineFragmentContainer != null) {
            mInlineFragmentContainer.setVisibility(View.VISIBLE);
        }
        if (mDetailsThumb != null) {
            mDetailsThumb.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the thumbnail and hides the inline video container
     */
    protected void showThumbnailView() {

        if (mInlineFragmentContainer != null) {
            mInlineFragmentContainer.setVisibility(View.GONE);
        }
        if (mDetailsThumb != null) {
            mDetailsThumb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContentChanged(final String refID) {
        // Content is reloaded only for a different id; mRefId must be non-null here, since equals
        // is called on it.
        if (!mRefId.equals(refID)) {
            UIUtils.setFABVisibility(mDetailsPlayButton, getFABAnchorId(), false);
            mDetailsProgress.setProgress(0);
            mRefId = refID;
            initData();
        }
    }

    @Override
    public void updateOrientation(final boolean isEnabled) {
        // When enabled the activity follows the sensor; otherwise UIUtils sets the orientation.
        if (isEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            UIUtils.setScreenOrientation(this);
        }
    }

    protected void updateProgressBarAndButtonUI() {
    }

    /**
     * Updates the play button and progress bar of the details page based on the
     * paused position and the duration of the item.
     */
    protected void updateProgressBarAndButtonUI(final long mMediaDurationSec, final List<String> skuIds) {
        long mMediaPausedSec;
        // The fragment's seek position for this item wins when above 0; otherwise the stored last
        // played position is used, or 0 without a model or id.
        if (mInlineFragment != null && mInlineFragment.getMediaSeekPosition(mRefId) > 0) {
            mMediaPausedSec = mInlineFragment.getMediaSeekPosition(mRefId);
        } else {
            final PrefsDataModel recentsManager = AppManager.getModels().getPrefDataModel();
            if (recentsManager != null && mRefId != null) {
                mMediaPausedSec = recentsManager.getLastPlayedPosition(mRefId);
            } else {
                mMediaPausedSec = 0L;
            }
        }

        // Replay when a stored position has reached or passed the duration.
        boolean isReplay = (mMediaPausedSec > 0 && mMediaPausedSec >= mMediaDurationSec);

        // The button is left unchanged while the player container is visible.
        if (mDetailsPlayButton != null && canShowFAB()) {
            UIUtils.updatePlayButton(mDetailsPlayButton, skuIds, isReplay);
        }

        if (mDetailsProgress != null) {
            int currentPercent = 0;
            // The percent is set only for a position strictly between 0 and the duration, which
            // also keeps the division away from 0; 300 of 1200 gives 25, while a finished item
            // shows 0.
            if ((0 < mMediaPausedSec) && (mMediaPausedSec < mMediaDurationSec)) {
                currentPercent = (int) (100 * mMediaPausedSec / mMediaDurationSec);
            }

            mDetailsProgress.setProgress(currentPercent);
        }
    }

    protected Long getMediaSeekPosition(final long mediaDurationSec) {
        return AppUtils.getMediaSeekPosition(mRefId, mediaDurationSec);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refreshUI(String action) {
        // Without loaded content data there is no duration or SKU list, so nothing is refreshed.
        if (mContentData != null) {
            updateProgressBarAndButtonUI(mContentData.getDuration(), mContentData.getSkuIds());
        }
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {

            @Override
            public void onUserDismissedError(ErrorType error) {
                // Dismissing an error gives the fragment the first chance to handle it as a back
                // press and finishes the activity when there is no fragment or it does not handle
                // it.
                if (mInlineFragment == null) {
                    finish();
                } else if (!mInlineFragment.onBackPressed()) {
                    finish();
                }
            }
        };
    }
}
