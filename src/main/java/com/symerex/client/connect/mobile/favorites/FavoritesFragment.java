/*
 * Shows the user's favorites through BaseContentFragment, using a FAVORITES content source and a
 * FavoritesFragmentAdapter. Every refresh, whether pulled by the user or started by refreshUI,
 * first synchronizes favorites through the preferences model. Whether that succeeds or fails, it
 * then runs the base class refresh on the main thread. A data-set observer on the adapter shows or
 * hides the empty view each time the data changes.
 */
package com.symerex.client.connect.mobile.favorites;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.mobile.BaseContentAdapter;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.data.FavoriteListItem;
import com.symerex.client.util.MobiUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FavoritesFragment extends BaseContentFragment {

    public static final String TAG = FavoritesFragment.class.getSimpleName();

    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsRefreshOnResume = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // R.id.empty may be missing from the layout, which leaves mEmptyView null. updateEmptyView
        // allows for that.
        View baseview = super.onCreateView(inflater, container, savedInstanceState);
        //resolve empty view
        mEmptyView = baseview.findViewById(R.id.empty);
        return baseview;
    }


    /**
     * Shows the empty view only when mData is empty. It does nothing before onCreateView has found
     * the view.
     */
    private void updateEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(MobiUtil.isEmpty(mData) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshUI(String message) {
        /* Synchronize the favorites list with the server, then refresh the screen. */
        onRefreshStarted(null);
    }

    @Override
    public void onRefreshStarted(View view)
    {
        // The weak reference keeps a pending synchronization from holding the fragment alive. If
        // the fragment is collected first, the follow-up refresh is simply dropped.
        final WeakReference<FavoritesFragment> reference = new WeakReference<>(this);

        // Results are delivered on the main thread because continueRefresh goes on to refresh the
        // UI.
        AppManager.getModels().getPrefDataModel().synchronizeFavorites()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<FavoriteListItem>>() {
                    @Override
                    public void onSuccess(List<FavoriteListItem> items) {
                        continueRefresh();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // If the Favorites update fails, still refresh and use
                        // whatever data is current in order to show the user their favorites list.
                        MobiLog.getLog().w(TAG, "Failed to synchronize Favorites at user's request. {}", error.getMessage());

                        continueRefresh();
                    }

                    // Shared by success and error, so a failed synchronization still ends in a
                    // refresh with the current data.
                    private void continueRefresh() {
                        FavoritesFragment fragment = (FavoritesFragment) reference.get();
                        if (fragment != null) {
                            fragment.manualRefresh();
                        }
                    }
                });
    }

    /**
     * Calls the base onRefreshStarted directly. Calling the override instead would start another
     * synchronization, which would then call back here without end.
     */
    protected void manualRefresh(){
        super.onRefreshStarted(null);
    }

    @Override
    protected int getRootLayoutID() {
        return R.layout.favorites_fragment;
    }

    @Override
    public ContentDataSource createContentAdapter() {
        return ContentDataSourceFactory.createSource(ContentDataSource.Type.FAVORITES);
    }

    @Override
    public SearchRequest.Builder updateSearchRequest() {
        return null;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public BaseContentAdapter createListAdapter()
    {
        final BaseContentAdapter contentAdapter = new FavoritesFragmentAdapter(getActivity(), mData);
        // Registered before the adapter is handed back, so every notifyDataSetChanged call,
        // including those after a removal, re-evaluates the empty view.
        contentAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        });
        return contentAdapter;
    }

    @Override
    public String getTAG()
    {
        return TAG;
    }

}
