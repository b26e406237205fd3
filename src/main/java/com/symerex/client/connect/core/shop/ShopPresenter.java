package com.symerex.client.connect.core.shop;

/**
 * An interface to define what capabilities Shop supports.
 */
public interface ShopPresenter {

    /**
     * Load the data to be displayed in shop view
     */
    void loadData();

    /**
     * Handles view detach
     */
    void onViewDetached();
}
