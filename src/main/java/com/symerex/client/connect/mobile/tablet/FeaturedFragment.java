/*
 * Shows the featured screen as a vertical list of modules loaded by a modular model, with
 * pull-to-refresh and a loading spinner. onCreateView builds the list and adapter around one
 * shared module list, creates the model with the listener, and starts a load. Each time all
 * sections finish loading, the listener rebuilds that list from the model's modules, hides the
 * spinner and ends any refresh. Losing visibility and detaching cancel pending requests, while a
 * pull or a matching refreshUI source starts a new load; the list's scroll position goes through
 * the instance state bundle.
 */
package com.symerex.client.connect.mobile.tablet;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.SimpleDataSectionListener;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.core.modules.models.ModularModel;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.FeaturedModularModel;
import com.symerex.client.connect.mobile.modules.featured.FeaturedModule;
import com.symerex.client.connect.mobile.modules.featured.adapters.FeaturedModuleAdapter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedPresenterFactory;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Featured ("home") screen fragment
 */

public class FeaturedFragment extends MainFragment implements OnRefreshListener {

    private final MobiLog mLog = MobiLog.getLog();

    /**
     * Key under which the layout manager's scroll state is stored in the saved bundle.
     */
    private static final String BUNDLE_RECYCLER_LAYOUT = "classname.recycler.layout";

    private RecyclerView mRecyclerView;
    private FeaturedModuleAdapter mAdapter;
    private  List<FeaturedModule> mFeaturedModules;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ProgressBar mSpinner;
    private ModularModel mModularModel;
    /**
     * Last visibility hint received; the load listener reads it to decide whether a load error may
     * raise an alert.
     */
    private boolean mIsVisibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.featured_fragment, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager manager;
        manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // The adapter is given this same list instance, so clearing and refilling it in the
        // listener changes what the adapter shows; assigning a new list here later would leave the
        // adapter on the old one.
        mFeaturedModules = new ArrayList<>();
        mAdapter = new FeaturedModuleAdapter(mFeaturedModules, getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // Created after the list and adapter because its listener writes into both when loading
        // finishes.
        mModularModel = getFeaturedModularModel(mDataSectionListener);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.featured_fragment_refresh);
        ActionBarPullToRefresh.SetupWizard wizard = ActionBarPullToRefresh.from(getActivity());
        if (mRecyclerView != null) {
            Class<RecyclerView> viewClass = RecyclerView.class;
            AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar_layout);
            wizard.useViewDelegate(viewClass, new RecyclerScrollDelegate(appBarLayout, mRecyclerView));
        }
        wizard.mOnRefreshListener = this;
        wizard.mOptions = Options.create().scrollDistance(.5f).mOptions;
        wizard.setup(mPullToRefreshLayout);
        mSpinner = (ProgressBar)view.findViewById(R.id.featured_fragment_spinner);
        // The module list was created empty just above, so on every view creation the spinner is
        // shown and a load is requested.
        if (mFeaturedModules.isEmpty()) {
            mSpinner.setVisibility(View.VISIBLE);
            getData();
        }
        return view;
    }

    protected ModularModel getFeaturedModularModel(SimpleDataSectionListener listener) {
        return new FeaturedModularModel(AppManager.getModels().getAggregator(), getContext(), listener);
    }

    @Override
    public String getScreenName() {
        return "Home/Featured";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page is hidden, in-flight requests are cancelled and a refresh indicator that
        // is still running is closed.
        if (!isVisibleToUser) {
            if (mModularModel != null) {
                mModularModel.cancelRequests();
            }
            // Complete any pending refresh on the UI
            if (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()) {
                mPullToRefreshLayout.setRefreshComplete();
            }
        }
        // Stored before the superclass call; read later by the listener when a load completes.
        mIsVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restore the saved state of the list layout
        if (savedInstanceState != null && mRecyclerView != null) {
            Parcelable savedRecyclerLayoutState =
                savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
            // Puts the list back at the scroll position written by onSaveInstanceState under the
            // same key.
            mRecyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRecyclerView != null) {
            outState.putParcelable(BUNDLE_RECYCLER_LAYOUT,
                mRecyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Marks the load as started by the user through the pull gesture.
        mIsManualRefresh = true;
        getData();
    }

    @Override
    public void refreshUI(String source) {
        // The UI refresh source shows the spinner and restarts the load; the subscription change
        // source reloads without the spinner and only once the model exists; any other source is
        // ignored.
        if ("com.symerex.mobiconnect.REFRESH_UI".equals(source)) {
            // not a manual refresh
            mIsManualRefresh = false;
            mSpinner.setVisibility(View.VISIBLE);
            reloadData();
        } else if ("com.symerex.vending.SUBSCRIPTION_CHANGED".equals(source)) {
            if (mModularModel != null) {
                reloadData();
            }
        }
    }

    /**
     * The sign-in state or the offers that the modules are read from have changed: a load that
     * read them before is dropped and the modules are loaded again.
     */
    private void reloadData() {
        // Cancelling first matters because getData skips loading while a request is pending, so a
        // stale load would otherwise block the new one.
        mModularModel.cancelRequests();
        mModularModel.loadData();
    }

    /**
     * Listener for AggregatorModularModel
     * Add FeaturedModule to our adapter
     * If not visible to user, no error alerts
     */
    private SimpleDataSectionListener mDataSectionListener = new SimpleDataSectionListener() {
        @Override
        public void onAllSectionsLoaded(Throwable error) {
            // An alert is queued only on an error while visible; an error while hidden falls
            // through to the else branch and rebuilds the list from whatever modules the model
            // holds.
            if (error != null && mIsVisibleToUser) {
                new ErrorAlert.Builder(error).queue();
            } else {
                List<AggregatorModuleData> modules = mModularModel.getModules();
                // Clearing first means each completed load replaces the list instead of appending;
                // every module is wrapped with a presenter template chosen by its module type.
                mFeaturedModules.clear();
                for (AggregatorModuleData moduleData : modules) {
                    mFeaturedModules.add(new FeaturedModule(moduleData, FeaturedPresenterFactory
                        .createModuleTemplate(moduleData.getModuleType())));
                }
                mAdapter.notifyDataSetChanged();
            }
            // Runs on both paths, so the spinner and pull indicator are always closed once loading
            // finishes.
            mSpinner.setVisibility(View.GONE);
            mPullToRefreshLayout.setRefreshComplete();
        }
    };


    private void getData() {
        // A pull or view creation during a pending load does not start a second one.
        if (!mModularModel.isPending()) {
            //observer not passed, using above
            mModularModel.loadData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancel any pending requests
        if (mModularModel != null) {
            // The model can still be null here if no view was ever created.
            mModularModel.cancelRequests();
        }
    }
}
