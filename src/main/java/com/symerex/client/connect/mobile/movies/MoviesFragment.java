/*
 * Supplies the movie-specific pieces that the base content fragment asks for: the layout, a movie
 * data source, and a MoviesFragmentAdapter over the shared mData list. It also builds the search
 * request for each load. That request starts from the data source, then receives the filter
 * settings for this fragment's tag and a cache time.
 */
package com.symerex.client.connect.mobile.movies;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;

public class MoviesFragment extends BaseContentFragment {
    @Override
    protected int getRootLayoutID() {
        return R.layout.movies_fragment;
    }

    @Override
    public ContentDataSource createContentAdapter() {
        return ContentDataSourceFactory.createSource(ContentDataSource.Type.MOVIE);
    }

    @Override
    public MoviesFragmentAdapter createListAdapter() {
        return new MoviesFragmentAdapter(getActivity(), this.mData);
    }

    @Override
    public SearchRequest.Builder updateSearchRequest() {
        SearchRequest.Builder requestBuilder;
        // The cast assumes the movie source's createRequestData returns a SearchRequest.Builder;
        // any other type throws ClassCastException here.
        requestBuilder = (SearchRequest.Builder) mContentSource.createRequestData();
        FilterManager.getInstance().applyFilterSettings(
                getTAG(), requestBuilder);
        // A manual refresh (mIsManualRefresh true) sends "no-cache", so cached results are not
        // reused; every other load uses MobiRestConnector's default cache time.
        requestBuilder.applyCacheExpireTime((mIsManualRefresh)
                ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT);
        return requestBuilder;
    }

    @Override
    public String getScreenName() {
        return "Home/Movies";
    }

    @Override
    public void notifyUniversalFilterChanged() {
        refreshData();
    }

    /**
     * The same string is passed to applyFilterSettings in updateSearchRequest, so renaming it can
     * change which filter settings the request receives.
     */
    @Override
    public String getTAG() {
        return "MoviesFragment";
    }
}
