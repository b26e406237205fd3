/*
 * Shows a paged, pull-to-refreshable list of one media type (clips, movies, music, series or
 * channels) for the reference given in the launching intent's URI. parseUri reads the media type,
 * reference ID, reference type and click setting; onCreate builds the list, adapter, data source
 * and pull-to-refresh wiring; initData starts the first load. loadData builds either a channel
 * request or a search request, runs it on an IO thread and appends the results on the main thread.
 * mPendingRequest keeps refreshes and page loads from overlapping, and setRefreshComplete clears
 * it through mHandler after each success or error. Scrolling near the end reveals more rows and
 * fetches the next page when needed.
 */
package com.symerex.client.connect.mobile.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.metova.cappuccino.Cappuccino;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.flow.PathQueryConstants;
import com.symerex.client.connect.core.ui.CustomListView;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class DetailsChildActivity extends DetailsBaseActivity implements OnRefreshListener {
    public static final String TAG = DetailsChildActivity.class.getSimpleName();
    public static final String DEFAULT_REFTYPE = "network";
    private PullToRefreshLayout mPullToRefreshLayout;
    private ArrayList<ContentData> mData;
    private DetailsListAdapter mAdapter;
    private ContentDataSource mContentSource;
    /**
     * True from the start of loadData until setRefreshComplete's posted runnable runs; refreshData
     * and getNextPage do nothing while it is set.
     */
    private boolean mPendingRequest;
    /**
     * Set by a pull gesture; it bypasses the cache and keeps the old rows on screen until new
     * results arrive.
     */
    private boolean mIsManualRefresh;
    private String mMediaType = "";
    private String mRefType = DEFAULT_REFTYPE;
    /**
     * Stays null unless refType is "sku_ids" and the ID splits into at least one item.
     */
    private List<String> mSkuIds;
    private boolean mSetOnClick = true;
    /**
     * Set by onPause and compared in onResume with mBackgroundStartTime to decide on a background
     * refresh.
     */
    private int mActivityResult;
    private long mBackgroundStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_network_child);

        initActionBar("");

        // mMediaType must name a ContentDataSource.Type constant exactly, or valueOf throws
        // IllegalArgumentException.
        ContentDataSource.Type dataType = ContentDataSource.Type.valueOf(mMediaType);
        setActionBarTitle(getString(R.string.details_all) + " " + AppUtils.getSectionTitle(dataType));

        // Keeps an existing source rather than replacing it.
        if (mContentSource == null) {
            mContentSource = ContentDataSourceFactory.createSource(dataType);
        }

        mListView = (CustomListView) findViewById(R.id.details_list);

        mSpinner = new ProgressBar(this);
        mSpinner.setIndeterminate(true);
        mSpinner.setVisibility(View.GONE);

        // The spinner footer is added before setAdapter, as older ListView versions require.
        mListView.addFooterView(mSpinner);

        mData = new ArrayList<>();

        mAdapter = new DetailsListAdapter(this, mData, true);
        mAdapter.setOnClickListeners(mSetOnClick);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more once the last visible row is within four of the adapter count; e.g.
                // count 20, first 14, visible 3 gives 17 > 16, so getNextPage runs.
                boolean loadMore = !mAdapter.isEmpty() && (firstVisibleItem + visibleItemCount) > (mAdapter.getCount() - 4);
                if (loadMore) {
                    getNextPage();
                }
            }
        });

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.details_network_all_refresh);
        ActionBarPullToRefresh.SetupWizard wizard = ActionBarPullToRefresh.from(this)
                .theseChildrenArePullable(R.id.details_list);

        wizard.listener(this);
        // A pull must travel 0.3 of the view before it starts a refresh.
        wizard.options(Options.create().scrollDistance(.3f).build());
        wizard.setup(mPullToRefreshLayout);
    }

    @Override
    protected void initData() {
        // Without an ID nothing loads, and the list stays empty.
        if (MobiUtil.isEmpty(mRefId)) {
            getLog().e(TAG, "No ID provided for Details");
        } else {
            refreshData();
        }
    }

    @Override
    protected void parseUri(Intent intent) {
        if (intent != null) {
            getLog().i(TAG, "DetailsChildActivity, parseUri(). Intent=[{}]", intent);
            Uri uri = intent.getData();
            if (uri != null) {
                mMediaType = uri.getQueryParameter(PathQueryConstants.MEDIA_TYPE);
                mRefId = uri.getQueryParameter(PathQueryConstants.ID);
                String refType = uri.getQueryParameter("refType");

                if (MobiUtil.isValid(refType)) {
                    mRefType = refType;

                    if ("sku_ids".equals(mRefType)) {
                        // A pipe-separated ID such as "a|b|c" becomes the SKU list, and mRefId is
                        // rebuilt from it with MobiUtil.listToCSV for the request filter.
                        String[] list = mRefId.split("\\|");
                        if (MobiUtil.hasFirstItem(list)) {
                            mSkuIds = Arrays.asList(list);
                            mRefId = MobiUtil.listToCSV(mSkuIds);
                        }
                    }
                }

                String setOnClick = uri.getQueryParameter("SetOnClick");
                if (MobiUtil.isValid(setOnClick)) {

                    mSetOnClick = Boolean.parseBoolean(setOnClick);
                    // The adapter may already exist if the URI is parsed again, so its click
                    // setting is updated in place.
                    if (null != mAdapter) {
                        mAdapter.setOnClickListeners(mSetOnClick);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        // The home button acts as back for any reference type other than "network"; for "network"
        // the base class handles it.
        if (!DEFAULT_REFTYPE.equalsIgnoreCase(mRefType) && item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void initOffsetListenerForOutOfViewCheck() { /* NO-OP */ }

    @Override
    public void onRefreshStarted(View view) {
        // Marked before refreshData so loadData keeps the current rows and the request skips the
        // cache.
        mIsManualRefresh = true;
        refreshData();
    }

    public void refreshData() {
        // A refresh during a pending request is dropped, not queued.
        if (!mPendingRequest) {
            mContentSource.clear();
            loadData(true);
        }
    }

    private SearchRequest.Builder updateVodRequest() {
        // The cast assumes the source builds a SearchRequest.Builder, which holds for the
        // non-channel types this is called for.
        SearchRequest.Builder searchBuilder = (SearchRequest.Builder)mContentSource.createRequestData();
        searchBuilder.applyingFilter(mRefType, mRefId);

        // for pull down to refresh, bypass the cache.
        String cacheExpireTimeStamp = mIsManualRefresh ? "no-cache"
                : MobiRestConnector.CACHE_TIME_DEFAULT;
        searchBuilder.applyCacheExpireTime(cacheExpireTimeStamp);

        // Field and direction lists pair by position; for MOVIE, availability and air date sort
        // descending, then name ascending.
        switch (mContentSource.getType()) {
            case CLIP:
                searchBuilder.sortBy("start_of_availability,name", "desc,asc");
                break;

            case MOVIE:
                searchBuilder.sortBy("start_of_availability,original_air_date,name", "desc,desc,asc");
                break;

            case MUSIC:
                searchBuilder.sortBy("ott_popularity,start_of_availability,name", "desc,desc,asc");
                break;

            case SERIES:
            case CHANNEL:
            default: // NO-OP
                break;
        }

        return searchBuilder;
    }

    public void loadData(final boolean clearPreviousData) {
        // A normal reload empties the list at once; a manual one waits for results (see the
        // callback) so the old list stays visible during the pull.
        if (clearPreviousData && !mIsManualRefresh) {
            clearAdapter();
        }

        mPendingRequest = true;
        setSpinnerVisible(true);

        Object request;

        // Channels are fetched in one unlimited request rather than by page.
        if (mContentSource.getType() == ContentDataSource.Type.CHANNEL) {
            mContentSource.setMaxResults(ContentDataSource.NO_MAX_RESULTS);
            // A SKU list names no network: its channels are those of the whole line-up that carry
            // one of the SKUs.
            ChannelRequestInfo info = new ChannelRequestInfo(MobiUtil.hasFirstItem(mSkuIds)
                    ? ChannelRequestInfo.RequestType.CHANNEL_ALL : ChannelRequestInfo.RequestType.CHANNEL_NETWORK, mRefId, null);
            // SKUs are attached only when the list has items, matching the CHANNEL_ALL choice
            // above.
            if (MobiUtil.hasFirstItem(mSkuIds)) {
                info.setSkuIds(mSkuIds);
            }
            request = info;
        } else {
            request = updateVodRequest();
        }

        // toList gathers every emitted item into one list, so the callback runs once per request,
        // on the main thread.
        mContentSource.getData(request)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ContentData>>() {
                    @Override
                    public void call(List<ContentData> contentData) {
                        // Results arriving after the activity starts finishing are dropped, and
                        // setRefreshComplete is not called for them.
                        if (!isFinishing()) {
                            // if this refresh is called from swipe screen, make sure
                            // old data is cleaned
                            if (clearPreviousData && mIsManualRefresh) {
                                clearAdapter();
                            }

                            if (MobiUtil.hasFirstItem(contentData)) {
                                // Appends under the list's lock so the adapter does not see a
                                // half-added batch.
                                synchronized (mData) {
                                    mData.addAll(contentData);
                                }

                                // The first page, or a page loaded after the adapter reached its
                                // end, needs one more visible row for the spinner.
                                if (clearPreviousData || mAdapter.reachedEnd()) {
                                    mAdapter.increaseCount(); // update list UI to allow show one more items, i.e. spinner
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty result queues a data error alert and leaves the
                                // existing rows in place.
                                new ErrorAlert.Builder(ErrorType.DATA_ERROR).queue();
                            }

                            setRefreshComplete();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getLog().w(TAG, "No clips found : {}", throwable.getMessage());

                        // The error path also calls setRefreshComplete, so a failure does not
                        // leave mPendingRequest set.
                        new ErrorAlert.Builder(throwable).queue();
                        setRefreshComplete();
                    }
                });
    }

    private void getNextPage() {
        // Reveals one more of the rows already held before deciding whether to fetch.
        if (!mAdapter.reachedEnd()) {
            mAdapter.increaseCount(); // update list UI to allow show one more items, i.e. spinner
            mAdapter.notifyDataSetChanged();
        }

        // Fetches only when idle, when the source reports more data and when the adapter asks to
        // prefetch; page loads never bypass the cache.
        if (!mPendingRequest && mContentSource.hasMoreData() && mAdapter.needPrefetch()) {
            mIsManualRefresh = false;
            loadData(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        long currTime = System.currentTimeMillis();
        // refresh after at least five minutes in the background
        if (mActivityResult == Constants.COMING_BACK_FROM_BACKGROUND && currTime - mBackgroundStartTime >= Constants.BACKGROUND_REFRESH_DELAY) {
            refreshData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityResult = Constants.COMING_BACK_FROM_BACKGROUND;
        mBackgroundStartTime = System.currentTimeMillis();
    }

    private void clearAdapter() {
        // Data and count are reset right away; only the view notification is posted through
        // mHandler.
        mData.clear();
        mAdapter.resetCount();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void setRefreshComplete() {
        // Posted through mHandler, so the flags stay set until it runs and later refreshes or page
        // loads are ignored until then.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DetailsChildActivity.this.setSpinnerVisible(false);

                // Once the source has no more data, the spinner footer is taken off so no empty
                // loading row shows.
                if (!mContentSource.hasMoreData()) {
                    mListView.removeFooterView(mSpinner);
                }

                // Org data got changed. update UI
                mAdapter.notifyDataSetChanged();

                // Cleared last so a new request cannot start before the spinner and list are
                // updated.
                mPendingRequest = false;
                mIsManualRefresh = false;

                // Notify PullToRefreshAttacher that the refresh has finished
                mPullToRefreshLayout.setRefreshComplete();

                Cappuccino.getResourceWatcher(TAG);
            }
        });

    }

    @Override
    protected void refreshUI(String action) {
        if (mAdapter != null) {
            // Guarded because this can run before onCreate has built the adapter.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        // No error listener is supplied for this screen.
        return null;
    }

    @Override
    public String getScreenName() {
        // Types outside the switch leave just the prefix, "DetailPage/Network/".
        String nwAllPrefix = "DetailPage/Network/";
        switch (mContentSource.getType()) {
            case CLIP:
                nwAllPrefix += "All Clips";
                break;
            case MOVIE:
                nwAllPrefix += "All Movies";
                break;
            case MUSIC:
                nwAllPrefix += "All Music";
                break;
            case CHANNEL:
                nwAllPrefix += "All Channels";
                break;
            case SERIES:
                nwAllPrefix += "All Series";
                break;
            default:
                break;
        }
        return nwAllPrefix;
    }
}
