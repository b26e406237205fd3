/*
 * Shows networks as a vertical grid of icons with pull-to-refresh, loads them through
 * NetworksViewModel, and opens a network's details page on tap. refreshData is the single loading
 * path: it runs from onCreateView and setUserVisibleHint while the list is empty, and from a pull.
 * mPendingRequest blocks a second request until setRefreshComplete clears it. The fragment owns
 * mNetworksRowDataList and shares that instance with the adapter, so results are copied into it on
 * the main thread before notifyDataSetChanged. Scroll stops and refresh completion record the last
 * visible position, which sendHighestIndexLog reports.
 */
package com.symerex.client.connect.mobile.networks;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.metova.cappuccino.Cappuccino;
import com.metova.cappuccino.CappuccinoResourceWatcher;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.tablet.RecyclerScrollDelegate;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NetworksFragment extends MainFragment
        implements NetworksAdapter.OnItemClickListener, OnRefreshListener  {
    public static final String TAG = NetworksFragment.class.getSimpleName();
    public static final String RESOURCE_NETWORKS_LOADED = "network_tab_loaded";


    private CappuccinoResourceWatcher mCappuccinoResourceWatcher;

    /**
     * This fragment field outlives view recreation, and onCreateView only loads while it is empty,
     * so networks already loaded are reused.
     */
    private List<NetworksViewModel.NetworksRowData> mNetworksRowDataList = new ArrayList<>();

    private NetworksViewModel mNetworksViewModel = null;
    private NetworksAdapter mNetworksAdapter;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * True from the start of refreshData until setRefreshComplete or onDetach; while it is true,
     * further refreshData calls do nothing.
     */
    private boolean mPendingRequest = false;
    /**
     * Main-looper handler created in onCreateView; every callback that touches the list, the
     * adapter or the views is posted through it.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View networks = inflater.inflate(R.layout.network_fragment, container, false);

        BaseMobileActivity mActivity = (BaseMobileActivity) getActivity();
        mRecyclerView = (RecyclerView) networks.findViewById(R.id.networks_recyclerview);
        mRecyclerView.setHasFixedSize(false);

        mPullToRefreshLayout = (PullToRefreshLayout) networks.findViewById(R.id.networks_refresh);

        // We need to create a PullToRefreshLayout manually
        ActionBarPullToRefresh.SetupWizard pullToRefreshWizard = ActionBarPullToRefresh.from(mActivity);

        // Let the pull wizard check the RecyclerView scroll position as well
        if (mRecyclerView != null) {
            AppBarLayout appBarLayout = (AppBarLayout) mActivity.findViewById(R.id.app_bar_layout);
            pullToRefreshWizard.useViewDelegate(RecyclerView.class,
                    new RecyclerScrollDelegate(appBarLayout, mRecyclerView));
        }

        pullToRefreshWizard.mOnRefreshListener = this;
        // Only the mOptions field of the built Options is copied into the wizard, with a scroll
        // distance of 0.5, before setup() is called on the layout.
        pullToRefreshWizard.mOptions = Options.create().scrollDistance(.5f).mOptions;
        pullToRefreshWizard.setup(mPullToRefreshLayout);

        mHandler = new Handler(Looper.getMainLooper());

        // Kept across view recreation, and only the first view creation builds it, using the REST
        // base URL from AppManager.
        if (mNetworksViewModel == null) {
            mNetworksViewModel = new NetworksViewModel(AppManager.getModels().getRestUrl());
        }

        Resources res = getResources();
        mLayoutManager = new GridLayoutManager(mActivity,
                res.getInteger(R.integer.landscape_grid_column_count));
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Set the adapter
        mNetworksAdapter = new NetworksAdapter(mNetworksRowDataList);
        mNetworksAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mNetworksAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerScrollListener());

        mCappuccinoResourceWatcher = Cappuccino.newIdlingResourceWatcher();
        Cappuccino.setTagForTesting();
        // An empty result leaves the list empty, so the next view creation loads again.
        if (mNetworksRowDataList.isEmpty()) {
            refreshData();
        }
        return networks;
    }

    @Override
    public void refreshUI(String updateReason) {
        // NO-OP
    }

    @Override
    public void refreshData() {
        if (!mPendingRequest) {
            mPendingRequest = true;
            // The finished path posts its work to the main looper before touching the list or
            // views; the failure path only queues an alert and calls setRefreshComplete, which
            // posts its own view work.
            mNetworksViewModel.initAllNetworks(new NetworksResponseListener() {
                @Override
                public void onNetworksRequestFinished() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Update the views regardless
                            List<NetworksViewModel.NetworksRowData> currentNetworksList = null;
                            if (mNetworksViewModel != null) {
                                currentNetworksList = mNetworksViewModel.getNetworkTiles();
                            }
                            // An empty or invalid result keeps the previous networks, yet the
                            // adapter is still notified, the grid scrolls to the top and the
                            // refresh is ended.
                            if (MobiUtil.isValid(currentNetworksList)) {
                                mNetworksRowDataList.clear();
                                mNetworksRowDataList.addAll(currentNetworksList);
                            }
                            mNetworksAdapter.notifyDataSetChanged();
                            mRecyclerView.smoothScrollToPosition(0);
                            setRefreshComplete();
                        }
                    });
                }

                @Override
                public void onNetworksRequestFailed(Throwable throwable) {
                    // The error alert is queued only while this tab is visible, but refresh
                    // completion runs either way so that mPendingRequest is cleared.
                    if (getUserVisibleHint()) {
                        new ErrorAlert.Builder(throwable).queue();
                    }
                    setRefreshComplete();
                }
            });
            // Logged as soon as the request starts, not when it completes.
            MobiLog.getLog().d(TAG, "RefreshData() -> Being called from Networks Fragment!");
        }
    }

    /**
     * Loads the networks when the tab becomes visible and nothing has been loaded yet.
     *
     * @param isVisibleToUser TRUE: Tab is in use FALSE: Background process is running
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view-model check skips calls that arrive before onCreateView, since refreshData
        // needs the view model and the handler created there.
        if (isVisibleToUser && mNetworksViewModel != null && mNetworksRowDataList.isEmpty()) {
            refreshData();
        }
    }

    @Override
    public void onDetach() {
        // Cancels any request in flight and clears the flag, so a later attach can load again.
        if (mNetworksViewModel != null) {
            mNetworksViewModel.cancelRequest();
        }
        mPendingRequest = false;
        super.onDetach();
    }

    private void setRefreshComplete() {
        // The flag is cleared at once on the calling thread, while the pull indicator and
        // highest-index update are posted to the main looper.
        mPendingRequest = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshLayout.setRefreshComplete();
                setHighestVisibleIndex(mLayoutManager.findLastVisibleItemPosition());
            }
        });
    }

    ////////////////////////////////////////////////////
    // implementation of OnRefreshListener

    @Override
    public void onRefreshStarted(View view) {
        MobiLog.getLog().d(TAG, "onRefreshStarted");
        // Marks this load as user-triggered for the base fragment. If a load is already pending,
        // refreshData does nothing, and the pull indicator ends when that earlier load finishes.
        mIsManualRefresh = true;
        refreshData();
    }

    ////////////////////////////////////////////////////
    // implementation of Adapter Click Interface
    @Override
    public void onItemClick(View view, int position) {
        MobiLog.getLog().d(TAG, "ItemClick={}", mNetworksAdapter.getItem(position));
        NetworksViewModel.NetworksRowData network = mNetworksAdapter.getItem(position);
        // Null rows are ignored; a valid row records the tap under "network" and opens that
        // network's details page.
        if (network != null) {
            Analytics.fillNavigationInfo("", "", position, "", "", "network", network.getNetworkName());
            Analytics.logTileInfo();
            Flow.goTo(getActivity(), PathHelper.getNetworkDetails(network.getNetworkId()),
                    null, Constants.COMING_BACK_FROM_DETAILS);
        }
    }

    @Override
    public String getScreenName() {
        return "Home/Networks";
    }

    @Override
    public void sendHighestIndexLog() {
        if (!mNetworksRowDataList.isEmpty()) {
            // Visible positions are 0-based and joined with "|", so first 0 and last 5 give "0|5".
            // The loaded range is written 1-based, so 12 networks give "1|12", and the total is
            // also "12".
            String visibleItemsIndexes = mLayoutManager.findFirstVisibleItemPosition() + "|" +
                    mLayoutManager.findLastVisibleItemPosition();
            String loadedItemsIndexes = "1|" + mNetworksAdapter.getCount(); //first index in 1
            String totalItembCount = String.valueOf(mNetworksRowDataList.size());
            String visibleItemIndex = String.valueOf(mHighestVisibleIndex);
            String sourceLibraryName = "";
            Analytics.fillPageLoadInfo(visibleItemsIndexes, loadedItemsIndexes,
                    totalItembCount, visibleItemIndex, sourceLibraryName);
            Analytics.logHighestVisibleIndex();
        }
    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
            // This leaves only SCROLL_STATE_IDLE among RecyclerView's scroll states, so the
            // position is recorded once scrolling stops.
            if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING &&
                    scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                setHighestVisibleIndex(mLayoutManager.findLastVisibleItemPosition());
            }
        }
    }

}
