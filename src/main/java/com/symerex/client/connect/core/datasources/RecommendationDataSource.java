/*
 * Fetches personalised recommendations for the signed-in profile from the on-demand model and
 * emits them as ContentData rows tagged RECOMMENDATION. The request is assembled inside
 * Observable.defer, so the profile id, auth bearer, offset and mMaxResults are read when the
 * stream is subscribed, not when createObservable is called. Paging follows the response's
 * hasMoreData flag.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

class RecommendationDataSource extends ContentDataSource {
    protected RecommendationDataSource() {
        super(Type.RECOMMENDATION);
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }

    @Override
    protected Observable<ContentData> createObservable(final Object requestData) {
        return Observable.defer(new Func0<Observable<ContentData>>() {
            @Override
            public Observable<ContentData> call() {
                Observable<ContentData> observable;
                // A max of zero skips the network call and marks the source as exhausted. Only
                // zero short-circuits; every other value goes into inRange.
                if (mMaxResults == 0) {
                    setHasMoreData(false);
                    observable = Observable.empty();
                } else {
                    SearchRequest.Builder builder;
                    // A caller's SearchRequest.Builder is reused and changed in place; any other
                    // object gets a fresh builder.
                    if (requestData instanceof SearchRequest.Builder) {
                        builder = (SearchRequest.Builder) requestData;
                    } else {
                        builder = new SearchRequest.Builder();
                    }
                    // The profile id and bearer token are read from Authentication here; they need
                    // a signed-in user, which matches requiresAuth returning true.
                    SearchRequest request = builder.applyProfileId(Authentication.getProfileId())
                            .applyAuthBearer(new Authentication(AppManager.getContext()).getAuthTokenBearer())
                            .inRange(getOffset(), mMaxResults)
                            .build();

                    observable = AppManager.getModels().getOnDemand().getRecommendation(request)
                            .flatMap(new Func1<OnDemandResponse, Observable<BaseOnDemandItem>>() {
                                @Override
                                public Observable<BaseOnDemandItem> call(OnDemandResponse response) {
                                    setHasMoreData(response.hasMoreData());
                                    return MobiUtil.hasFirstItem(response.getItems()) ? Observable.from(response.getItems()) : Observable.<BaseOnDemandItem>empty();
                                }
                            }).map(new Func1<BaseOnDemandItem, ContentData>() {
                                @Override
                                public ContentData call(BaseOnDemandItem item) {
                                    ContentData contentData = ContentDataFactory.fromOnDemandItem(item);
                                    // Tags each row as RECOMMENDATION, whatever type the factory
                                    // assigned.
                                    contentData.mDataSourceType = Type.RECOMMENDATION;
                                    return contentData;
                                }
                            });
                }

                return observable;
            }
        });
    }
}
