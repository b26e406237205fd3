/*
 * Specializes the offer details screen for services: it supplies a ServiceDetailsModel, adds a
 * description module and, once the model reports screenshots, a screenshots module to the shared
 * module list. The spinner is hidden whether screenshot loading succeeds or fails. Up navigation
 * is changed for an offer that is neither purchased nor in trial.
 */
package com.symerex.client.connect.mobile.shop;

import android.content.Intent;
import android.view.View;

import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.shop.OfferActionsModel;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.client.connect.mobile.modules.common.CommonViewConstants;

import java.util.Arrays;
import java.util.List;

public class ServiceDetailsActivity extends BaseOfferDetailsActivity implements ServiceDetailsModel.ModelListener {

    @Override
    protected BaseOfferDetailsModel getDataModel() {
        // Passing this activity as listener is how the screenshot callbacks below arrive.
        return new ServiceDetailsModel(this);
    }

    @Override
    public void onScreenshotsLoaded(List<ServiceDetailsModel.Screenshot> screenshots) {
        ScreenshotsItemPresenter screenshotsItemPresenter = new ScreenshotsItemPresenter(this);
        // Appended to the end of mModules; the notify call makes the module adapter show the new
        // row.
        mModules.add(new Module(screenshots, screenshotsItemPresenter, CommonViewConstants.SCREENSHOTS_ITEM_VIEW));
        mModuleAdapter.notifyDataSetChanged();
        mSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onScreenshotsFailedToLoad(Throwable e) {
        // On failure no module is added; only the spinner is hidden.
        mSpinner.setVisibility(View.GONE);
    }

    @Override
    protected int getColumnsCount() {
        return 1;
    }

    @Override
    protected void showOfferDescriptionView(OfferActionsModel offerActionsModel) {
        // Adds the module without notifying the adapter.
        mOfferDescriptionPresenter = new ServiceDescriptionPresenter();
        Module descriptionModule = new Module<>(offerActionsModel, mOfferDescriptionPresenter, CommonViewConstants.SERVICE_DESCRIPTION_VIEW);
        mModules.add(descriptionModule);
    }

    @Override
    public boolean navigateUpTo(final Intent upIntent) {
        // A missing offer, a purchased one or one in trial uses the default Up behaviour.
        if (mOffer == null || mOffer.isPurchased() || mOffer.isInTrial()) {
            return super.navigateUpTo(upIntent);
        }
        // For an offer not yet bought, the pending purchase is cancelled and this screen is closed
        // before deciding where to go.
        PurchaseManager.getInstance().purchaseCancel();
        finish();
        String[] tabs = getResources().getStringArray(R.array.home_tabs_title);
        List<String> tabsList = Arrays.asList(tabs);
        // The services guide is opened only when the home tabs include the services tab; otherwise
        // the default Up runs, after finish has already been called.
        if (tabsList.contains(getString(R.string.services_tab))) {
            Flow.goTo(this, PathHelper.getServicesGuide());
        } else {
            return super.navigateUpTo(upIntent);
        }
        return true;
    }
}
