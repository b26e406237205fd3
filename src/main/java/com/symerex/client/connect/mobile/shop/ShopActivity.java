/*
 * Shows the shop as a ViewPager of offer pages with tabs, loaded by a ShopPresenter that calls
 * back into the ShopView methods here. onCreate sets base flags and views, shows the spinner and
 * asks for data only after the startup sequence completes; refreshUI reloads on the main thread.
 * Tapping an offer opens its service or offer details screen with request code 39324. When that
 * screen returns RESULT_OK with an offerId, the offer is unsubscribed through PurchaseManager.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ProgressBar;

import com.metova.cappuccino.Cappuccino;
import com.metova.cappuccino.CappuccinoResourceWatcher;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.connect.core.shop.ShopPresenter;
import com.symerex.client.connect.core.shop.ShopPresenterImpl;
import com.symerex.client.connect.core.shop.ShopView;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;

import java.util.List;

public class ShopActivity extends BaseMobileActivity implements ShopView {

    private ShopViewPagerAdapter mShopViewPagerAdapter;
    private ProgressBar mSpinner;
    private ShopPresenter mShopPresenter;

    private CappuccinoResourceWatcher mCappuccinoResourceWatcher;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // These base-class flags are set before the init calls below.
        mShowSearchMenuItem = true;
        // Main-looper handler that refreshUI posts its reload to.
        mHandler = new Handler(Looper.getMainLooper());
        mCappuccinoResourceWatcher = Cappuccino.newIdlingResourceWatcher();
        mHasSideMenu = true;
        mHasBottomContainer = true;

        initActionBar();
        initMenu();
        initViews();

        if (mShopPresenter == null)
            mShopPresenter = new ShopPresenterImpl(this);

        // The spinner stays up until the presenter calls hideLoading.
        showLoading();

        subscribeToStartupSequence(new BaseActivity.IStartupSequencerCallback() {
            @Override
            public void onCompleted() {
                // The null check covers the activity being destroyed before startup completes,
                // since onDestroy can clear the presenter.
                if (mShopPresenter != null) mShopPresenter.loadData();
            }
        });
    }

    @Override
    protected void refreshUI(final String flag) {
        // Posting makes loadData run on the main thread whatever thread calls refreshUI; the flag
        // is not used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mShopPresenter != null)
                    mShopPresenter.loadData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached from this view before the field is dropped.
        if (mShopPresenter != null)
            mShopPresenter.onViewDetached();

        // The reference is kept only when the activity is being destroyed for a configuration
        // change.
        if (!isChangingConfigurations()) {
            mShopPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setTitle(getString(R.string.shop_activity_name));
        }
    }

    /**
     * Initialize views
     */
    private void initViews() {
        mSpinner = (ProgressBar) findViewById(R.id.shop_spinner);
        ViewPager viewPager = (ViewPager) findViewById(R.id.shop_view_pager);
        mShopViewPagerAdapter = new ShopViewPagerAdapter(this, this);
        viewPager.setAdapter(mShopViewPagerAdapter);

        // Tablets use the bottom tab strip, phones the top one.
        mTabLayout = (TabLayout) findViewById(AppManager.isTablet() ? R.id.tabs_bottom : R.id.tabs);
        mTabLayout.setVisibility(View.VISIBLE);
        mTabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open side drawer first and leaves the shop only when the drawer is
        // closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(ErrorType type) {
                // Dismissing any error closes the shop.
                ShopActivity.this.finish();
            }
        };
    }

    @Override
    public String getScreenName() {
        return "Shop/Store Page";
    }

    @Override
    public void showLoading() {
        mSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mSpinner.setVisibility(View.GONE);
    }

    @Override
    public void displayItems(List<Offer> offers) {
        // The tab strip is shown again if it was hidden, before the offers go to the pager
        // adapter.
        if (mTabLayout.getVisibility() != View.VISIBLE)
            mTabLayout.setVisibility(View.VISIBLE);
        mShopViewPagerAdapter.updateWithData(offers);
    }

    @Override
    public void showError(Throwable t) {
        // With a throwable the alert is built from it; without one the type depends on
        // connectivity: offline gives NETWORK_ERROR, online gives SERVER_ERROR.
        if (t != null)
            new ErrorAlert.Builder(t).queue();
        else {
            final ErrorType type = NetworkUtil.isNetworkAvailable(getApplicationContext()) ? ErrorType.SERVER_ERROR : ErrorType.NETWORK_ERROR;
            new ErrorAlert.Builder(type).queue();
        }
    }

    @Override
    public void onDescriptionButtonClicked(Offer offer) {
        goToDetailsPage(offer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result intent, e.g. when the user just backs out, yields a null offer.
        Offer offerFromIntent = getOfferFromIntent(data);

        // Only results of details screens opened by goToDetailsPage, which all use this code.
        if (requestCode == 39324) {
            if (resultCode == Activity.RESULT_OK && offerFromIntent != null) {
                // isTrial is true only when the purchase state is TRIAL_ACTIVE, and is passed on
                // to unsubscribe.
                boolean isTrial = offerFromIntent.getPurchaseState() == VendingConstants.PURCHASE_STATE.TRIAL_ACTIVE;
                PurchaseManager.getInstance().unsubscribe(offerFromIntent.getOfferDetails(), isTrial, null);
            }
        }
    }

    private Offer getOfferFromIntent(Intent data) {
        if (data == null)
            return null;

        String offerId = data.getStringExtra("offerId");
        // The offer is looked up by the "offerId" extra in VendingManager.
        return VendingManager.getInstance().getOffer(offerId);
    }

    // ----------------------------------------------------------------------
    // PRIVATE HELPER FUNCTIONS
    // ----------------------------------------------------------------------
    private void goToDetailsPage(Offer offer) {
        // Services and other offers use different paths but the same request code, so both results
        // reach onActivityResult.
        if (offer.isService()) {
            Flow.goTo(this, PathHelper.getServiceDetails(offer.getOfferId()), null, 39324);
        } else {
            Flow.goTo(this, PathHelper.getOfferDetails(offer.getOfferId()), null, 39324);
        }
    }
}
