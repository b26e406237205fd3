/*
 * Provides the clips content list: its layout, a CLIP data source, the clip cell adapter and the
 * search request used to load data. Each request is built by the data source, then given the
 * filter settings stored under this fragment's tag and a cache policy. A universal filter change
 * reloads the data.
 */
package com.symerex.client.connect.mobile.clips;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;

public class ClipsFragment extends BaseContentFragment {
    @Override
    protected int getRootLayoutID() {
        return R.layout.clips_fragment;
    }

    @Override
    public ContentDataSource createContentAdapter() {
        return ContentDataSourceFactory.createSource(ContentDataSource.Type.CLIP);
    }

    @Override
    public ClipsFragmentAdapter createListAdapter() {
        return new ClipsFragmentAdapter(getActivity(), mData);
    }

    @Override
    public SearchRequest.Builder updateSearchRequest() {
        // The cast requires the CLIP source's createRequestData to return a SearchRequest.Builder.
        SearchRequest.Builder requestBuilder = (SearchRequest.Builder) mContentSource.createRequestData();

        // Filters are looked up by getTAG(), so the fixed "ClipsFragment" tag must match the key
        // the filter settings were saved under.
        FilterManager.getInstance().applyFilterSettings(getTAG(), requestBuilder);
        // A manual refresh bypasses the cache with "no-cache"; other loads use the connector's
        // default cache time.
        requestBuilder.applyCacheExpireTime(mIsManualRefresh ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT);

        return requestBuilder;
    }

    @Override
    public String getScreenName() {
        return "Home/Clips";
    }

    @Override
    public void notifyUniversalFilterChanged() {
        refreshData();
    }

    @Override
    public String getTAG() {
        return "ClipsFragment";
    }
}
