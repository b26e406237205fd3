/*
 * Shows every item of one content type inside a shop offer as a grid, with the offer name and type
 * in the toolbar. The activity reads the offer id and content type from its intent. It creates an
 * OfferDetailsChildModel for that id, and the model calls back into this class through the
 * ModelListener methods. The type picks the item presenter and view type, and the view type in
 * turn sets each cell's grid span. onDataLoaded and the failure callbacks switch between the
 * spinner, the grid and the empty-state title. Any pending model is cancelled when data is
 * reloaded and when the activity is destroyed.
 */
package com.symerex.client.connect.mobile.shop;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.shop.ExtendedOffer;
import com.symerex.client.connect.core.shop.OfferActionsModel;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.client.connect.mobile.modules.ModulePresenter;
import com.symerex.client.connect.mobile.modules.common.CommonModuleAdapter;
import com.symerex.client.connect.mobile.modules.common.CommonViewConstants;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeBriefItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterBriefItemPresenter;
import com.symerex.client.connect.mobile.newdetails.BaseDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class OfferDetailsChildActivity extends BaseDetailsActivity
    implements OfferDetailsChildModel.ModelListener {

    private OfferDetailsChildModel mModel;
    private String mOfferId;
    private List<Module> mModules;
    private CommonModuleAdapter mModuleAdapter;
    private TextView mEmptyTitle;
    private ContentDataSource.Type mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_child);

        Intent intent = getIntent();
        // The offer id is passed to the model's load call in initData.
        mOfferId = intent.getStringExtra("offer_id");
        // The switches in onDataLoaded, getDetailsTitleStringRes and getScreenName all branch on
        // this type, so the intent must carry it.
        mType = (ContentDataSource.Type) intent.getSerializableExtra("offer_type");

        initActionBar();

        // The adapter is built over this list, and onDataLoaded refills the same list before
        // notifying the adapter.
        mModules = new ArrayList<>();
        mModuleAdapter = new CommonModuleAdapter(mModules, this);

        // Runs after the adapter exists, because initViews installs it on the recycler and the
        // span lookup reads it.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Shown when there is no content
        mEmptyTitle = (TextView) findViewById(R.id.details_child_empty_title);

        // RecyclerView and adapter
        final Resources resources = getResources();
        // The grid's total column count comes from a resource, and each cell's span size below is
        // measured against it.
        GridLayoutManager layoutManager =
            new GridLayoutManager(getApplicationContext(),
                resources.getInteger(R.integer.shop_module_column_span));

        // The span is chosen by view type at layout time. For example, with a column span of 6 and
        // a poster span of 2, three poster cells fit in each row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                switch (mModuleAdapter.getItemViewType(position)) {
                case CommonViewConstants.DETAILS_LANDSCAPE_BRIEF_ITEM_VIEW: // landscape brief items
                    spanSize = resources.getInteger(R.integer.shop_module_landscape_grid_spancount);
                    break;
                case CommonViewConstants.DETAILS_POSTER_BRIEF_ITEM_VIEW: // poster brief items
                    spanSize = resources.getInteger(R.integer.shop_module_poster_grid_spancount);
                    break;
                default:
                    // Other view types occupy all columns
                    spanSize = resources.getInteger(R.integer.shop_module_column_span);
                }
                return spanSize;
            }
        });
        // mDetailsRecycler comes from BaseDetailsActivity, which initViews sets up first through
        // super.initViews().
        mDetailsRecycler.setLayoutManager(layoutManager);
        mDetailsRecycler.setAdapter(mModuleAdapter);
    }

    @Override
    protected void initData() {
        // The spinner stays visible until a success or failure callback hides it.
        mSpinner.setVisibility(View.VISIBLE);

        // Clear current disposables and recreate new model.
        if (mModel != null) {
            // The earlier model is cancelled before it is replaced, so a refresh does not leave
            // the old load attached to this screen.
            mModel.cancel();
        }

        mModel = new OfferDetailsChildModel(this, mType);
        // The model is created with this activity as its listener, so results arrive through
        // onDataLoaded and the other callbacks.
        mModel.load(mOfferId);
    }

    @Override
    protected void refreshUI(String action) {
        // Every refresh action, whatever its value, reloads the whole screen.
        initData();
    }

    /**
     * The toolbar title joins the offer name, a space and the type's total label. For example, an
     * offer named Gold of type MOVIE shows "Gold " followed by the movies_total string.
     */
    @Override
    public void onOfferLoaded(ExtendedOffer offer) {
        // Detail Title
        String title = offer.getOfferDetails().getName() + " " + getString(getDetailsTitleStringRes(mType));
        mToolbar.setTitle(title);
        logScreenView();
    }

    @Override
    public void onOfferFailedToLoad(Throwable throwable) {
        // Only a failure whose message is exactly "Discontinued" gets this titled alert without
        // analytics. Any other failure gets an alert built from the throwable itself.
        if ("Discontinued".equals(throwable.getMessage())) {
            // Creating generic network error message here.
            new ErrorAlert.Builder(ErrorType.NETWORK_ERROR)
                .title(R.string.dialog_offer_list_discontinued_title)
                .message(R.string.dialog_content_error_text)
                .noAnalytics()
                .queue();
        } else {
            new ErrorAlert.Builder(throwable).queue();
        }
        // After either alert, the spinner is hidden and the empty title is shown in place of the
        // grid.
        mSpinner.setVisibility(View.GONE);
        mEmptyTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOfferActionModelLoaded(OfferActionsModel actionsModel) {
    }

    @Override
    public void onDataLoaded(List<ContentData> section) {
        // The list is cleared first, so a reload replaces the old items instead of adding to them.
        mModules.clear();
        ModulePresenter presenter;
        int content;
        // MOVIE, SERIES and CHANNEL use poster cells. Every other type uses landscape cells. The
        // chosen view type matches the cases in the span lookup.
        switch (mType) {
            case MOVIE:
            case SERIES:
            case CHANNEL:
                presenter = new PosterBriefItemPresenter();
                content = CommonViewConstants.DETAILS_POSTER_BRIEF_ITEM_VIEW;
                break;
            case AGGREGATOR_LIST:
            case CLIP:
            case MUSIC:
            default:
                presenter = new LandscapeBriefItemPresenter();
                content = CommonViewConstants.DETAILS_LANDSCAPE_BRIEF_ITEM_VIEW;
                break;
        }

        // One presenter instance is shared by every module. An empty section leaves the grid
        // empty, and the empty title is still hidden.
        for (ContentData data : section) {
            mModules.add(new Module(data, presenter, content));
        }
        // The adapter is notified after the whole list is rebuilt, not once per added item.
        mModuleAdapter.notifyDataSetChanged();

        // Set UI back to original.
        mEmptyTitle.setVisibility(View.GONE);
        mSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onDataFailedToLoad(Throwable throwable) {
        // Only the content request failed here, so the toolbar title set by onOfferLoaded stays in
        // place.
        mEmptyTitle.setVisibility(View.VISIBLE);
        mSpinner.setVisibility(View.GONE);
        new ErrorAlert.Builder(throwable).queue();
    }

    /**
     * MOVIE, CHANNEL and CLIP each have their own label. MUSIC, SERIES, AGGREGATOR_LIST and any
     * other type share shows_total.
     */
    private int getDetailsTitleStringRes(ContentDataSource.Type offerType) {
        int stringRes;
        switch (offerType) {
            case MOVIE:
                stringRes = R.string.movies_total;
                break;
            case CHANNEL:
                stringRes = R.string.channels_total;
                break;
            case CLIP:
                stringRes = R.string.clips_total;
                break;
            case MUSIC:
            case SERIES:
            case AGGREGATOR_LIST:
            default:
                stringRes = R.string.shows_total;
                break;
        }
        return stringRes;
    }

    @Override
    protected void onDestroy() {
        // The model is cancelled before the base class is destroyed, since it may still be loading
        // when the screen closes.
        if (mModel != null) {
            mModel.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        String pageName;
        // The type label fills the %s, so SERIES gives "Shop/Pack Details Page/All Series".
        String baseName = "Shop/Pack Details Page/%s";
        switch (mType) {
            case MOVIE:
                pageName = String.format(baseName, "All Movies");
                break;
            case SERIES:
                pageName = String.format(baseName, "All Series");
                break;
            case CHANNEL:
                pageName = String.format(baseName, "All Channels");
                break;
            case CLIP:
                pageName = String.format(baseName, "All Clips");
                break;
            case MUSIC:
                pageName = String.format(baseName, "All Music");
                break;
            case AGGREGATOR_LIST:
            default:
                // AGGREGATOR_LIST and any unlisted type give the bare page name with no suffix.
                pageName = "Shop/Pack Details Page";
                break;
        }
        return pageName;
    }
}
