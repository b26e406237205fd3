/*
 * Music counterpart of the movie screen: it gives the base content fragment the music layout, a
 * music data source and a MusicFragmentAdapter over the shared mData list. Each load's search
 * request starts from the data source, then gets this tag's filter settings and a cache time.
 */
package com.symerex.client.connect.mobile.music;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;

public class MusicFragment extends BaseContentFragment {
    @Override
    protected int getRootLayoutID() {
        return R.layout.music_fragment;
    }

    @Override
    public ContentDataSource createContentAdapter() {
        return ContentDataSourceFactory.createSource(ContentDataSource.Type.MUSIC);
    }

    @Override
    public MusicFragmentAdapter createListAdapter() {
        return new MusicFragmentAdapter(getActivity(), this.mData);
    }

    @Override
    public SearchRequest.Builder updateSearchRequest() {
        SearchRequest.Builder requestBuilder;
        // The cast assumes the music source returns a SearchRequest.Builder; any other type throws
        // ClassCastException.
        requestBuilder = (SearchRequest.Builder) mContentSource.createRequestData();
        FilterManager.getInstance().applyFilterSettings(
                getTAG(), requestBuilder);
        // Manual refreshes bypass the cache with "no-cache"; other loads use the connector's
        // default cache time.
        requestBuilder.applyCacheExpireTime((mIsManualRefresh)
                ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT);
        return requestBuilder;
    }

    @Override
    public String getScreenName() {
        return "Home/Music";
    }

    @Override
    public void notifyUniversalFilterChanged() {
        refreshData();
    }

    @Override
    public String getTAG() {
        return "MusicFragment";
    }
}
