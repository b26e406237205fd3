/*
 * Calls a tab view makes on its presenter: binding, loading, refreshing, lifecycle events.
 */
package com.symerex.client.connect.mobile.home;

public interface TabPresenter {

    void bindView(MainContentTabView view);
    void manualRefresh();
    void loadData();
    void onViewDetached();
    void onViewVisibilityHint(boolean visible);

}
