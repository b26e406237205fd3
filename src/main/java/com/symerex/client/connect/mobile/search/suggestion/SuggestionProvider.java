/*
 * Supplies keyword lists for the search screen as RxJava Singles. With no text it reads recently
 * searched keywords from the preferences model. With text it combines offer names that contain the
 * text with content suggestions from the OnDemand service, placing the offers first. The search
 * request builder passed in is shared state: every non-empty keyword is written into it before the
 * content request is built.
 */
package com.symerex.client.connect.mobile.search.suggestion;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.personalization.PrefsListenerAdapter;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;

import java.util.List;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Func1;

/**
 * Provides the relevant suggestions for a given text or recent searched keywords if no text is provided.
 */
public class SuggestionProvider {
    /**
     * Tells the caller which source a list came from. The fragment uses it to decide whether the
     * clear-history button is shown.
     */
    public enum Type {
        RECENT,
        SUGGESTION;
    }

    private SearchRequest.Builder mSearchRequest;

    private PrefsDataModel mPrefsModel;
    private VendingManager mVendingManager;
    private OnDemand mOnDemand;

    public SuggestionProvider(SearchRequest.Builder searchRequest) {
        mSearchRequest = searchRequest;

        mPrefsModel = AppManager.getModels().getPrefDataModel();
        mVendingManager = VendingManager.getInstance();
        mOnDemand = AppManager.getModels().getOnDemand();
    }

    /**
     * Package-private variant that takes its dependencies directly instead of looking them up
     * through AppManager and VendingManager.
     */
    SuggestionProvider(SearchRequest.Builder searchRequest, PrefsDataModel prefDataModel, VendingManager vendingManager,
                       OnDemand onDemand) {
        mSearchRequest = searchRequest;

        mPrefsModel = prefDataModel;
        mVendingManager = vendingManager;
        mOnDemand = onDemand;
    }

    /**
     * Load recent searched keywords if there is no search text; otherwise return relevant search list
     * based on the keyword
     *
     * @param keyword the matching keyword
     * @return a list of relevant search
     */
    public Single<List<String>> loadSuggestions(String keyword) {
        Single<List<String>> suggestionSingle;

        if (MobiUtil.isEmpty(keyword)) {
            suggestionSingle= loadRecentSearch();
        }
        else {
            // Mutates the shared builder, so the search string from the latest call stays in it
            // for later builds.
            mSearchRequest.withSearchString(keyword);
            // concat subscribes to the content request only after the offer stream completes, so
            // offer matches always come before content suggestions in the list. The offer list and
            // the built request are fetched now, on the calling thread. An error in either stream
            // fails the whole Single.
            suggestionSingle = Observable.concat(getOfferSuggestionObservable(keyword),
                    getContentSuggestionObservable()).toList().toSingle();
        }
        return suggestionSingle;
    }

    /**
     * Clear the recent searched keyword
     */
    public Single<Boolean> clearRecentSearch() {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
                // Emits whatever flag the preferences model reports. Only onSearchKeywordCleared
                // is overridden, so the Single succeeds only if that callback fires.
                mPrefsModel.clearRecentlySearchedKeyword(new PrefsListenerAdapter() {
                    @Override
                    public void onSearchKeywordCleared(boolean isCleared) {
                        singleSubscriber.onSuccess(isCleared);
                    }
                });
            }
        });
    }

    /**
     * Load recent search keywords
     */
    private Single<List<String>> loadRecentSearch() {
        return Single.create(new Single.OnSubscribe<List<String>>() {
            @Override
            public void call(final SingleSubscriber<? super List<String>> singleSubscriber) {
                // Succeeds only through onSearchKeywordQuerySuccess and passes the stored list on
                // unchanged. The fragment treats null or empty as nothing to show.
                mPrefsModel.getRecentlySearchedKeywords(new PrefsListenerAdapter() {
                    @Override
                    public void onSearchKeywordQuerySuccess(List<String> keywordList) {
                        singleSubscriber.onSuccess(keywordList);
                    }
                });
            }
        });
    }

    private Observable<String> getOfferSuggestionObservable(final String keyword) {
        return Observable.from(mVendingManager.getSortedOffers())
                .filter(new Func1<Offer, Boolean>() {
                    @Override
                    public Boolean call(Offer offer) {
                        // Case-insensitive substring match. For example, the keyword "new" keeps
                        // an offer named "News Plus" and drops one named "Sports".
                        return offer.getOfferDetails().getName().toLowerCase()
                                .contains(keyword.toLowerCase());
                    }
                })
                .map(new Func1<Offer, String>() {
                    @Override
                    public String call(Offer offer) {
                        // Emits the original name, not the lowercased form used for matching.
                        return offer.getOfferDetails().getName();
                    }
                });
    }

    private Observable<String> getContentSuggestionObservable() {
        return mOnDemand.getSearchSuggestions(mSearchRequest.build())
                .flatMap(new Func1<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<String> suggestions) {
                        // Flattens each returned list into single strings so that concat can merge
                        // them with the offer names.
                        return Observable.from(suggestions);
                    }
                });
    }
}
