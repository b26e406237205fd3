/*
 * Supplies search results to BaseSearchFragment as RxJava observables. loadSearchResult writes the
 * keyword into the shared request builder. It then emits at most one matching offer, followed by
 * content from the search data source, all collected into a single list. loadNextPage reuses the
 * same builder and data source, so later pages keep the keyword set by loadSearchResult.
 */
package com.symerex.client.connect.mobile.search.result;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.datasources.SearchResultDataSource;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SearchResultProvider {
    private ContentDataSource mFullSearchDataSource;
    private SearchRequest.Builder mSearchRequest;
    private VendingManager mVendingManager;

    public SearchResultProvider(SearchRequest.Builder searchRequest) {
        mSearchRequest = searchRequest;
        mFullSearchDataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.SEARCH_RESULT);
        mVendingManager = VendingManager.getInstance();
    }

    /**
     * Package-private constructor that takes the data source and vending manager directly, in
     * place of the factory and the singleton.
     */
    SearchResultProvider(SearchRequest.Builder searchRequest, ContentDataSource dataSource, VendingManager vendingManager) {
        mSearchRequest = searchRequest;
        mFullSearchDataSource = dataSource;
        mVendingManager = vendingManager;
    }

    public Observable<List<ContentData>> loadSearchResult(String keyword) {
        mSearchRequest.withSearchString(keyword);
        // concat runs the offer search before the content search, so a matched offer always comes
        // first. toList turns both streams into a single emission.
        return Observable.concat(getOfferSearchObservable(keyword), getContentSearchObservable()).toList();
    }

    public Observable<List<ContentData>> loadNextPage() {
        // When the source reports no more data, an empty observable is returned; it completes
        // without calling onNext.
        return mFullSearchDataSource.hasMoreData() ? getContentSearchObservable().toList() : Observable.<List<ContentData>>empty();
    }

    public int getTotalSearchResult() {
        // The cast requires the data source to be a SearchResultDataSource; any other type throws
        // ClassCastException.
        return ((SearchResultDataSource) mFullSearchDataSource).getTotalResults();
    }

    public void saveSearchedKeyword(String keyword) {
        AppManager.getModels().getPrefDataModel().addRecentlySearchedKeyword(keyword);
    }

    private Observable<ContentData> getContentSearchObservable() {
        return mFullSearchDataSource.getData(mSearchRequest);
    }

    private Observable<ContentData> getOfferSearchObservable(final String keyword) {
        return Observable.from(mVendingManager.getSortedOffers())
                .filter(new Func1<Offer, Boolean>() {
                    @Override
                    public Boolean call(Offer offer) {
                        // Matching is a case-insensitive substring test, so "news" matches an
                        // offer named "Evening News". take(1) keeps only the first match in sorted
                        // offer order.
                        return offer.getOfferDetails().getName().toLowerCase().contains(keyword.toLowerCase());
                    }
                })
                .map(new Func1<Offer, ContentData>() {
                    @Override
                    public ContentData call(Offer offer) {
                        return ContentDataFactory.fromOffer(offer);
                    }
                })
                .take(1);
    }
}
