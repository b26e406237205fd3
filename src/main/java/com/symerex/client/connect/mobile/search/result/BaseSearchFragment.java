/*
 * Shows search results for a keyword passed in the fragment arguments, and loads more pages as the
 * user scrolls. onActivityCreated binds the list views. Then init builds a request from the
 * subclass's createSearchRequest, hands it to a SearchResultProvider, and subscribes on an IO
 * thread with results delivered on the main thread. Every delivery goes through one subscriber
 * factory into onSearchResultLoaded, which appends to the list shared with the adapter, reports
 * errors and records the keyword. The scroll listener calls getNextPage, which uses
 * mPendingRequest to keep one page load in flight, and onDetach drops the current subscription.
 */
package com.symerex.client.connect.mobile.search.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.CustomListView;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A fragment containing a list of Vending Machine Offers & content.
 */
public abstract class BaseSearchFragment extends MainFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = BaseSearchFragment.class.getSimpleName();

    private SearchResultListAdapter mAdapter;
    private AbsListView mListView;
    private ProgressBar mProgressBar;
    /**
     * Backing list shared by reference with mAdapter. The shown code only appends to it, so a
     * clicked position in onItemClick indexes straight into it.
     */
    private List<ContentData> mData;
    private SearchResultProvider mSearchResultProvider;
    private Subscription mSearchResultSubscription;
    /**
     * True from the moment a request is subscribed until onCompleted or onError, so scrolling starts at most
     * one page load at a time.
     */
    private boolean mPendingRequest;
    /**
     * True for the first load and false for later pages. onSearchResultLoaded uses it to log
     * search analytics once and to grow the adapter count on the first result.
     */
    private boolean mClearPreviousData;
    private String mKeyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before init, because init uses mListView and mProgressBar. It runs
        // after onCreateView, so getView returns the inflated layout.
        initViews();
        init();
    }

    @Override
    public void onDetach() {
        // Unsubscribing keeps a load still in flight from calling back into a fragment that is
        // leaving its activity.
        unsubscribeSearchProvider();
        super.onDetach();
    }

    private void initViews() {
        View rootView = getView();

        if (rootView != null) {
            mListView = (AbsListView)rootView.findViewById(R.id.search_result_list);
            mProgressBar = (ProgressBar)rootView.findViewById(R.id.search_result_spinner);
            mListView.setEmptyView(rootView.findViewById(R.id.empty));
        }
    }

    private void init() {
        mData = new ArrayList<>();
        mAdapter = new SearchResultListAdapter(getActivity(), mData, true);
        mListView.setAdapter(mAdapter);
        if (mListView instanceof CustomListView) {
            ((CustomListView) mListView).setDividerHeight(0);
        }
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A page load starts once the last visible row comes within 8 rows of the adapter
                // count. With 20 rows, first visible 10 and 3 visible, 13 > 12, so getNextPage
                // runs. With first visible 8, 11 is not greater than 12, so it does not.
                final int threshold = 8;
                // The empty check keeps scroll events on an empty list, before the first results
                // arrive, from triggering page loads.
                if (!mAdapter.isEmpty()) {
                    boolean neartEnd = firstVisibleItem + visibleItemCount > mAdapter.getCount() - threshold;
                    if (neartEnd) {
                        getNextPage();
                    }
                }
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            mKeyword = bundle.getString("com.symerex.client.connect.core.SELECTED_KEYWORD");
        }
        // Without a keyword no provider or subscription is created, the spinner is not shown, and
        // the list keeps its empty view.
        if (MobiUtil.isEmpty(mKeyword)) {
            MobiLog.getLog().e(TAG, "Search keyword should not be empty");
            return;
        }
        // The empty view is hidden while the first load runs, so it does not show together with
        // the spinner.
        mListView.getEmptyView().setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        SearchRequest.Builder request = createSearchRequest();
        mSearchResultProvider = new SearchResultProvider(request);
        // Marks this as the first load, so its result logs the search and grows the adapter count.
        mClearPreviousData = true;
        mPendingRequest = true;

        Observable<List<ContentData>> observable = mSearchResultProvider.loadSearchResult(mKeyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mSearchResultSubscription = observable.subscribe(createSearchResultSubscriber());
    }

    private void setRefreshComplete() {
        mAdapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.GONE);
        setHighestVisibleIndex(mListView.getLastVisiblePosition());
    }

    private void getNextPage() {
        // First lets the adapter show more of the rows it already holds and redraws. Only then
        // does it decide whether a network fetch is needed.
        if (!mAdapter.reachedEnd()) {
            mAdapter.increaseCount();
            mAdapter.notifyDataSetChanged();
        }

        // A fetch happens only when the adapter asks for a prefetch and no other request is
        // running. The previous subscription is dropped first. mClearPreviousData is set false so
        // the new rows are appended without logging the search again.
        if (mAdapter.needPrefetch() && !mPendingRequest) {
            unsubscribeSearchProvider();
            mClearPreviousData = false;
            mPendingRequest = true;
            Observable<List<ContentData>> observable = mSearchResultProvider.loadNextPage()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            mSearchResultSubscription = observable.subscribe(createSearchResultSubscriber());
        }
    }

    public abstract SearchRequest.Builder createSearchRequest();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mData is the adapter's own list, so the clicked position indexes it directly.
        ContentData data = mData.get(position);
        Analytics.fillContentInfo(data);
        if (data.getType() == ContentData.Type.OFFER && data.getOffer() != null) {
            Analytics.fillOfferInfo(Collections.singletonList(data.getOffer().getOfferDetails()));
        }
        Analytics.logSearchResultSelectedEvent(data.getTitle());
        UIUtils.goToDetails(getActivity(), data);
    }

    private Subscriber<List<ContentData>> createSearchResultSubscriber() {
        return new Subscriber<List<ContentData>>() {
            @Override
            public void onCompleted() {
                // Cleared on completion or error, so scrolling can fetch another page afterwards.
                mPendingRequest = false;
            }

            @Override
            public void onError(Throwable throwable) {
                mPendingRequest = false;
                // Throwables that are not SimpleException are wrapped, so onSearchResultLoaded can
                // read an ErrorType from any failure.
                SimpleException exception = throwable instanceof SimpleException ?
                        (SimpleException)throwable : new SimpleException(throwable);
                onSearchResultLoaded(null, exception);
            }

            @Override
            public void onNext(List<ContentData> data) {
                // An empty list is turned into a DATA_ERROR, so it takes the error path, which
                // still hides the spinner.
                SimpleException exception = MobiUtil.isEmpty(data) ?
                        new SimpleException(ErrorType.DATA_ERROR) : null;
                onSearchResultLoaded(data, exception);
            }
        };
    }

    private void onSearchResultLoaded(List<ContentData> data, SimpleException e) {
        // Results that arrive after the fragment is detached or while it is being removed are
        // dropped, since its views and activity are going away.
        if (isDetached() || isRemoving()) {
            return;
        }
        if (e != null) {
            ErrorType errorType = e.getErrorType();
            // Network and server errors raise an alert only while the fragment is visible to the
            // user. A generic error still records the keyword. Every error path ends in
            // setRefreshComplete, which hides the spinner.
            if (getUserVisibleHint() &&
                    (errorType == ErrorType.NETWORK_ERROR || errorType == ErrorType.SERVER_ERROR)) {
                new ErrorAlert.Builder(e).queue();
            } else if (errorType == ErrorType.GENERIC_ERROR) {
                mSearchResultProvider.saveSearchedKeyword(mKeyword);
            }
            setRefreshComplete();
            return;
        }
        // Rows are appended, and the search is logged only on the first load. The count grows on
        // the first load, or when the adapter had already shown every row it held, so the new rows
        // become reachable.
        if (MobiUtil.hasFirstItem(data)) {
            mData.addAll(data);
            if (mClearPreviousData) {
                Analytics.logSearch(mKeyword, mSearchResultProvider.getTotalSearchResult());
            }
            if (mClearPreviousData || mAdapter.reachedEnd()) {
                mAdapter.increaseCount();
            }
            setRefreshComplete();
        }
        // Runs after any error-free delivery, so the keyword is recorded whether or not rows were
        // added.
        mSearchResultProvider.saveSearchedKeyword(mKeyword);
    }

    private void unsubscribeSearchProvider() {
        if (mSearchResultSubscription != null) {
            mSearchResultSubscription.unsubscribe();
        }
    }
}
