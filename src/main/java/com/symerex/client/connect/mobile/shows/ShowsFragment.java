/*
 * Lists TV series on the home Shows screen. It backs the list with a SERIES content source. Each
 * search request is built from the user's saved filters plus fixed episode filtering, sorting and
 * caching rules, and any universal filter change reloads the data.
 */
package com.symerex.client.connect.mobile.shows;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.mobile.BaseContentAdapter;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;

public class ShowsFragment extends BaseContentFragment {

    @Override
    protected int getRootLayoutID() {
        return R.layout.shows_fragment;
    }

    @Override
    public ContentDataSource createContentAdapter() {
        return ContentDataSourceFactory.createSource(ContentDataSource.Type.SERIES);
    }

    @Override
    public BaseContentAdapter createListAdapter() {
        return new ShowsFragmentAdapter(getActivity(), mData);
    }

    @SuppressWarnings("unchecked")
    @Override
    public SearchRequest.Builder updateSearchRequest() {
        // Applies the filter settings stored under this fragment's tag first, then the fixed
        // filter, sort and cache settings.
        final SearchRequest.Builder requestBuilder = (SearchRequest.Builder) mContentSource.createRequestData();

        FilterManager.getInstance().applyFilterSettings(getTAG(), requestBuilder);
        // Sort fields and directions are paired by position: newest availability first, then name
        // A to Z for ties. A manual refresh bypasses the cache.
        requestBuilder.applyingFilter("em_format_ssi", "episode")
                .sortBy("latest_start_of_availability" + "," + "name",
                        "desc" + "," + "asc")
                        .applyCacheExpireTime(mIsManualRefresh ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT);

        return requestBuilder;
    }

    @Override
    public String getScreenName() {
        return "Home/Shows";
    }

    @Override
    public void notifyUniversalFilterChanged() {
        refreshData();
    }

    @Override
    public String getTAG() {
        return "ShowsFragment";
    }
}
