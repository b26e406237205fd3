package com.symerex.client.connect.core.shop;

import com.symerex.client.vending.Offer;

import java.util.List;

/**
 * An interface to define the view that will be implemented.
 * Containing the activity to be displayed.
 */
public interface ShopView {

	/**
	 * Hide the loading spinner with this function.
	 */
	void hideLoading();

	/**
	 * Show the loading spinner with this function.
	 */
	void showLoading();

    /**
     * If there was a failure and an error needs to be displayed, then this function will be used.
     *
     * @param throwable The cause of the failure.
     */
    void showError(Throwable throwable);

	/**
	 * An event was clicked and this function will be invoked as a result.
	 *
	 * @param offer The offer of the clicked on item.
	 */
	void onDescriptionButtonClicked(Offer offer);

	/**
	 * This will display an invoked list of items on the view.
	 *
	 * @param offers The offers to be displayed on the view.
	 */
	void displayItems(List<Offer> offers);
}
