/*
 * Shows one module's content as a paged grid. onCreate turns the intent's title, module id and
 * search query into a data source and request object. It also builds a grid whose column count and
 * item views come from the chosen item template. fetchMoreData loads a page and appends it to
 * mCurrentDataList, a list the adapter shares, so each change is followed by notifyDataSetChanged.
 * onStart does the first load, the scroll listener asks for later pages near the end of the grid,
 * and refreshUI empties everything and starts over.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.AggregatorDataSource;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.modules.DataSourceContainer;
import com.symerex.client.connect.core.modules.FeaturedModuleConstants;
import com.symerex.client.connect.core.modules.mapper.ModuleDataSourceMapper;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedPresenterFactory;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ModuleChildActivity extends BaseMobileActivity {

    String mTitle;
    RecyclerView mRecyclerView;
    GridLayoutManager mGridLayoutManager;
    ContentDataSource mModuleChildDataSource;
    FeaturedItemPresenter mItemTemplate;
    ModuleItemPresenterAdapter mItemTemplateAdapter;
    List<ContentData> mCurrentDataList;
    Object mRequestObject;
    int mModuleItemType;

    private TextView mEmptyTitle;
    private ProgressBar mSpinner;
    /**
     * Item count at the time the scroll listener last armed a fetch; a new fetch is armed only
     * once the grid grows past it.
     */
    private int mPreviousTotalOfItemsInGrid = 0;
    /**
     * True while no fetch is armed; the scroll listener sets it false when the grid grows and back
     * to true once scrolling reaches the end.
     */
    private boolean mRefreshOfRecyclerCompleted = true;
    private Subscription mDataSourceSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_module_child);

        Intent intent = getIntent();
        String sourceName = intent.getStringExtra("title");
        String moduleId = intent.getStringExtra("module_id");
        String fullSearchQuery = intent.getStringExtra("fullSearchQuery");
        // Falls back to the landscape brief template when the caller sends no item template.
        mModuleItemType = intent.getIntExtra("moduleItemTemplate", FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF);

        ModuleDataSourceMapper mapper = new ModuleDataSourceMapper();
        DataSourceContainer dataSourceContainer = mapper.mapToDataSource(sourceName, moduleId, fullSearchQuery);
        mModuleChildDataSource = dataSourceContainer.getDataSource();
        mRequestObject = dataSourceContainer.getRequestData();
        mTitle = sourceName;

        // setup action bar
        initActionBar();
        mToolbar.setTitle(mTitle);

        // setup recycler view
        mRecyclerView = (RecyclerView) findViewById(R.id.details_recycler_view);
        mRecyclerView.addOnScrollListener(getRecyclerOnScrollListener());

        mEmptyTitle = (TextView) findViewById(R.id.details_child_empty_title);

        mItemTemplate = FeaturedPresenterFactory.createItemTemplate(mModuleItemType);
        // The template names an integer resource that sets how many columns the grid gets.
        int numCols = getResources().getInteger(mItemTemplate.getSpanCountResourceInt());
        mGridLayoutManager = new GridLayoutManager(this,numCols);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mCurrentDataList = new ArrayList<>();
        // The adapter keeps this same list instance, so appending to mCurrentDataList is what
        // fills the grid.
        mItemTemplateAdapter = new ModuleItemPresenterAdapter(mCurrentDataList,mItemTemplate, new ModuleItemPresenterAdapter.VHProvider() {
            @Override
            public FeaturedModuleVH createVH(Context context, ViewGroup viewParent, int viewType) {
                return FeaturedPresenterFactory.createItemVH(mModuleItemType,context,viewParent);
            }
        },this);
        mRecyclerView.setAdapter(mItemTemplateAdapter);

        mSpinner = (ProgressBar) findViewById(R.id.details_spinner);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips the load when data is already present, for example when the activity comes back
        // from the background with its list intact.
        if(MobiUtil.isEmpty(mCurrentDataList)) {
            fetchMoreData();
        }
    }


    @Override
    protected void refreshUI(String refreshType) {
        // Clear the data and fetch it again, recreating the views with the given template.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mModuleChildDataSource!=null) {
                    mModuleChildDataSource.clear();
                }
                // Empty the current data list and notify the adapter.
                mCurrentDataList.clear();
                // Without this reset the scroll listener would keep comparing against the old,
                // larger total and never arm another page fetch.
                mPreviousTotalOfItemsInGrid = 0;
                mItemTemplateAdapter.notifyDataSetChanged();
                fetchMoreData();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Module/Child/" +mTitle;
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(ErrorType errorType) {
                // Any error the user dismisses closes this screen.
                finish();
            }
        };
    }

    private RecyclerView.OnScrollListener getRecyclerOnScrollListener() {
        return new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = mRecyclerView.getChildCount();
                int totalItemCount = mGridLayoutManager.getItemCount();
                int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();

                if (mRefreshOfRecyclerCompleted && (totalItemCount > mPreviousTotalOfItemsInGrid)) {
                    mRefreshOfRecyclerCompleted = false;
                    mPreviousTotalOfItemsInGrid = totalItemCount;
                }

                // Fires when the items past the visible window are no more than the first visible
                // position plus the visible count. With 40 items, 10 visible and the first at 20,
                // 30 <= 30 loads the next page. The flag goes back to true even when the source
                // has no more data, so nothing is retried until the item count grows.
                if (!mRefreshOfRecyclerCompleted && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleItemCount)) {
                    if(mModuleChildDataSource !=null && mModuleChildDataSource.hasMoreData()){
                        fetchMoreData();
                    }
                    mRefreshOfRecyclerCompleted = true;
                }
            }
        };
    }

    private void fetchMoreData(){

        mSpinner.setVisibility (View.VISIBLE);

        // Drops the listener of a request still in flight so that only the newest request's result
        // reaches the list.
        if (mModuleChildDataSource.isPending() && mDataSourceSubscription != null) {
            mDataSourceSubscription.unsubscribe();
        }

        final Observable<List<ContentData>> contentDataSource;

        // Child data already held statically by AggregatorDataSource is used instead of a request.
        // hasMoreData is set false so that scrolling triggers no further fetch from the source.
        if(mModuleChildDataSource instanceof AggregatorDataSource &&
                MobiUtil.isValid(AggregatorDataSource.getChildModuleData())) {
            // Use the child module data already held by AggregatorDataSource
            contentDataSource = Observable.just(AggregatorDataSource.getChildModuleData());
            mModuleChildDataSource.setHasMoreData(false);
            AggregatorDataSource.setChildModuleData(null); // the held data is used only once
        } else {

            // Go fetch the child data
            contentDataSource = mModuleChildDataSource.getData(mRequestObject)
                    .toList().subscribeOn(Schedulers.io());

        }
        // toSingle expects exactly one emission, and both branches give it: just emits one list,
        // and toList gathers the whole page into one list. Results are handled on the main thread
        // because they touch views.
        mDataSourceSubscription = contentDataSource.toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ContentData>>() {
                    @Override
                    public void call(List<ContentData> contentDataList) {
                        // An empty page adds nothing; if earlier pages filled the list, the grid
                        // stays visible.
                        if(MobiUtil.hasFirstItem(contentDataList)) {

                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyTitle.setVisibility(View.GONE);

                            mCurrentDataList.addAll(contentDataList);
                            mItemTemplateAdapter.notifyDataSetChanged();
                        }

                        // The empty message shows only when no page so far has brought any items.
                        if(mCurrentDataList.isEmpty()) {
                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyTitle.setVisibility(View.VISIBLE);
                        }

                        mSpinner.setVisibility (View.GONE);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The spinner is hidden on failure as well, and items loaded earlier stay
                        // on screen.
                        new ErrorAlert.Builder(throwable).queue();
                        mSpinner.setVisibility (View.GONE);
                    }

                });
    }
}
