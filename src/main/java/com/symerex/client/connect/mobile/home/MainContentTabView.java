/*
 * Operations a presenter uses to drive a content tab: spinner, errors, the empty-list message and
 * its items.
 */
package com.symerex.client.connect.mobile.home;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

public interface MainContentTabView {
    void showError(Throwable throwable);
    void showSpinner();
    void hideSpinner();
    void updateNoDataMessage();
    void displayItems(List<ContentData> items);
    void clear();
    boolean hasItems();
}
