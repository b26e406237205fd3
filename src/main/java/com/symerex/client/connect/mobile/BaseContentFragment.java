/*
 * Shows a paged grid of content items that a subclass fetches, with pull-to-refresh, scroll-driven
 * paging and an optional filter header bar. Subclasses supply the adapter, the data source and the
 * search request. onCreate builds those, and onCreateView wires the grid, the scroll listener and
 * the refresh layout. refreshData and getNextPage both lead into getData, which runs the request
 * on an IO thread and appends the results to mData on the main thread. Both paths check
 * mContentSource.isPending() first, so only one request is started at a time, and
 * setRefreshComplete restores the spinner and filter bar state after each request ends.
 */
package com.symerex.client.connect.mobile;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ui.CustomGridView;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class BaseContentFragment extends MainFragment implements OnRefreshListener {

    public static final String TAG = BaseContentFragment.class.getSimpleName();

    /**
     * Items loaded so far across all pages. A full refresh clears it and each successful request
     * appends to it. It is created in onCreate before the two factory methods run, so subclasses
     * can use it from there.
     */
    protected List<ContentData> mData;
    private BaseContentAdapter mBaseAdapter;
    private final FilterManager mFilterManagerInstance = FilterManager.getInstance();

    private ProgressBar mSpinner;

    private CustomGridView mGridView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private Subscription mRequestSubscription;

    protected ContentDataSource mContentSource;

    /**
     * When true, loading happens in onResume instead of at view creation or when the tab becomes
     * visible.
     */
    protected boolean mIsRefreshOnResume;

    protected Handler mHandler;
    /**
     * Set by setUserVisibleHint: true if a visibility change arrived while the view existed, false
     * otherwise. onCreateView skips its initial load when it is true.
     */
    protected boolean mIsViewReady;
    private View mFilterTextLayout;
    private TextView mFilterTextView;
    private View mFilterArrow;
    private View mFilterErrorView;
    private Button mFilterClearButton;
    private Drawable mFilterDrawable;
    /**
     * True only when the inflated layout has the filter header. All filter view fields stay null
     * otherwise, so each use of them is guarded by this flag.
     */
    private boolean mHasFilterUI;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-thread handler used by scrollToTop to post the scroll.
        mHandler = new Handler(Looper.getMainLooper());
        mData = new ArrayList<>();
        // The factories run once per fragment instance, before any view exists.
        mBaseAdapter = createListAdapter();
        mContentSource = createContentAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(getRootLayoutID(), container, false);
        // getRootLayoutID can be overridden to return a layout without the filter header, which
        // turns off all filter bar behaviour.
        mHasFilterUI = baseView.findViewById(R.id.filter_header_bar) != null;
        if (mHasFilterUI) {
            initFilterBar(baseView);
        }

        mGridView = (CustomGridView) baseView.findViewById(R.id.base_grid);

        // The spinner sits in the grid footer. getData shows it while a request runs and
        // setRefreshComplete hides it.
        mSpinner = new ProgressBar(getActivity());
        mSpinner.setIndeterminate(true);
        mSpinner.setVisibility(View.GONE);
        mGridView.addFooterView(mSpinner);

        mGridView.setAdapter(mBaseAdapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers that full opacity was already applied, so the alpha is not set again on
            // every scroll callback past the first row.
            private boolean mAtMaxAlpha = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The last visible position is recorded only when scrolling stops, and it feeds
                // the highest-index analytics.
                if (scrollState == SCROLL_STATE_IDLE) {
                    setHighestVisibleIndex(mGridView.getLastVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHasFilterUI) {
                    // While the first row is on screen, the bar's opacity follows how far the
                    // grid's first child has slid under the filter text layout.
                    if (firstVisibleItem <= 0) {
                        View gridChildView = mGridView.getChildAt(0);
                        Resources res = getResources();

                        if (gridChildView == null) {
                            mFilterDrawable.setAlpha(res.getInteger(R.integer.filter_bar_initial_alpha));
                        } else {
                            float fudgeFactor = getResources().getInteger(R.integer.filter_bar_coverage_percentage) / 100f;
                            float distanceToTraverse = mFilterTextLayout.getHeight() * fudgeFactor;
                            // The ratio is clamped to 0..1. Example: layout height 100 and
                            // coverage 50 give a distance of 50. Layout bottom 120 and child top
                            // 90 give an overlap of 30 and a ratio of 0.6. With an initial alpha
                            // of 100 and a max of 200, alpha becomes 100 + 60 = 160.
                            float ratio = Math.min(Math.max(mFilterTextLayout.getBottom() - gridChildView.getTop(), 0) / distanceToTraverse, 1f);
                            int newAlpha = res.getInteger(R.integer.filter_bar_initial_alpha)
                                    + (int) ((res.getInteger(R.integer.filter_bar_max_alpha) - res.getInteger(R.integer.filter_bar_initial_alpha)) * ratio);
                            mFilterDrawable.setAlpha(newAlpha);
                        }

                        mAtMaxAlpha = false;
                    } else if (!mAtMaxAlpha && MobiUtil.isValid(mData)) {
                        mFilterDrawable.setAlpha(getResources().getInteger(R.integer.filter_bar_max_alpha));
                        mAtMaxAlpha = true;
                    }
                }

                // Paging starts when the visible window comes within 8 items of the adapter count.
                // For example, with a count of 40, first item 30 and 4 visible, 34 > 32 triggers
                // it. This repeats on every scroll callback, so getNextPage must cope with
                // repeated calls.
                final boolean shouldLoadMoreItems = !mBaseAdapter.isEmpty() && firstVisibleItem + visibleItemCount > mBaseAdapter.getCount() - 8;
                if (shouldLoadMoreItems) {
                    getNextPage();
                }
            }
        });
        mPullToRefreshLayout = (PullToRefreshLayout) baseView.findViewById(R.id.base_refresh);

        // Now setup PullToRefresh from the library
        ActionBarPullToRefresh.SetupWizard wizard = ActionBarPullToRefresh.from(getActivity()).
                theseChildrenArePullable(
                        R.id.base_grid);
        // The listener and options fields are assigned directly on the wizard. Pulling needs half
        // the default scroll distance.
        wizard.mOnRefreshListener = this;
        wizard.mOptions = Options.create().scrollDistance(.5f).mOptions;
        wizard.setup(mPullToRefreshLayout);
        // Resetting this makes the first load clear the grid at once instead of waiting for the
        // response.
        mIsManualRefresh = false;

        // Loads here only if neither the visibility path nor the onResume path will do it.
        if (!mIsViewReady && !mIsRefreshOnResume) {
            refreshData();
        }

        return baseView;
    }

    protected int getRootLayoutID() {
        return R.layout.fragment_base;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With this flag set, every resume reloads from the first page.
        if (mIsRefreshOnResume) {
            refreshData();
        }
    }

    /**
     * When a fragment is set to visible but its view has not been created then we have to actually do an
     * assignment
     *
     * @param isVisibleToUser If the user can see this fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Without a view, mIsViewReady becomes false, so onCreateView will do the first load
        // itself.
        if (getView() != null) {
            mIsViewReady = true;
            // Becoming visible triggers a load only when nothing has been loaded yet.
            if (getUserVisibleHint() && mData != null && mData.isEmpty() && !mIsRefreshOnResume) {
                // Now its ready
                refreshData();
            } else if(!getUserVisibleHint() && mRequestSubscription != null && mContentSource != null) {
                // An in-flight request is cancelled when the tab is hidden. After unsubscribing,
                // neither callback of getData runs, so the pull indicator has to be ended here.
                if(mContentSource.isPending()) {
                    mRequestSubscription.unsubscribe();
                    //we may be in the refreshing state when we unsubscribe. if so, we also need to end the transition
                    if (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()) {
                        setRefreshComplete();
                    }
                }
            }
        } else {
            mIsViewReady = false;
        }
    }

    public void onFilterClick() {
        // The runnable handed to the filter dialog reloads content from the first page.
        mFilterManagerInstance.showFilterDialog(getTAG(), new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }

    private void initFilterBar(View baseView) {
        mFilterTextLayout = baseView.findViewById(R.id.filter_bar_text_layout);
        mFilterTextView = (TextView) baseView.findViewById(R.id.filter_bar);
        mFilterArrow = baseView.findViewById(R.id.filter_bar_arrow);
        mFilterClearButton = (Button) baseView.findViewById(R.id.filter_bar_clear_button);
        mFilterErrorView = baseView.findViewById(R.id.filter_no_content);
        // mutate() gives this view its own drawable state, so alpha changes do not affect other
        // users of the same background.
        mFilterDrawable = baseView.findViewById(R.id.filter_header_bar).getBackground().mutate();

        // With filters set, the arrow is hidden and the clear button shown. Without them, the
        // arrow shows and the clear button is INVISIBLE, which keeps its space in the layout.
        final boolean hasSelectedFilters = mFilterManagerInstance.hasFilterSettings(getTAG());

        mFilterDrawable.setAlpha(getResources().getInteger(R.integer.filter_bar_initial_alpha));
        mFilterTextView.setText(mFilterManagerInstance.getTabText(getTAG()));
        mFilterTextLayout.setSelected(hasSelectedFilters);
        mFilterTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFilterClick();
            }
        });
        mFilterArrow.setVisibility(hasSelectedFilters ? View.GONE : View.VISIBLE);
        mFilterClearButton.setVisibility(hasSelectedFilters ? View.VISIBLE : View.INVISIBLE);
        mFilterClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears this tab's filters, then reloads so the grid matches.
                mFilterManagerInstance.clearFilterSettings(getTAG());
                refreshData();
            }
        });
    }

    public abstract ContentDataSource createContentAdapter();

    public abstract BaseContentAdapter createListAdapter();


    @Override
    public void onRefreshStarted(View view) {
        // Marks the refresh as manual so getData keeps the current items on screen until the
        // response replaces them.
        mIsManualRefresh = true;
        refreshData();
    }

    protected void setRefreshComplete() {
        // Filter state is read at completion, so the header reflects the filters in effect for the
        // latest request.
        final String tabText = mFilterManagerInstance.getTabText(getTAG());
        final Boolean hasSelectedFilters = mFilterManagerInstance.hasFilterSettings(getTAG());

        mSpinner.setVisibility(View.GONE);
        setHighestVisibleIndex(mGridView.getLastVisiblePosition());
        // Called after success, after an error, and when a pending request is cancelled on hide.
        mPullToRefreshLayout.setRefreshComplete();
        if (mHasFilterUI) {
            mFilterTextLayout.setSelected(hasSelectedFilters);
            mFilterTextView.setText(tabText);
            mFilterArrow.setVisibility(hasSelectedFilters ? View.GONE : View.VISIBLE);
            mFilterClearButton.setVisibility(hasSelectedFilters ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public abstract SearchRequest.Builder updateSearchRequest();

    @Override
    public void refreshData() {
        // Ignored while a request is pending. Otherwise the source is cleared and the first page
        // is fetched.
        if (!mContentSource.isPending()) {
            mContentSource.clear();
            getData(true);
        }
    }

    /**
     * Get the next page of content from the SD
     */
    private void getNextPage() {
        // First reveals one more step of items the adapter already holds, if it has not reached
        // the end of them.
        if (!mBaseAdapter.reachedEnd()) {
            mBaseAdapter.increaseCount();
            mBaseAdapter.notifyDataSetChanged();
        }

        // A network fetch happens only when no request is pending, the source reports more data
        // and the adapter asks for a prefetch. Paging is never treated as a manual refresh.
        if (!mContentSource.isPending() && mContentSource.hasMoreData() && mBaseAdapter.needPrefetch()) {
            mIsManualRefresh = false;
            getData(false);
        }
    }

    /**
     * Get content from SD
     *
     * @param clearPreviousData flag whether previously loaded data should be removed
     */
    private void getData(final boolean clearPreviousData) {

        // An automatic full reload empties the grid immediately. A manual pull defers the clear to
        // the success callback.
        if (clearPreviousData && !mIsManualRefresh) {
            clearAdapter();
        }

        mSpinner.setVisibility(View.VISIBLE);

        if (mHasFilterUI) {
            mFilterErrorView.setVisibility(View.GONE);
        }

        // toList gathers every emitted item into one list, so the UI updates once per request.
        // Work runs on the IO scheduler and the callbacks run on the main thread, where they can
        // touch views.
        final Observable<List<ContentData>> obs = mContentSource.getData(updateSearchRequest())
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // The subscription is kept so setUserVisibleHint can cancel it.
        mRequestSubscription = obs
                .subscribe(new Action1<List<ContentData>>() {
                    @Override
                    public void call(List<ContentData> contentData) {
                        if (clearPreviousData && mIsManualRefresh) {
                            clearAdapter();
                        }

                        mData.addAll(contentData);

                        // On the first page, or once the adapter has revealed everything
                        // previously loaded, the count is raised so the new items show at once.
                        if (clearPreviousData || mBaseAdapter.reachedEnd()) {
                            // The first time get the first OnDemand page increase the count immediately to display
                            // all items.
                            mBaseAdapter.increaseCount();
                        }

                        // The empty-result message appears only when filters are active.
                        if (mHasFilterUI && mFilterManagerInstance.hasFilterSettings(getTAG())) {
                            mFilterErrorView.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                        mBaseAdapter.notifyDataSetChanged();
                        setRefreshComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Don't queue the error alert if this is a non-visible tab.
                        if (getUserVisibleHint()) {
                            new ErrorAlert.Builder(throwable).queue();
                        }
                        setRefreshComplete();
                    }
                });
    }

    @Override
    public void refreshUI(String role) {
        // Guarded because the adapter exists only after onCreate.
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the adapter's revealed count along with the data, so paging starts again from the
     * top.
     */
    private void clearAdapter() {
        mData.clear();
        mBaseAdapter.resetCount();
        mBaseAdapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        if (mHandler != null) {
            // Posting to the main-looper handler runs the scroll on the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGridView.smoothScrollToPosition(0);
                }
            });
        }
    }

    @Override
    public void sendHighestIndexLog() {
        // Logs only when data exists. It sends range as first|last visible position, load range as
        // 1|adapter count, the total as mData size, and the highest visible index.
        if (!MobiUtil.isEmpty(mData)) {
            String range = mGridView.getFirstVisiblePosition() + "|" + mGridView.getLastVisiblePosition();
            String loadRange = "1|" + mBaseAdapter.getCount();
            String totalNum = String.valueOf(mData.size());
            String visibleNum = String.valueOf(mHighestVisibleIndex);
            String libraryName = "";
            Analytics.fillPageLoadInfo(range, loadRange, totalNum, visibleNum, libraryName);
            Analytics.logHighestVisibleIndex();
        }
    }
}
