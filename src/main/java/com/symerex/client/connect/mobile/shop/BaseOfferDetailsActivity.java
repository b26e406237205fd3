/*
 * Base details screen for one shop offer, showing a grid of modules fed by a subclass-supplied
 * data model. onCreate creates the module list and adapter, then initViews attaches them to the
 * recycler. initData discards any previous model, swaps the reference id for an A/B alternative
 * when one exists, and starts loading. The model calls back with onOfferLoaded first, then
 * onOfferActionModelLoaded. That second callback rebuilds the modules through the subclass, fills
 * the phone header and logs analytics. Subclasses supply the column count, the model and the
 * description view. On mobile they also need mOfferDescriptionPresenter set by then, because it is
 * dereferenced there.
 */
package com.symerex.client.connect.mobile.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.shop.ExtendedOffer;
import com.symerex.client.connect.core.shop.OfferActionsModel;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.connect.core.shop.ShopABHelper;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.client.connect.mobile.modules.common.CommonModuleAdapter;
import com.symerex.client.connect.mobile.newdetails.BaseDetailsActivity;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOfferDetailsActivity extends BaseDetailsActivity implements BaseOfferDetailsModel.BaseModelListener {

    /**
     * Grid column counts that subclasses can return from getColumnsCount.
     */
    protected static final int COLUMNS_TABLET = 3;
    protected static final int COLUMNS_MOBILE = 1;
    protected static final String PACK_DETAIL_PAGE = "Pack Detail Page";
    protected GridLayoutManager mLayoutManager;
    protected ImageView mOfferImageView;
    protected ExtendedOffer mOffer;
    protected CommonModuleAdapter mModuleAdapter;
    protected List<Module> mModules;
    protected Button mActionButton;
    protected BaseOfferDetailsModel mModel;
    /**
     * Used by onOfferActionModelLoaded to fill the app-bar header on phones.
     */
    protected BaseOfferDescriptionPresenter mOfferDescriptionPresenter;

    protected abstract int getColumnsCount();

    protected abstract BaseOfferDetailsModel getDataModel();

    protected abstract void showOfferDescriptionView(OfferActionsModel offerActionsModel);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_offer_activity);

        // This list is shared with the adapter; it is cleared and refilled in place, then the
        // adapter is notified.
        mModules = new ArrayList<Module>();
        mModuleAdapter = new CommonModuleAdapter(mModules, this);

        // Runs after the adapter exists, because initViews hands it to the recycler.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mOfferImageView = ((ImageView) findViewById(R.id.offer_details_thumb));
        mActionButton = ((Button) findViewById(R.id.offer_details_action_button));
        mLayoutManager = new GridLayoutManager(getApplicationContext(), getColumnsCount());
        mDetailsRecycler.setLayoutManager(mLayoutManager);
        mDetailsRecycler.setAdapter(mModuleAdapter);
        // Registers the collapse listener only after mActionButton has been found, since the
        // listener reads it.
        initAppBarScrollListener();
    }

    @Override
    protected void initData() {
        mSpinner.setVisibility(View.VISIBLE);

        // Cancelling the old model keeps a stale load from calling back into this screen after a
        // refresh.
        if (mModel != null) {
            mModel.cancel();
        }

        mModel = getDataModel();
        // switch to an alternative offer if one is available
        mRefId = ShopABHelper.getInstance().getAlternativeOfferIfAvailable(mRefId);
        mModel.load(mRefId);
    }

    private void initAppBarScrollListener() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        // Only phones hide the action button on scroll; tablets, or layouts without the app bar,
        // skip this.
        if (!AppManager.isTablet() && appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // handle action button behavior while scrolling header banner
                    if (mActionButton.isEnabled()) {
                        // verticalOffset is 0 when the app bar is fully open and negative while it
                        // collapses. With a 600px app bar and a 150px toolbar, the button hides
                        // once the scroll reaches 450px.
                        int leastScroll = Math.abs(verticalOffset);
                        int trebleHeight = appBarLayout.getHeight() - mToolbar.getHeight();

                        if (leastScroll >= trebleHeight) {
                            mActionButton.setVisibility(View.GONE);
                        } else {
                            mActionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    protected void fillOfferInfo() {
        // Stays null when the offer has no SKUs, in which case no analytics are filled.
        List<OfferDetails> offerDetails = null;
        // Prepare Data for Analytics
        final List<String> skus = mOffer.getOfferDetails().getSkus();
        if (MobiUtil.hasFirstItem(skus)) {
            VendingManager mVendingManager = VendingManager.getInstance();
            // The purchase state of the SKUs selects which offer details the vending manager
            // returns.
            final boolean isPurchased = mVendingManager.isPurchasedBySkuIds(skus);
            offerDetails = mVendingManager.getOfferDetailsBySkuIds(skus, isPurchased);
        }

        if (MobiUtil.isValid(offerDetails)) {
            Analytics.fillOfferInfo(offerDetails);
        }
    }

    @Override
    protected void refreshUI(String action) {
        // The action string is ignored; any refresh reloads the whole offer.
        initData();
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // Up navigation cancels any pending purchase, closes this screen and goes to the shop.
        // Returning true marks the navigation as handled.
        PurchaseManager.getInstance().purchaseCancel();
        finish();

        Flow.goTo(this, PathHelper.getShop());
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mModel != null) {
            mModel.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // check if unsubscribe call has been made
        if (requestCode == 39324 && resultCode == RESULT_OK) {
            // On a RESULT_OK reply for the request code checked above, the loaded offer is
            // unsubscribed. Nothing happens if the offer has not loaded yet.
            if (mOffer != null) {
                // Whether the offer is in an active trial is passed so unsubscribe can handle
                // trials apart from paid subscriptions.
                boolean isTrialActive = mOffer.getPurchaseState() == VendingConstants.PURCHASE_STATE.TRIAL_ACTIVE;
                PurchaseManager.getInstance().unsubscribe(mOffer.getOfferDetails(), isTrialActive, null);
            }
        }
    }

    @Override
    public String getScreenName() {
        // No screen name is reported until the offer has loaded.
        return (mOffer == null) ? null : "Shop/Pack Details Page";
    }

    @Override
    public void onOfferLoaded(ExtendedOffer offer) {
        // Kept for the later callbacks; onOfferActionModelLoaded and fillOfferInfo dereference it.
        mOffer = offer;
    }

    @Override
    public void onOfferFailedToLoad(Throwable t) {
        showError(t);
    }

    @Override
    public void onOfferActionModelLoaded(OfferActionsModel offerActionsModel) {
        // Cleared before the subclass adds its modules, so a reload does not duplicate them.
        mModules.clear();

        showOfferDescriptionView(offerActionsModel);

        mModuleAdapter.notifyDataSetChanged();

        // Tablets fill the header inside the presenter's bind instead.
        if (AppManager.isMobile()) {
            mOfferDescriptionPresenter.updateHeaderUI(this, offerActionsModel, mOfferImageView, mActionButton);
        }

        fillOfferInfo();
        logScreenView();

        // Relies on mOffer from onOfferLoaded, which the model always delivers before the actions
        // model.
        Analytics.logPurchaseTransactionScreenName(PACK_DETAIL_PAGE, mOffer.getOfferDetails(), mOffer);
    }

    private void showError(Throwable t) {
        // Matches the message the model gives to suspended offers that are neither purchased nor
        // in trial.
        if (BaseOfferDetailsModel.ERROR_DISCONTINUED.equals(t.getMessage())) {
            // suspended offers get a dedicated alert without analytics tracking
            new ErrorAlert.Builder(ErrorType.NETWORK_ERROR)
                    .title(R.string.dialog_offer_list_discontinued_title)
                    .message(R.string.dialog_content_error_text)
                    .noAnalytics()
                    .queue();
        } else {
            new ErrorAlert.Builder(t).queue();
        }
        // The spinner is hidden on every error path.
        mSpinner.setVisibility(View.GONE);
    }
}
