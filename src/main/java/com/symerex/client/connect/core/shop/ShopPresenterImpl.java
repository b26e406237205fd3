package com.symerex.client.connect.core.shop;

import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation class of the ShopPresenter interface.
 */
public final class ShopPresenterImpl implements ShopPresenter {

	// MVP: View
	private ShopView mShopView;

	/**
	 * Constructor for ShopPresenterImpl to connect the ShopView
	 * and the presenter together.
	 *
	 * @param view View to connect to.
	 */
	public ShopPresenterImpl(ShopView view) {
		mShopView = view;
	}

	@Override
	public final void loadData() {
		showItems(getShopOffers());
		mShopView.hideLoading();
	}

	private List<Offer> getShopOffers() {
		List<Offer> availableOffers = new ArrayList<>();
		// Suspended offers stay visible only while the user is in trial or has purchased them, so
		// current subscribers still see what they hold.
		for (Offer offer : VendingManager.getInstance().getSortedOffers()) {
			boolean isSuspended = offer.getOfferDetails().isSuspended();
			boolean isTrialOrPurchased = offer.isInTrial() || offer.isPurchased();
			if (!isSuspended || isTrialOrPurchased) {
				availableOffers.add(offer);
			}
		}
		return availableOffers;
	}

	private void showItems(List<Offer> shopOffers) {
		if (MobiUtil.isEmpty(shopOffers)) {
			// An empty list is shown as an error with no cause.
			mShopView.showError(null);
		} else {
			mShopView.displayItems(shopOffers);
		}
	}

	@Override
	public final void onViewDetached() {
		// After detach mShopView is null, so loadData must not be called again until a new
		// presenter is created.
		mShopView = null;
	}
}
