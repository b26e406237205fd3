/*
 * The concrete search results screen. newInstance stores the arguments bundle from which the base
 * class reads the keyword. createSearchRequest limits the search to the program, series and VOD
 * media types. After the base setup it logs a screen event through the host activity, which must
 * be a SearchActivity or the cast throws ClassCastException.
 */
package com.symerex.client.connect.mobile.search.result;

import android.os.Bundle;

import com.symerex.client.connect.mobile.search.SearchActivity;
import com.symerex.client.ondemand.SearchRequest;

/**
 * A fragment containing a list of all the content programs/segments found to
 * match the user's search term.
 */
public class SearchResultFragment extends BaseSearchFragment {

    public static SearchResultFragment newInstance(Bundle bundle) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SearchActivity)getActivity()).logScreenEvent();
    }

    @Override
    public String getScreenName() {
        return "Search/Results";
    }

    @Override
    public SearchRequest.Builder createSearchRequest() {
        return new SearchRequest.Builder()
                .ofType(SearchRequest.MediaType.PROGRAM)
                .ofType(SearchRequest.MediaType.SERIES)
                .ofType(SearchRequest.MediaType.VOD);
    }

    @Override
    public void refreshUI(String action) {}
}
