package com.symerex.client.connect.mobile.details;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.flow.PathQueryConstants;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.media.authorization.PlaybackAuthenticator;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.media.inline.InlinePlaybackFragment;
import com.symerex.client.connect.core.ui.CustomListView;
import com.symerex.client.connect.core.ui.CustomScrollInterface;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.tablet.RecyclerScrollDelegate;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.rest.MobiRestURL;
import com.symerex.client.util.MobiUtil;

import java.util.List;

import rx.Completable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;

/**
 *  Base activity for DetailsX screens
 *
 */
public abstract class DetailsBaseActivity extends BaseMobileActivity implements InlinePlaybackFragment.InlineCallbacks,
        CustomScrollInterface.CustomScrollCallback {

    /** Logger Tag. */
    public static final String TAG = DetailsBaseActivity.class.getSimpleName();

    /** Reference ID. */
    protected String mRefId = null;

    /** Data load status. */
    protected boolean mDataLoaded;

    /** Spinner. */
    protected ProgressBar mSpinner = null;

    /** Details listview. */
    protected CustomListView mListView = null;

    /** Scroll interface translate callbacks to remove the code duplicate between two detail screen. */
    protected CustomScrollInterface mScrollInterface = null;

    /** Background wallpaper frame. */
    protected View mBackgroundFrameView;

    /** Background wallpaper image container. */
    protected ImageView mBackgroundImageView;

    /** Header (background + data) */
    protected View mHeader;

    /** Background frame to scroll as parallax */
    protected View mViewThatScrools;

    /** Wallpaper aspect ratio. */
    protected float mBackgroundImageRatio;

    /** Page background width. */
    protected int mBackgroundWidth;

    /** Global layout listener. */
    protected ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /** Fragment to house all media playback mode. */
    protected InlinePlaybackFragment mInlineFragment;

    /** Play button. */
    protected ImageView mDetailsPlayButton;

    /** Play button progress bar. */
    protected ProgressBar mDetailsProgress;

    /** Recycler view(used in phone). */
    protected RecyclerView mRecyclerView = null;

    /** Watch list button. */
    protected Button mWatchlistButton;

    /** Watch button. */
    protected Button mDetailsBtn;

    /** Related datasource. */
    protected ContentDataSource mRelatedDataSource;

    /** REST interface. */
    protected MobiRestURL mRestUrl;

    /** subscription. */
    protected Subscription mGetDataSubscription;

    /** Whether playback should be started in full screen. */
    protected boolean mShouldStartFullScreenPlayback = false;

    /** The player animation. */
    private ViewPropertyAnimator mPlayerAnimator;

    /** A frame container of inline fragment, it is used to switch between fullscreen and inline modes. */
    private FrameLayout mInlineFragmentContainer;

    /** Parent of inline fragment container. */
    private ViewGroup mInlineFragmentContainerParent;

    /** Full screen inline container. */
    private FrameLayout mFullScreenInlineContainer;

    /** Background container for detail's view. */
    private CoordinatorLayout mDetailsContainer;

    /** The player container. */
    protected ViewGroup mPlayerView;

    /** Details thumbnail image. */
    private ImageView mDetailsThumb;

    // Intent extras
    protected long mSeekPositionDeepLink = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate, because the base class may set
        // the content view, and requestFeature throws once content exists. Action bar overlay is
        // used only on tablet, so the header can draw under the action bar.
        if (AppManager.isTablet()) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        super.onCreate(savedInstanceState);
        // The URI is parsed before any data loads, so mRefId and the playback extras are set by
        // the time onResume reaches initLoadData.
        parseUri(getIntent());
        mShowSearchMenuItem = true;
        mHasBottomContainer = true;
        mDataLoaded = false;
        mRestUrl = AppManager.getModels().getRestUrl();

        // Create the wallpaper background frame
        Point size = new Point();
        // The full display width becomes the wallpaper width. calcBackgroundLayout derives the
        // frame height from it in landscape.
        getWindowManager().getDefaultDisplay().getSize(size);
        mBackgroundWidth = size.x;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On tablet, if a deeplink is being handled as task root, start the main activity as behind activity
        if (AppManager.isTablet() && isTaskRoot() && mIsDeepLink &&
                (this instanceof DetailsClipActivity ||
                        this instanceof DetailsVodActivity ||
                        this instanceof DetailsProgramActivity ||
                        this instanceof DetailsChannelActivity)) {
            getLog().d(TAG, "going Main Activity to show it as behind activity");
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.setFlags(PathHelper.getNewTaskFlag());
            mainActivityIntent.putExtra("goto_app_extra", true);
            // getData() is not checked for null here. The path depends on mIsDeepLink implying the
            // intent carries a data URI.
            mainActivityIntent.putExtra("goto_app_extra_uri", getIntent().getData().toString());
            updateIntentWithDeeplinkInfo(mainActivityIntent);
            startActivity(mainActivityIntent);
            finish();
        }
    }

    /**
     * mDataLoaded guards against reloading on every onResume. It is reset only in onNewIntent, so
     * a new intent reloads, but returning from the background does not.
     */
    protected void initLoadData() {
        if (MobiUtil.isValid(mRefId) && !mDataLoaded) {
            scrollToTop();
            // Load the data
            initData();
            // The flag is set only after initData returns. If initData throws, the next resume
            // tries to load again.
            mDataLoaded = true;// Set after the init done
        }
    }

    protected void scrollToTop(){
        if (mRecyclerView != null) {
            // Scroll the recycler view back to the first item
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The player still holds the previous reference. It is released before mRefId is
        // overwritten, so stale playback does not carry over to the new content.
        if (mInlineFragment != null) {
            // Release player from previous intent on old reference
            mInlineFragment.releasePlayer();
        }

        parseUri(intent);
        // The flag is cleared so that the onResume following onNewIntent loads the new reference.
        // setIntent keeps getIntent() consistent with what was parsed.
        mDataLoaded = false;
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        prepareData();
    }

    /**
     * Parse Uri.
     * @param intent - Intent
     */
    protected void parseUri(Intent intent) {
        if (intent != null) {
            getLog().d(TAG, "DetailsBaseActivity, parseUri(). Intent=[{}]", intent);

            // Grab intent extras
            mShouldStartFullScreenPlayback = intent.getBooleanExtra("should_start_full_screen_playback", false);
            mSeekPositionDeepLink = intent.getLongExtra("media_last_seek_position", 0);

            String seekPosition;
            Uri uri = intent.getData();
            if (uri != null) {
                List<String> segments = uri.getPathSegments();
                if (MobiUtil.isValid(segments)) {
                    // The last path segment is taken as the reference ID. For example, a path
                    // whose segments are [vod, 123] gives mRefId "123".
                    mRefId = segments.get(segments.size() - 1);

                    // A launch from recents replays the old intent. Honoring its play segment
                    // would restart playback the user never asked for again, so it is skipped.
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                        getLog().d(TAG, "Details activity is launched from recents so not looking for playback options ");

                    } else {
                        // This reads a fixed segment index. If the URI has fewer segments than
                        // DEEPLINK_PATH_PLAY_POSITION requires, get() throws
                        // IndexOutOfBoundsException.
                        String playParam = segments.get(PathQueryConstants.DEEPLINK_PATH_PLAY_POSITION);
                        if (PathQueryConstants.DEEPLINK_PATH_PLAY.equals(playParam)) {
                            mShouldStartFullScreenPlayback = true;
                            seekPosition = uri.getQueryParameter(PathQueryConstants.SEEK_POSITION);
                            if (seekPosition != null) {
                                try {
                                    // A seek value that is not numeric keeps whatever
                                    // mSeekPositionDeepLink already held, which is the intent
                                    // extra or 0.
                                    mSeekPositionDeepLink = Long.parseLong(seekPosition);
                                } catch (NumberFormatException ex) {
                                    // keep the current value
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set action bar title.
     * @param title Title text
     */
    protected void setActionBarTitle(String title) {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Null or invalid titles become an empty string, so the bar never shows a stale or
            // "null" title.
            ab.setTitle(!MobiUtil.isValid(title) ? "" : title);
        }
    }

    /**
     * Initialize and show action bar.
     * - Set toolbar title.
     * - Enable home & show toolbar and logo.
     * @param title Toolbar title
     */
    protected void initActionBar(String title) {
        super.initActionBar();
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setLogo(R.color.transparent);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(title);
        }
    }

    /**
     * Init all Views.
     * @param hasListView If true, has a list view, otherwise, no list view
     */
    protected void initViews(boolean hasListView) {
        // mListView stays null when hasListView is false. initParallax then falls back only to the
        // scrolling view.
        mListView = hasListView ? (CustomListView) findViewById(R.id.details_list) : null;
        mSpinner = (ProgressBar) findViewById(R.id.details_spinner);
        final FragmentManager fm = getFragmentManager();
        mInlineFragment = (InlinePlaybackFragment) fm.findFragmentById(R.id.inline_fragment);

        mDetailsProgress = (ProgressBar) findViewById(R.id.progress_bar);

        // mRecyclerView must be assigned by the subclass before initViews, or no expand listener
        // is attached.
        if (mRecyclerView != null) {
            // to set app bar expand when scrolled to the top.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The app bar is expanded only once scrolling settles with item 0 fully
                    // visible. This avoids fighting the user mid-fling.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                                    .findFirstCompletelyVisibleItemPosition();
                            if (firstVisibleItemPosition == 0) {
                                AppBarLayout apl = (AppBarLayout) findViewById(R.id.app_bar_layout);
                                if (apl != null) {
                                    apl.setExpanded(true, true);
                                }
                            }
                        }
                    }
                }
            });
        }

        // initParallax reads mListView, so it must run after mListView is assigned above.
        initParallax();
        // Register the handler for app bar layout
        initOffsetListenerForOutOfViewCheck();
    }

    /**
     * This picks the scroll source that drives the wallpaper parallax. A CustomScrollInterface
     * view is used first, then a RecyclerView (wrapped in a delegate), then an AppBarLayout
     * (handled directly), and finally a list view that implements the interface.
     */
    private void initParallax() {
        mBackgroundFrameView = findViewById(R.id.details_background_frame);
        mBackgroundImageView = (ImageView) findViewById(R.id.details_background);

        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int imageHeight = mBackgroundImageView.getHeight();
                getLog().d(TAG, "image height:{}", imageHeight);
                calcBackgroundLayout();
            }
        };

        if (mBackgroundImageView instanceof SimpleDraweeView) {
            // The ratio comes from configured wallpaper dimensions, not from the loaded image. For
            // example, 1920/1080 gives about 1.78. It stays 0 for views that are not
            // SimpleDraweeView, and that disables resizing.
            mBackgroundImageRatio = (float)getResources().getInteger(R.integer.bg_wallpaper_width)
                    / (float)getResources().getInteger(R.integer.bg_wallpaper_height);
        }
        View scrollableView = getScrollingView();
        if (scrollableView != null && scrollableView instanceof CustomScrollInterface) {
            mScrollInterface = (CustomScrollInterface)scrollableView;
        } else if (scrollableView != null) {
            // Register component-specific offset listener to animate background on scroll
            if (scrollableView instanceof RecyclerView) {
                // Offset listener for recycler views
                RecyclerScrollDelegate scrollInterface = new RecyclerScrollDelegate();
                RecyclerView rv = (RecyclerView) scrollableView;
                rv.addOnScrollListener(scrollInterface);
                mScrollInterface = scrollInterface;
            } else if (scrollableView instanceof AppBarLayout) {
                // Offset listener for app bar layouts
                AppBarLayout apl = (AppBarLayout) scrollableView;
                apl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        if (mBackgroundFrameView != null) {
                            // The AppBarLayout path bypasses mScrollInterface and applies the same
                            // 0.4 parallax factor directly to the offset.
                            mBackgroundFrameView.setTranslationY(verticalOffset * 0.4f);
                        }
                    }
                });
            }
        }

        if (mScrollInterface == null && mListView instanceof CustomScrollInterface) {
            mScrollInterface = (CustomScrollInterface)mListView;
            scrollableView = mListView;
        }

        if (mScrollInterface != null) {
            mScrollInterface.addCallbacks(this);
            // Do this only when we add scroll interface to proceed animation
            if (scrollableView.getViewTreeObserver().isAlive()) {
                calcBackgroundLayout();
            }
        }
    }

    /**
     * Return the scroll view. Default is the scroll view, but can be overridden if there is a container view for scrolling ex. recycler view
     * @return scroll view
     */
    protected View getScrollingView() {
        return findViewById(R.id.details_scroll);
    }

    protected void calcBackgroundLayout() {
        if (mBackgroundFrameView != null) {
            // The frame is resized only outside portrait, and only when a ratio is known. A zero
            // ratio would otherwise divide to an infinite height.
            if (mBackgroundImageRatio != 0 && (UIUtils.isPortraitMode(this) == false)) {
                ViewGroup.LayoutParams lp = mBackgroundFrameView.getLayoutParams();
                lp.width = mBackgroundWidth;
                // For example, a width of 1920 with a ratio of 1.78 gives a height of about 1078
                // px.
                lp.height = (int)((float)lp.width / mBackgroundImageRatio);
                mBackgroundFrameView.setLayoutParams(lp);
            }
            // Re-align the wallpaper with the current scroll position
            onScrollChanged(0,0);
        }
    }

    protected void setSpinnerVisible(final boolean isVisible) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Visibility is posted through mHandler, so callers on background threads can
                // toggle the spinner. mSpinner must be non-null by the time the runnable runs.
                mSpinner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Show the media progress value on the play button.
     * Override this method if you want to display different button sets.
     */

    protected void updateProgressBarAndButtonUI() {

    }

    /**
     * Update the detail screen with new media info
     * @param mMediaDurationSec The media duration in seconds
     * @param skuIds List of Sku IDs assigned to the media
     */
    protected void updateProgressBarAndButtonUI(long mMediaDurationSec, List<String> skuIds){
        // Positions are in seconds, the same unit as mMediaDurationSec.
        long mMediaPausedSec = 0;

        // The inline player will keep track of media seek values
        if (mInlineFragment != null && mInlineFragment.getMediaSeekPosition(mRefId) > 0) {
            mMediaPausedSec = mInlineFragment.getMediaSeekPosition(mRefId);
        } else {
            PrefsDataModel recentsManager = AppManager.getModels().getPrefDataModel();

            // Fall back to the stored last played position
            if (recentsManager != null && mRefId != null) {
                mMediaPausedSec = recentsManager.getLastPlayedPosition(mRefId);
            }
        }

        // Content is treated as a replay when it was watched to or past its duration. A position
        // of 0 never counts as a replay.
        boolean isReplay = mMediaPausedSec > 0 && (mMediaPausedSec >= mMediaDurationSec);

        if (mDetailsPlayButton != null) {
            UIUtils.updatePlayButton(mDetailsPlayButton, skuIds, isReplay);
            mDetailsPlayButton.setVisibility(canShowFAB() ? View.VISIBLE : View.GONE);
        }

        if (mDetailsProgress != null) {
            //Calculate the new progress values and update the progress bar
            int progress = (0 < mMediaPausedSec && mMediaPausedSec < mMediaDurationSec) ?
                    (int) (mMediaPausedSec * 100 / mMediaDurationSec) : 0;
            mDetailsProgress.setProgress(progress);
        }
    }

    protected Long getMediaSeekPosition(long mMediaDurationSec) {
        return AppUtils.getMediaSeekPosition(mRefId, mMediaDurationSec);
    }

    /**
     * Send a local broadcast that a playback deeplink was received.
     */
    private void sendDeepLinkBroadcast() {
        Intent playbackDeepLinkReceivedIntent = new Intent("com.symerex.mobiconnect.PLAYBACK_DEEPLINK_RECEIVED");
        LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(playbackDeepLinkReceivedIntent);
    }

    /**
     * This method should be called before making use of FAB on Details Screen.
     *
     * @return id of the view the FAB is anchored to
     */
    protected final int getFABAnchorId() {
        // The FAB anchors to a different view on tablet and on phone. These views must exist in
        // the respective layouts.
        return AppManager.isTablet() ? R.id.details_top_section : R.id.app_bar_layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Clean up the global layout listener
        if (mViewThatScrools != null) {
            final ViewTreeObserver vto = mViewThatScrools.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnGlobalLayoutListener(mLayoutListener);
            }
        }

        if (null != mGetDataSubscription) {
            // This unsubscribes the related-videos request, so its callbacks do not touch views
            // after destruction.
            mGetDataSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                int[] flags = { Intent.FLAG_ACTIVITY_CLEAR_TOP };
                Flow.goTo(this, PathHelper.getSearch(), flags);
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Display Error Alert with error message
     * @param throwable if present then show message along with default error message
     */
    protected final void displayError(final Throwable throwable) {
        // A deep-link failure always shows the deep-link error, even when a throwable is present.
        // The flag is cleared first, so the next error uses the normal path.
        if (mIsDeepLink) {
            setIsDeepLink(false);
            new ErrorAlert.Builder(ErrorType.DEEPLINK_ERROR)
                    .onErrorDismissed(getDeeplinkErrorListener())
                    .queue();
        } else if (throwable != null) {      // If there is error
            new ErrorAlert.Builder(throwable).queue();
        } else {
            new ErrorAlert.Builder(ErrorType.DATA_ERROR).queue();
        }
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(final ErrorType errorType) {
                handleActivityStateOnNetworkError();
            }
        };
    }

    /**
     * Get deep link error listener
     * @return Deeplink error listener
     */
    protected ErrorAlert.DefaultErrorListener getDeeplinkErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(final ErrorType errorType) {
                Activity currentActivity = DetailsBaseActivity.this;
                // The alert may be dismissed after the activity is gone, so navigating and
                // finishing is skipped in that case.
                if (!currentActivity.isDestroyed()) {
                    int[] homeFlags = {Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK};
                    Flow.goTo(currentActivity, PathHelper.getHome(), homeFlags, -1,
                            new Intent()
                                    .putExtra("goto_featured", true)
                                    .putExtra("allow_app_launch", true));
                    currentActivity.finish();
                }
            }
        };
    }

    /**
     * Do the parallax effect for the view frame behind the scrollable contents
     * Override this if the parallax is not destined to the frame view
     * @param scrollX Unused for this implementation
     * @param scrollY Unused for this implementation, the position is read from the scroll interface
     */
    @Override
    public void onScrollChanged(int scrollX, int scrollY) {
        // Move whole background animation only for parallax
        if (mScrollInterface != null && mBackgroundFrameView != null) {
            int scrollTY = mScrollInterface.getScrollYPos();
            // The scroll position is always read from the interface, and the arguments are
            // ignored. That is why calcBackgroundLayout can pass 0,0. The wallpaper moves at 0.4
            // of the scroll, for example 0.4 × 500 px = 200 px.
            mBackgroundFrameView.setTranslationY((float)scrollTY * 0.4f);
        }
    }

    /**
     * Populates the view with related videos based on {@link #createRelatedSearchRequest()}.
     * If you want a new Related filter for other details activities override and implement same.
     */
    protected void getRelatedVideos() {
        // The data source is created lazily and reused across calls.
        if (mRelatedDataSource == null) {
            getLog().d(TAG, "Creating RelatedDataSource");
            mRelatedDataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.RELATED_CONTENT);
        }
        SearchRequest searchRequest = createRelatedSearchRequest();
        // Both hasRelatedVideos and a non-null request are required. With the base defaults, this
        // only logs a warning.
        if (hasRelatedVideos() && searchRequest != null) {
            // A second call overwrites mGetDataSubscription without unsubscribing the earlier one.
            // onDestroy cancels only the latest.
            mGetDataSubscription = mRelatedDataSource.getData(searchRequest)
                    .toList()
                    .subscribeOn( Schedulers.io() )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe(new Action1<List<ContentData>>() {
                                   @Override
                                   public void call(List<ContentData> contentData) {
                                       populateRelatedVideos(contentData);
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    ErrorType errorType = ErrorType.GENERIC_ERROR;
                                    if (throwable instanceof SimpleException) {
                                        final SimpleException exception = (SimpleException) throwable;
                                        errorType = exception.getErrorType();
                                    }
                                    getLog().w(TAG, "Failed to load related videos for {} Error-Type: {} Error-Msg: {}",
                                            DetailsBaseActivity.this.getClass().getSimpleName(), errorType, throwable.getMessage());
                                    // On failure, populateRelatedVideos gets null. Overrides must
                                    // handle both a null list and an empty list.
                                    populateRelatedVideos(null);
                                }
                            }
                    );
        } else {
            getLog().w(TAG, "Related videos plugin should be enabled and createRelatedSearchRequest should override accordingly");
        }
    }


    /**
     * Override and return SearchRequest to define how to load Related Videos
     */
    protected SearchRequest createRelatedSearchRequest() {
        return null;
    }


    /**
     * Override to perform operations after fetching Data( Typically updating UI) if you have something to do
     */

    protected void populateRelatedVideos(List<ContentData> relatedVideos) {
         // override for related data
    }


    /**
     * Override return true if you have to call getRelatedVideos in the activity you want to.
     */

    protected boolean hasRelatedVideos() {
        return false;
    }

    /**
     * Local implementation of the on add/del watchlist button click listener
     *
     * @param button The button to be added
     * @param refId The reference Id of the media
     * @param contentTitle The content title. This is for Analytics purposes
     * @param refType Media type
     */
    public void updateWatchlistButton(final Button button, final String refId,
                                      final String contentTitle, final String refType) {
        if (button != null && MobiUtil.isValid(refId)) {
            // isFavorite is evaluated right away on the calling thread. The Single only hops the
            // result onto the main thread.
            ScalarSynchronousSingle.create(AppManager.getModels().getPrefDataModel().isFavorite(refId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    new Action1<Boolean>() {
                        @Override
                        public void call(Boolean onWatchList) {
                            // Update the favorite status
                            button.setSelected(onWatchList);
                            button.setText(onWatchList ? getString(R.string.watchlist_remove) : getString(R.string.watchlist_add));
                            button.setVisibility(View.VISIBLE);
                            // A new listener replaces the previous one on each update, which
                            // resets its pending flag.
                            button.setOnClickListener(new WatchlistClickListener(button, refId, contentTitle, refType));
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    }
                );
        }
    }

    /**
     * Listener for handling watchlist click
     */
    private class WatchlistClickListener implements View.OnClickListener {
        private final Button mButton;
        private final String mRefId;
        private final String mContentTitle;
        private final String mRefType;
        private boolean mPending = false;

        WatchlistClickListener(final Button button, final String refId, final String contentTitle, final String refType) {
            mButton = button;
            mRefId = refId;
            mContentTitle = contentTitle;
            mRefType = refType;
        }

        /**
         * mPending blocks a second toggle while one is in flight. Without it, a double tap could
         * add and then remove the item.
         */
        public void onClick(View v) {
            if (mPending) {
                ((AppManager)getApplication()).showToast(getString(R.string.watchlist_action_pending));
            } else if (Login.isUserLoggedIn(AppManager.getContext()) == false) {
                ((AppManager)getApplication()).showToast(getString(R.string.sign_in_before_action));
                // After a successful login the toggle runs without the user tapping again.
                Login.performLoginSequence(DetailsBaseActivity.this, new Action0() {
                    @Override
                    public void call() {
                        updateFavorites();
                    }
                });
            } else {
                updateFavorites();
            }
        }

        private void updateFavorites() {
            mPending = true;
            final PrefsDataModel prefsModel = AppManager.getModels().getPrefDataModel();
            ScalarSynchronousSingle.create(mButton.isSelected())
                .flatMap(new Func1<Boolean, Single<Boolean>>() {
                    @Override
                    public Single<Boolean> call(Boolean isSelected) {
                        // The current selected state decides the action. Selected means the item
                        // is on the watchlist, so it is removed.
                        return isSelected ? prefsModel.removeFavorite(mRefId)
                                : prefsModel.addFavorite(mRefId, mRefType);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Boolean>() {
                    // On error, only the pending flag is cleared. The button keeps its previous
                    // state.
                    public void onError(Throwable error) {
                        mPending = false;
                    }

                    public void onSuccess(Boolean actionSuccess) {
                        mPending = false;
                        // The UI is refreshed from the model, not from actionSuccess, so it
                        // reflects what was actually stored.
                        boolean onWatchlist = prefsModel.isFavorite(mRefId);
                        mButton.setSelected(onWatchlist);
                        mButton.setText(onWatchlist ? getString(R.string.watchlist_remove) : getString(R.string.watchlist_add));
                        Analytics.logFavoritesEvent(onWatchlist, mContentTitle);
                    }
                });
        }
    }

    /**
     * Initialize inline player in response to video load completing or playback start.
     * @param playlistBuilder - Playlist of selected content data
     */
    protected void initInlinePlayer(PlaylistProvider.Builder playlistBuilder) {

        // Stop existing playback and get ready for inline mode...
        mInlineFragment.stopPlayback();

        // ... only if the player is in its initial mode
        if (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.IDLE) {
            initializePlaybackComponents();

            // Set up the source data and start playback
            mInlineFragment.initPlayback(playlistBuilder.build(), mSeekPositionDeepLink, mShouldStartFullScreenPlayback);
        }

        // Reset the deeplink seek position and full screen flag.
        mSeekPositionDeepLink = 0;
        mShouldStartFullScreenPlayback = false;
    }

    /**
     * Handle Play button selection event.
     * @param playlistBuilder Playlist builder object
     * @param contentData Content data object
     */
    protected void onPlayButtonSelected(final PlaylistProvider.Builder playlistBuilder, ContentData contentData) {

        // Mode 3 is treated as inline playback already running, so only the full-screen switch is
        // needed.
        if ((mInlineFragment != null) &&
                (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.INLINE)) {

            // The mode is displaying the inline player, transition to fullscreen
            mInlineFragment.startFullScreenPlayback();
        } else {
            verifyMandatoryPlaybackChecks(contentData, true)
                    .subscribe(new Action0() {
                                   @Override
                                   public void call() {
                                       // A user tap always requests full screen, regardless of how
                                       // the screen was launched.
                                       mShouldStartFullScreenPlayback = true;
                                       initInlinePlayer(playlistBuilder);
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    MobiLog.getLog().e(TAG, "Error playing content. Message: " + throwable.getMessage());
                                }
                            }
                    );
        }

    }

    /**
     * Initialize player on details loaded.
     *
     * @param playlistBuilder
     *          a playlist builder
     * @param contentData
     *          the content data
     */
    protected void initializePlayerOnDetailsLoaded(
            final PlaylistProvider.Builder playlistBuilder, final ContentData contentData) {

        if ((mInlineFragment != null) &&
                // The mode is in the initial state...
                (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.IDLE)) {

            // Auto-play after the details load checks resolution only when full-screen start was
            // requested.
            verifyMandatoryPlaybackChecks(contentData, mShouldStartFullScreenPlayback)
                    .subscribe(new Action0() {
                                           @Override
                                           public void call() {
                                                initInlinePlayer(playlistBuilder);
                                           }
                                       },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    MobiLog.getLog().e(TAG, "Error playing content. Message: " + throwable.getMessage());
                                }
                            }
                    );
        }
    }

    private Completable verifyMandatoryPlaybackChecks(final ContentData contentData, final boolean shouldCheckForResolution) {
         return new PlaybackAuthenticator()
                 .beforePlaybackScreenCompletable(DetailsBaseActivity.this, contentData,
                         contentData.getType() == ContentData.Type.CHANNEL || contentData.getType() == ContentData.Type.PROGRAM ?
                                 MediaConstants.MEDIA_TYPE.LIVE : MediaConstants.MEDIA_TYPE.VOD, shouldCheckForResolution)
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected void initOffsetListenerForOutOfViewCheck() {
        AppBarLayout apl = (AppBarLayout) findViewById(R.id.app_bar_layout);
        if (apl != null) {
            apl.addOnOffsetChangedListener(new InlinePlayerOffsetListener());
        }
    }

    // To listen to scroll changes for application bar behaviour
    private class InlinePlayerOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        boolean mInView = false;
        private final Rect mLocalRect = new Rect();

        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (!DetailsBaseActivity.this.isFinishing()) {
                ViewGroup playbackContainer = (ViewGroup) findViewById(R.id.playback_video_view);
                if (playbackContainer != null) {
                    playbackContainer.getLocalVisibleRect(mLocalRect);
                    // The player counts as visible while less than half of its height is clipped
                    // from the top. For example, a height of 400 with rect.top 150 is in view, and
                    // rect.top 250 is out.
                    boolean inView = (((playbackContainer.getHeight() / 2) > mLocalRect.top));
                    // Pause and resume fire only on a change of visibility, not on every offset
                    // callback.
                    if (inView != mInView) {
                        // View has moved into or out of view
                        if (inView) {
                            // The offset changed callback may be called before the fragment is assigned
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

    @Override
    public void onBackPressed() {
        // The fragment handles back first, for example to leave full screen. Otherwise the
        // activity handles it.
        if (mInlineFragment == null || !mInlineFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * initialize the Playback components for both Vod and live content.
     */
    protected void initializePlaybackComponents() {

        mInlineFragmentContainer = (FrameLayout) findViewById(R.id.playback_fragment_container);
        mInlineFragmentContainerParent = (ViewGroup) findViewById(R.id.playback_fragment_container_parent);
        mFullScreenInlineContainer = (FrameLayout) findViewById(R.id.full_screen_inline_parent_container);
        mDetailsContainer = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mDetailsThumb = (ImageView) findViewById(R.id.details_thumb);
        mPlayerView = (ViewGroup) findViewById(R.id.playback_video_view);

        // Ensure critical Views exist before playback components are enabled
        if ((mInlineFragmentContainer == null) || (mInlineFragmentContainerParent == null) ||
                (mFullScreenInlineContainer == null) || (mDetailsContainer == null)) {
            throw new IllegalStateException("Fragment container, Fragment Container Parent," +
                    " Full Screen Container and Details Container should be present with proper" +
                    " view id to play video in inline/fullscreen mode");
        }

        // Hide the play FAB while the player is in use
        UIUtils.setFABVisibility((FloatingActionButton)mDetailsPlayButton, getFABAnchorId(), false);
    }

    //----------------------------------
    // InlinePlaybackFragment callbacks
    //----------------------------------

    /**
     * Inline fragment callback for some action on inline playback started.
     */
    @Override
    public void onInlinePlaybackStarted() {
        showPlaybackFragment();
    }

    /**
     * Inline fragment callback for some action on inline to error transition.
     */
    @Override
    public void onInlineToErrorTransition() {
        // After an error the FAB is restored only if the inline container is hidden.
        UIUtils.setFABVisibility((FloatingActionButton)mDetailsPlayButton, getFABAnchorId(), canShowFAB());
    }

    /**
     * Inline fragment callback for some action on full-screen to inline transition.
     */
    @Override
    public void onFullScreenToInlineTransition() {
        // Move the player back to details view
        mFullScreenInlineContainer.removeView(mInlineFragmentContainer);
        mFullScreenInlineContainer.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.inline_player_height));
        mInlineFragmentContainer.setLayoutParams(params);
        mInlineFragmentContainerParent.addView(mInlineFragmentContainer);

        showInlineDetailsView();
    }

    /**
     * Inline fragment callback for some action on entering full-screen.
     */
    @Override
    public void onEnterFullScreen() {
        // Detach the player from the inline fragment container
        showPlaybackFragment();
        // The container is detached before it is added to the overlay. Calling addView on a view
        // that still has a parent throws.
        mInlineFragmentContainerParent.removeView(mInlineFragmentContainer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mInlineFragmentContainer.setLayoutParams(params);

        // Move the player into the full-screen overlay container
        mFullScreenInlineContainer.setVisibility(View.VISIBLE);
        // The overlay is cleared, so it holds only the player container.
        mFullScreenInlineContainer.removeAllViews();
        mFullScreenInlineContainer.addView(mInlineFragmentContainer);
    }

    /**
     * Set the specific attributes of the player after media is initialized.
     */
    @Override
    public void setUpPlayer() {
        // On mobile, the controls are hidden first. Portrait also slides the player into position.
        if (AppManager.isMobile()) {
            mInlineFragment.animateControls(false);

            if (UIUtils.isPortraitWindow(this)) {
                animatePlayer();
            }
        }

        hideDetailsView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When user rotates the device, we need to update the player view to match the correct orientation.
        if (AppManager.isMobile() && mInlineFragment != null &&
                mInlineFragment.getCurrentMode() == InlinePlaybackFragment.FULL_SCREEN) {
                // Portrait mode in Mobile devices
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                animatePlayer();
            // Landscape mode in Mobile devices
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                animatePlayerLandscapeMode(Constants.ANIMATION_INTERVAL_MS);
            }
        }
    }

    /**
     * To perform the playback ended operation.
     */
    @Override
    public void onPlaybackEnded() {
        // The player is moved back into the inline parent only from mode 4. The thumbnail and FAB
        // are restored in every mode.
        if (mInlineFragment.getCurrentMode() == InlinePlaybackFragment.FULL_SCREEN) {
            if (AppManager.isMobile()) {
                showInlineDetailsView();
            } else {
                getDetailFadeInAnimator().start();
            }

            // The overlay is hidden and the container detached before it is reattached inline, so
            // the container never has two parents.
            mFullScreenInlineContainer.setVisibility(View.GONE);
            mFullScreenInlineContainer.removeView(mInlineFragmentContainer);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)getResources().getDimension(R.dimen.inline_player_height));
            mInlineFragmentContainer.setLayoutParams(params);
            mInlineFragmentContainerParent.addView(mInlineFragmentContainer);
        }
        showThumbnailView();

        UIUtils.setFABVisibility((FloatingActionButton)mDetailsPlayButton, getFABAnchorId(), canShowFAB());
    }

    /**
     * Unused. Override if you want to handle the event.
     *
     * @param refId
     *          the ref id
     */
    @Override
    public void onContentChanged(String refId) {
    }

    /**
     * Enable sensor based rotation or restore the default screen orientation.
     *
     * @param isEnabled
     *          a flag indicating orientation
     */
    @Override
    public void updateOrientation(boolean isEnabled) {
        if (isEnabled) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            UIUtils.setScreenOrientation(this);
        }
    }

    //------------------------
    // Playback helper methods
    //------------------------

    /**
     * Show playback fragment and hide details view containing thumb and description.
     */
    protected void showPlaybackFragment() {
        if (mInlineFragmentContainer != null) {
            mInlineFragmentContainer.setVisibility(View.VISIBLE);
        }
        if (mDetailsThumb != null) {
            mDetailsThumb.setVisibility(View.GONE);
        }
    }

    /**
     * Animate player with a translation animation.
     * Based on the current window, translation values will be different.
     */
    protected void animatePlayer() {
        // Get screen height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenHeight = displayMetrics.heightPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.inline_player_height));
        mPlayerView.setLayoutParams(params);
        // The animation waits for the new layout params to be applied. The listener removes
        // itself, so it runs once.
        mPlayerView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPlayerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The player is positioned a quarter of the way down the screen. For example, a
                // height of 1920 gives y = 480.
                int yValue = (int) (screenHeight * 0.25);
                mPlayerAnimator = mPlayerView.animate()
                        .y(yValue)
                        .setDuration(Constants.ANIMATION_INTERVAL_MS);
                mInlineFragment.animateControls(true);
            }
        });
    }

    private void cancelPlayerAnimation() {
        // Cancel the player view animation if in progress
        if (mPlayerAnimator != null) {
            mPlayerAnimator.cancel();
            mInlineFragment.animateControls(false);
            mInlineFragment.updatePlaybackControls();
        }
    }

    /**
     * Show details layout.
     */
    private void showInlineDetailsView() {
        // Any portrait slide in progress is cancelled before the player is animated back to y = 0,
        // so two animations never fight.
        cancelPlayerAnimation();
        ObjectAnimator playerAnim = ObjectAnimator.ofFloat(mPlayerView, "y", 0);
        // A duration of 0 on non-mobile devices applies the position instantly.
        playerAnim.setDuration((AppManager.isMobile()) ? Constants.ANIMATION_INTERVAL_MS : Constants.ANIMATION_NO_INTERVAL_MS);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                playerAnim,
                getDetailFadeInAnimator());
        animatorSet.start();
    }

    /**
     * Hide details layout.
     */
    private void hideDetailsView() {
        // Fade out details container layout on mobile, hide it directly otherwise
        if (AppManager.isMobile()) {
            final ValueAnimator fadeOutAnim = ObjectAnimator.ofFloat(mDetailsContainer, "alpha",
                    1f, 0f);
            fadeOutAnim.setDuration(Constants.ANIMATION_INTERVAL_MS);
            fadeOutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set after the fade finishes, so the details stay visible during the
                    // animation.
                    mDetailsContainer.setVisibility(View.GONE);
                }
            });
            fadeOutAnim.start();
        } else {
            mDetailsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Get fade in animator.
     *
     * @return ValueAnimator
     */
    private ValueAnimator getDetailFadeInAnimator() {
        // Fade in details layout
        final ValueAnimator fadeInAnim = ObjectAnimator.ofFloat(mDetailsContainer, "alpha", 0f, 1f);
        // A duration of 0 makes the fade instant on non-mobile devices. VISIBLE is still set at
        // the end.
        fadeInAnim.setDuration((AppManager.isMobile()) ? Constants.ANIMATION_INTERVAL_MS : Constants.ANIMATION_NO_INTERVAL_MS);      // only animate fade for mobile
        fadeInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDetailsContainer.setVisibility(View.VISIBLE);
            }
        });
        return fadeInAnim;
    }

    /**
     * Animate player in landscape mode in Mobile device.
     *
     * @param animDuration
     *          animation duration
     */
    private void animatePlayerLandscapeMode(final int animDuration) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayerView.setLayoutParams(params);
        mPlayerView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mPlayerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mPlayerView.animate()
                                .y(0)
                                .setDuration(animDuration);
                        mInlineFragment.animateControls(false);
                    }
                });
    }

    /**
     * Floating button to be shown on a detail screen
     * @return true if the inline player container is not visible
     */
    protected boolean canShowFAB() {
        // When no container exists yet, the FAB may be shown.
        return !(mInlineFragmentContainer != null && mInlineFragmentContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Show the thumbnail view.
     */
    protected void showThumbnailView() {
        if (mInlineFragmentContainer != null) {
            mInlineFragmentContainer.setVisibility(View.GONE);
        }
        if (mDetailsThumb != null) {
            mDetailsThumb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return search icon color
     */
    @Override
    protected int getSearchIconColor() {
        return R.color.search_details_icon_color;
    }

    protected void prepareData() {
        subscribeToStartupSequence(new BaseActivity.IStartupSequencerCallback() {
            @Override
            public void onCompleted() {
                initLoadData();
            }
        });
    }

    /**
     * Initialize the details data.
     * - Update views.
     * - Initialize inline player.
     */
    protected abstract void initData();

    protected void handleActivityStateOnNetworkError() {
        // Let the inline player handle back first, otherwise close the screen
        if (mInlineFragment == null) {
            finish();
        } else {
            if (!mInlineFragment.onBackPressed()) {
                finish();
            }
        }
    }

    public enum PlayButton {

        /**
         * The labels are resolved once, at class load, from the application context. They do not
         * follow a later locale change.
         */
        WATCH(AppManager.getContext().getResources().getString(R.string.details_button_watch)),
        PLAY(AppManager.getContext().getResources().getString(R.string.details_button_play)),
        RESUME(AppManager.getContext().getResources().getString(R.string.details_button_resume)),
        REPLAY(AppManager.getContext().getResources().getString(R.string.details_button_replay));

        private String name;

        PlayButton(String name) {
            this.name = name;
        }

        @Override
        public final String toString() {
            return name;
        }
    }

}
