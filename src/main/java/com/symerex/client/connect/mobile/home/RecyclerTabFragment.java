/*
 * Base fragment for content tabs that shows modules in a RecyclerView with pull-to-refresh, a
 * spinner and a no-data label, and serves as the view for a BasicTabPresenter. onCreateView builds
 * the views, wraps the subclass's data model in a presenter and starts a load at once. Subclasses
 * supply the layout manager, the data model and displayItems, which turns content into mModules. A
 * pull gesture triggers a manual refresh, visibility changes go to the presenter, and detaching
 * releases the view and cancels loading.
 */
package com.symerex.client.connect.mobile.home;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.client.connect.mobile.modules.common.CommonModuleAdapter;
import com.symerex.client.connect.mobile.tablet.RecyclerScrollDelegate;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class RecyclerTabFragment extends MainFragment
        implements MainContentTabView, OnRefreshListener {

    private ProgressBar mSpinner;
    private RecyclerView mContentRecyclerView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private TextView mNoDataText;
    /**
     * The adapter is built over this list; clear() empties it and then notifies the adapter.
     */
    protected final List<Module> mModules = new ArrayList<>();
    protected CommonModuleAdapter mModuleAdapter;
    protected BasicTabPresenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.recycler_main_fragment, container, false);
        initializeViews(layout);
        // The presenter exists only once the view is created, which is why setUserVisibleHint and
        // onDetach check it for null.
        mPresenter = new BasicTabPresenter(createDataModel());
        mPresenter.bindView(this);
        mPresenter.loadData();
        return layout;
    }

    private void initializeViews(View layout) {
        mContentRecyclerView = (RecyclerView) layout.findViewById(R.id.main_fragment_recyclerview);

        mModuleAdapter = new CommonModuleAdapter(mModules, getActivity());
        mContentRecyclerView.setLayoutManager(createLayoutManager());
        mContentRecyclerView.setAdapter(mModuleAdapter);

        mPullToRefreshLayout = (PullToRefreshLayout) layout.findViewById(R.id.base_refresh);
        // The app bar is looked up in the hosting activity, not this fragment's layout, and is
        // given to the scroll delegate.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar_layout);
        ActionBarPullToRefresh.SetupWizard wizard = ActionBarPullToRefresh.from(getActivity())
                .useViewDelegate(RecyclerView.class,
                        new RecyclerScrollDelegate(appBarLayout, mContentRecyclerView));
        // The listener and options are assigned straight to the wizard's fields before setup is
        // called.
        wizard.mOnRefreshListener = this;
        wizard.mOptions = Options.create()
                .scrollDistance(.5f)
                .mOptions;
        wizard.setup(mPullToRefreshLayout);

        mSpinner = (ProgressBar) layout.findViewById(R.id.main_fragment_spinner);
        // The spinner starts visible because onCreateView begins loading immediately.
        mSpinner.setVisibility(View.VISIBLE);
        mNoDataText = (TextView) layout.findViewById(R.id.no_data);
    }

    public String getNoDataMessage() {
        return getString(R.string.no_data_message);
    }

    @Override
    public void refreshData() {
        // A full reload that clears the list first, unlike a pull-to-refresh.
        mPresenter.loadData();
    }

    @Override
    public void refreshUI(String action) {
        if (mModuleAdapter != null)
            mModuleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStarted(View view) {
        mPresenter.manualRefresh();
    }

    @Override
    public void showError(Throwable throwable) {
        hideSpinner();
        // The alert is queued only for the tab the user is looking at; an off-screen tab just
        // hides its spinner.
        if(getUserVisibleHint()) {
            new ErrorAlert.Builder(throwable)
                    .queue();
        }
    }

    @Override
    public void showSpinner() {
        mSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinner() {
        mSpinner.setVisibility(View.GONE);
        // Also ends the pull-to-refresh indicator, so a manual refresh stops it on both success
        // and error.
        mPullToRefreshLayout.setRefreshComplete();
    }

    @Override
    public void updateNoDataMessage() {
        mNoDataText.setText(getNoDataMessage());
        // The label is shown exactly when the adapter is empty, e.g. after a load returns no
        // content.
        mNoDataText.setVisibility(mModuleAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clear() {
        // only need to update if we have an existing list.
        if (MobiUtil.hasFirstItem(mModules)) {
            mModules.clear();
            mModuleAdapter.notifyDataSetChanged();
        }
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    @Override
    public abstract void displayItems(List<ContentData> items);

    @Override
    public void sendHighestIndexLog() {
        if (!mModules.isEmpty() && mContentRecyclerView.getChildCount() > 0) {
            // Takes the adapter positions of the first and last attached children: 5 children with
            // the first at position 12 give "12|16".
            int startIndex = mContentRecyclerView.getChildAdapterPosition(
                                mContentRecyclerView.getLayoutManager().getChildAt(0));
            int endIndex = startIndex + mContentRecyclerView.getChildCount() - 1;
            String itemIndexRange = startIndex + "|" + endIndex;
            // The loaded range is reported as 1 through the item count, e.g. 20 items give "1|20".
            String loadedItemIndexRange = "1" + "|" + mModuleAdapter.getItemCount();
            String totalAvailItems = String.valueOf(mModuleAdapter.getItemCount());
            String maxItemViewed = String.valueOf(mHighestVisibleIndex);
            String itemLoadSubmode = "";
            Analytics.fillPageLoadInfo(itemIndexRange,
                    loadedItemIndexRange,
                    totalAvailItems,
                    maxItemViewed,
                    itemLoadSubmode);
            Analytics.logHighestVisibleIndex();
        }
    }

    protected abstract SimpleDataModel createDataModel();

    @Override
    public boolean hasItems() {
        // The presenter uses this to decide whether showing the tab should start a load.
        return mModuleAdapter.getItemCount() > 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView; until then the hint is only recorded
        // by super.
        if (getView() != null && mPresenter != null) { // check if view has been created
            mPresenter.onViewVisibilityHint(getUserVisibleHint());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is null if the view was never created.
        if (mPresenter != null)
            mPresenter.onViewDetached();
    }

}
