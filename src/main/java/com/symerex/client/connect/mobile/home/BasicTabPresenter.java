/*
 * Drives a MainContentTabView from a SimpleDataModel. Each load cancels any running request, shows
 * the spinner, runs the model's load on the IO scheduler and delivers the result on the Android
 * main thread. mSubscription doubles as an in-flight flag: it is non-null only while a load runs.
 * bindView must come before any load, because loading dereferences mView.
 */
package com.symerex.client.connect.mobile.home;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BasicTabPresenter implements TabPresenter {

    private SimpleDataModel mDataModel;
    private MainContentTabView mView;
    private Subscription mSubscription;

    public BasicTabPresenter(SimpleDataModel dataModel) {
        mDataModel = dataModel;
    }

    @Override
    public void bindView(MainContentTabView view) {
        mView = view;
    }

    @Override
    public void manualRefresh() {
        loadData(true);
    }

    @Override
    public void loadData() {
        loadData(false);
    }

    /**
     * A manual refresh skips the first clear, so current items stay visible until new ones arrive;
     * a normal load empties the view first.
     */
    private void loadData(boolean manualRefresh) {
        cancelLoading();
        if (!manualRefresh) {
            mView.clear();
        }
        mView.showSpinner();

        mSubscription = mDataModel.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<ContentData>>() {
                    @Override
                    public void onSuccess(List<ContentData> content) {
                        mView.hideSpinner();
                        mView.clear();
                        mView.displayItems(content);
                        mView.updateNoDataMessage();
                        // Cleared on completion so that visibility hints can tell no load is
                        // running.
                        mSubscription = null;
                    }

                    @Override
                    public void onError(Throwable error) {
                        mView.hideSpinner();
                        mView.updateNoDataMessage();
                        mView.showError(error);
                        mSubscription = null;
                    }
                });
    }

    private void cancelLoading() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    @Override
    public void onViewDetached() {
        // The view is dropped and the load cancelled, so no callback reaches a detached view.
        mView = null;
        cancelLoading();
    }

    @Override
    public void onViewVisibilityHint(boolean visible) {
        if (mView != null) { // ensure view has been bound
            // Loads only when the tab becomes visible, is empty and has no load running, so
            // revisiting a populated tab does not reload it.
            if (visible && !mView.hasItems() && mSubscription == null) { // if view is being shown...
                loadData();
            }
            else if (!visible && mSubscription != null) { // if view is being scrolled out of view
                // Scrolling a tab out of view abandons its load; it restarts the next time the tab
                // is shown while still empty.
                cancelLoading();
                mView.hideSpinner();
            }
        }
    }

}
