/*
 * Base for details screens that read an item reference id and playback options from the launching
 * intent, then load their data once the app's startup sequence is done. parseUri fills the fields
 * from extras and the URI path; onResume waits for startup to complete and calls initLoadData,
 * which runs the subclass initData only once per intent. A new intent re-parses, resets that
 * guard, reloads and scrolls back to the top. Error alerts are queued through displayError, and
 * their dismissal listeners either stay put after a manual refresh or return a deep-linked user to
 * the home screen and finish this activity.
 */
package com.symerex.client.connect.mobile.newdetails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.flow.PathQueryConstants;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.MobiUtil;

import java.util.List;

/*
Base class for the redone details pages.
 */
public abstract class BaseDetailsActivity extends BaseMobileActivity {
    /**
     * Guards initLoadData so initData runs once per intent even though onResume fires again on
     * every return to the screen.
     */
    protected boolean mInitialDataLoadStarted = false;
    protected RecyclerView mDetailsRecycler;
    protected String mRefId = null;
    protected ProgressBar mSpinner;
    protected boolean mShouldStartFullScreenPlayback = false; // startup a full screen playback of the item immediately.
    protected long mSeekPositionDeepLink = 0;
    protected boolean mIsManualRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before subclasses read mRefId or the playback fields in their own onCreate.
        parseUri(getIntent());
        mHasBottomContainer = true;
        mShowSearchMenuItem = true;
    }

    protected void parseUri(final Intent intent) {
        if (intent != null) {
            getLog().d(TAG, "DetailsBaseActivity, parseUri(). Intent=[{}]", intent);
            // The extras are read first and always, so a value from the URI below can override
            // them, and a recents launch still honours these extras.
            mShouldStartFullScreenPlayback = intent.getBooleanExtra("should_start_full_screen_playback", false);
            mSeekPositionDeepLink = intent.getLongExtra("media_last_seek_position", 0);
            final Uri uri = intent.getData();
            if (uri != null) {
                List<String> pathSegments = uri.getPathSegments();
                if (MobiUtil.isValid(pathSegments)) {
                    // the reference Id is the last item of the path segments.
                    mRefId = pathSegments.get(pathSegments.size() - 1);

                    // Reopening from the recents list skips the play and seek options in the URL,
                    // so the user is not thrown back into playback.
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                        // App is launched from recent apps list so we don't check for playback options in the URL
                        getLog().d(TAG, "Details activity is launched from recents so not looking for playback options ");
                    } else {
                        // If play is also in path, start playback and read the seek position from the query parameters
                        String playindicator = pathSegments.get(PathQueryConstants.DEEPLINK_PATH_PLAY_POSITION);
                        if (PathQueryConstants.DEEPLINK_PATH_PLAY.equals(playindicator)) {
                            mShouldStartFullScreenPlayback = true;

                            // check if lastseek position is available in query parameters
                            String seekPosition = uri.getQueryParameter(PathQueryConstants.SEEK_POSITION);
                            if (seekPosition != null) {
                                // A seek value that is not a number is ignored and
                                // mSeekPositionDeepLink keeps the value from the extras.
                                try {
                                    mSeekPositionDeepLink = Long.parseLong(seekPosition);
                                } catch (NumberFormatException ex) {

                                }
                            }
                            }
                        }
                    }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        parseUri(intent);
        // Without this reset initLoadData would see the flag from the earlier intent and skip
        // loading the new item.
        mInitialDataLoadStarted = false;
        initLoadData();
        scrollToTop();
    }

    protected abstract void initData();

    /**
     * Must run before setSpinnerVisible or scrollToTop, which use the views found here; the
     * spinner starts visible until data arrives.
     */
    protected void initViews() {
        initActionBar("");
        mDetailsRecycler = (RecyclerView) findViewById(R.id.details_recycler_view);
        mSpinner = (ProgressBar) findViewById(R.id.details_spinner);
        mSpinner.setVisibility(View.VISIBLE);
    }

    protected void setSpinnerVisible(boolean visible) {
        mSpinner.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading waits for the startup sequence to complete; the flag inside initLoadData keeps
        // repeated resumes from loading again.
        subscribeToStartupSequence(new BaseActivity.IStartupSequencerCallback() {
            @Override
            public void onCompleted() {
                initLoadData();
            }
        });
    }

    private void initLoadData() {
        if (!mInitialDataLoadStarted) {
            mInitialDataLoadStarted = true;
            initData();
        }
    }

    protected void scrollToTop() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true);
        // Expanding the app bar as well as scrolling the list shows the header of the new item,
        // not just the first row.
        mDetailsRecycler.smoothScrollToPosition(0);
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(ErrorType errorType) {
                // After a manual refresh the error only clears the flag and the user stays on this
                // screen.
                if (mIsManualRefresh) {
                    mIsManualRefresh = false;
                } else {
                    // A deep-linked user has no screen underneath, so the flag is cleared and home
                    // is opened with clear-top and new-task before this activity finishes.
                    if (mIsDeepLink) {
                        setIsDeepLink(false);
                        int[] intentFlags = {Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK};
                        Flow.goTo(BaseDetailsActivity.this, PathHelper.getHome(), intentFlags, -1,
                                new Intent().putExtra("goto_featured", true)
                                        .putExtra("allow_app_launch", true));
                    }
                    finish();
                }
            }
        };
    }

    protected ErrorAlert.DefaultErrorListener getDeeplinkErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(ErrorType errorType) {
                // Navigating from an activity that is already destroyed is skipped.
                if (isDestroyed()) {
                    return;
                }
                int[] intentFlags = {Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK};
                Flow.goTo(BaseDetailsActivity.this, PathHelper.getHome(), intentFlags, -1,
                        new Intent().putExtra("goto_featured", true)
                                .putExtra("allow_app_launch", true));
                finish();
            }
        };
    }

    protected final void displayError(Throwable throwable) {
        if (mIsDeepLink) {
            // The deep link flag is cleared before the alert is queued, so a later error on this
            // screen shows the normal alert instead. The deep link error replaces the throwable's
            // own details.
            setIsDeepLink(false);
            new ErrorAlert.Builder(ErrorType.DEEPLINK_ERROR)
                    .onErrorDismissed(getDeeplinkErrorListener())
                    .queue();

        } else {
            if (throwable != null) {
                new ErrorAlert.Builder(throwable)
                        .queue();
            } else {
                // If throwable is null then it is a generic error and we should show data error
                new ErrorAlert.Builder(ErrorType.DATA_ERROR)
                        .queue();
            }
        }
    }

    protected void initActionBar(String title) {
        super.initActionBar();
        // show back arrow
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.color.transparent);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    protected int getSearchIconColor() {
        return R.color.search_details_icon_color;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Only the search item is handled here, opening search with clear-top; false tells the
        // framework that any other item was not consumed.
        if (item.getItemId() == R.id.action_search) {
            int[] intentFlags = {Intent.FLAG_ACTIVITY_CLEAR_TOP};
            Flow.goTo(this, PathHelper.getSearch(), intentFlags);
        } else {
            result = false;
        }
        return result;
    }
}
