/*
 * Builds the details page for one network as a grid of modules: a description header, then for
 * each non-empty content section a title, its items and, on mobile, a "see all" footer. initViews
 * sets up the grid, pull-to-refresh, a placeholder header and the NetworkDetailsModel; initData
 * asks the model to load. The model then calls back on the main thread, first
 * onNetworkMetadataLoaded, which resets the list to a single header, then onSectionsLoaded or
 * onSectionsFailedToLoad. mModules is the same list the adapter renders, so every change to it
 * must be followed by a notify call. mIsManualRefresh is set by a pull and cleared when sections
 * finish.
 */
package com.symerex.client.connect.mobile.newdetails;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.metova.cappuccino.Cappuccino;
import com.metova.cappuccino.CappuccinoResourceWatcher;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.client.connect.mobile.modules.ModulePresenter;
import com.symerex.client.connect.mobile.modules.common.CommonModuleAdapter;
import com.symerex.client.connect.mobile.modules.common.CommonViewConstants;
import com.symerex.client.connect.mobile.modules.common.presenters.FooterDividerPresenter;
import com.symerex.client.connect.mobile.modules.common.presenters.NetworkDescriptionPresenter;
import com.symerex.client.connect.mobile.modules.common.presenters.TitleDividerPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeBriefItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterBriefItemPresenter;
import com.symerex.client.connect.mobile.tablet.RecyclerScrollDelegate;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as the model's listener and as the pull-to-refresh listener, so both data results and user
 * pulls land here.
 */
public class NetworkDetailsActivity extends BaseDetailsActivity implements NetworkDetailsModel.ModelListener, OnRefreshListener {

    private CommonModuleAdapter mModuleAdapter;
    private NetworkDetailsModel mViewModel;
    /**
     * Shared by reference with mModuleAdapter; adding or clearing entries here changes what the
     * adapter shows once it is notified.
     */
    private List<Module> mModules;
    private PullToRefreshLayout mPullToRefreshLayout;

    private CappuccinoResourceWatcher mCappuccinoResourceWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_network);
        mCappuccinoResourceWatcher = Cappuccino.newIdlingResourceWatcher();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // mViewModel is assigned at the end of initViews, which onCreate calls, so it is set here;
        // cancelling stops callbacks into an activity that is going away.
        mViewModel.cancelRequest();
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();

        final Resources resources = getResources();
        // The grid's total span count comes from resources, and rows that do not match a case
        // below take the whole width.
        GridLayoutManager mainLayoutManager = new GridLayoutManager(getApplicationContext(),
                                                                    resources.getInteger(R.integer.details_network_column_span));
        mainLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span width is chosen by view type, so poster and landscape items can share a
                // row. For example, with a column span of 6 and a poster span of 2, three posters
                // fit per row, while titles, footers and the header take all 6.
                int viewType = mModuleAdapter.getItemViewType(position);
                switch (viewType) {
                    // poster item
                    case CommonViewConstants.DETAILS_POSTER_BRIEF_ITEM_VIEW:
                        return resources.getInteger(R.integer.details_network_poster_span);
                    // landscape item
                    case CommonViewConstants.DETAILS_LANDSCAPE_BRIEF_ITEM_VIEW:
                        return resources.getInteger(R.integer.details_network_landscape_span);
                    default:
                        return resources.getInteger(R.integer.details_network_column_span);
                }
            }
        });
        mDetailsRecycler.setLayoutManager(mainLayoutManager);

        mModules = new ArrayList<>();
        // The adapter receives mModules itself, not a copy of its contents.
        mModuleAdapter = new CommonModuleAdapter(mModules, this);
        mDetailsRecycler.setAdapter(mModuleAdapter);

        Cappuccino.setTagForTesting();

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.details_network_refresh);
        ActionBarPullToRefresh.SetupWizard pullToRefreshWizard = ActionBarPullToRefresh.from(this);

        // Registers a scroll delegate for RecyclerView children, built from the app bar and the
        // recycler, for the pull-to-refresh library to consult when a pull starts.
        if (mDetailsRecycler != null) {
            Class<RecyclerView> c = RecyclerView.class;
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            pullToRefreshWizard.useViewDelegate(c, new RecyclerScrollDelegate(appBarLayout, mDetailsRecycler));
        }

        // Only the details recycler starts a pull, and pulls are reported to onRefreshStarted.
        ActionBarPullToRefresh.SetupWizard wizard = pullToRefreshWizard.theseChildrenArePullable(R.id.details_recycler_view);
        wizard.mOnRefreshListener = this;
        // The scroll distance of 0.5 is the fraction of the view's height a pull must cover before
        // a refresh fires.
        wizard.mOptions = Options.create().scrollDistance(.5f)
                                 .mOptions;
        wizard.setup(mPullToRefreshLayout);

        // description header (view type 6)
        Module descModule = new Module(new NetworkMetadata(),
                                                       new NetworkDescriptionPresenter(),
                                                       CommonViewConstants.NETWORK_DESCRIPTION_VIEW);
        // An empty metadata header is shown before loading so position 0 is always the
        // description; notifyItemInserted(0) matches that single insert.
        mModules.add(descModule);
        mModuleAdapter.notifyItemInserted(0);

        // AppManager.isMobile() is passed as the model's result limit flag: true requests 10 items
        // per section, false requests 100.
        mViewModel = new NetworkDetailsModel(mRefId, this, AppManager.isMobile());
    }

    @Override
    protected void initData() {
        // Without a ref id, no request is made and the model is never called.
        if (MobiUtil.isEmpty(mRefId)) {
            MobiLog.getLog().e(TAG, "No ID provided for Details");
            return;
        }

        // A manual refresh makes the model send "no-cache" for search-based sections instead of
        // the default cache time.
        mViewModel.loadData(mIsManualRefresh);
    }

    @Override
    protected void refreshUI(String action) {
        // The action is ignored, and every row is rebound.
        mModuleAdapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        // Returns null when no network id is set.
        return mRefId == null ? null : "DetailPage/Network";
    }

    //region view model interface
    @Override
    public void onNetworkMetadataLoaded(NetworkMetadata networkMetadata) {
        // The action bar title is set from the network name only on mobile.
        if (AppManager.isMobile()) {
            initActionBar(networkMetadata.getNetworkName());
        }

        // Clearing drops all sections from any earlier load. Because the model runs the metadata
        // step before the section step, sections are appended after this header, never before it.
        mModules.clear();
        Module descModule = new Module<>(networkMetadata,
                                                        new NetworkDescriptionPresenter(),
                                                        CommonViewConstants.NETWORK_DESCRIPTION_VIEW);
        mModules.add(descModule);
        mModuleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSectionsLoaded(List<NetworkContentSection> networkContentSections) {
        // "See all" footers appear only on mobile, where sections are limited to 10 results.
        boolean showSeeAll = AppManager.isMobile();
        // Each presenter instance is reused by every module of its kind within this call.
        ModulePresenter posterPresenter = new PosterBriefItemPresenter();
        ModulePresenter landscapePresenter = new LandscapeBriefItemPresenter();
        ModulePresenter dividerPresenter = new TitleDividerPresenter();
        ModulePresenter footerPresenter = new FooterDividerPresenter();

        for (NetworkContentSection networkContentSection : networkContentSections) {
            // Sections with no data get no title, items or footer.
            if (!MobiUtil.isEmpty(networkContentSection.getData())) {
                // section title (view type 1)
                Module titleModule = new Module(AppUtils.getSectionTitle(networkContentSection.getType()),
                                                                   dividerPresenter,
                                                                   CommonViewConstants.TITLE_DIVIDER_VIEW);
                mModules.add(titleModule);

                ModulePresenter presenter;
                int viewType;

                // MOVIE and SERIES use poster items; CHANNEL, CLIP, MUSIC and any other type use
                // landscape items, and these view types drive the span widths in initViews.
                switch (networkContentSection.getType()) {
                    case MOVIE:
                    case SERIES:
                        presenter = posterPresenter;
                        viewType = CommonViewConstants.DETAILS_POSTER_BRIEF_ITEM_VIEW;
                        break;
                    case CHANNEL:
                    case CLIP:
                    case MUSIC:
                    default:
                        presenter = landscapePresenter;
                        viewType = CommonViewConstants.DETAILS_LANDSCAPE_BRIEF_ITEM_VIEW;
                        break;

                }
                for (ContentData data : networkContentSection.getData()) {
                    Module module = new Module(data, presenter, viewType);
                    mModules.add(module);
                }

                // A footer is added only when the data source reported more data than it returned.
                // The footer carries the section type's name and the network ref id.
                if (showSeeAll && networkContentSection.hasMoreData()) {
                    ContentData footerVO = ContentDataFactory.createFooter(getString(R.string.details_section_see_all),
                                                                                                networkContentSection.getType().name(),
                                                                                                mRefId);
                    // "see all" footer (view type 2)
                    Module footerModule = new Module<>(footerVO,
                                                                      footerPresenter,
                                                                      CommonViewConstants.FOOTER_DIVIDER_VIEW);
                    mModules.add(footerModule);
                }
            }
        }

        // All sections are appended first and then rebound together, so the list updates once per
        // load.
        mModuleAdapter.notifyDataSetChanged();
        // The refresh indicator is cleared only after sections load or fail, not after metadata.
        onRefreshCompleted();
    }

    @Override
    public void onSectionsFailedToLoad(Throwable throwable) {
        // Any rows added earlier, such as the header, stay in place; only an alert is queued.
        new ErrorAlert.Builder(throwable).queue();
        onRefreshCompleted();
    }
    //endregion

    //region Pull to refresh
    @Override
    public void onRefreshStarted(View view) {
        // The flag is set before initData so the model reads it when building requests; loadData
        // cancels any load already running.
        mIsManualRefresh = true;
        initData();
    }

    /**
     * Clears the manual-refresh flag, stops the pull indicator and hides the spinner, leaving the
     * next load on the cached path unless another pull sets the flag again.
     */
    private void onRefreshCompleted() {
        mIsManualRefresh = false;
        mPullToRefreshLayout.setRefreshComplete();
        setSpinnerVisible(false);
    }
    //endregion

}
