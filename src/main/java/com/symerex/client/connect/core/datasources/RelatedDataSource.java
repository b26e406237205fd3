/*
 * Fetches content related to a given item in one request and emits it as ContentData rows.
 * createRequestData supplies a builder limited to the first Constants.RELATED_VIDEOS_LENGTH
 * results, and the source never pages.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import rx.Observable;
import rx.functions.Func1;

class RelatedDataSource extends ContentDataSource {
    protected RelatedDataSource() {
        super(Type.RELATED_CONTENT);
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    /**
     * The result is a builder, so build() must be called on it before it is passed to
     * createObservable, which accepts only a SearchRequest.
     */
    @Override
    public SearchRequest.Builder createRequestData() {
        return new SearchRequest.Builder().inRange(0, Constants.RELATED_VIDEOS_LENGTH);
    }

    @Override
    protected Observable<ContentData> createObservable(Object requestData) {
        // Any object other than a built SearchRequest, including a builder, yields an error
        // stream.
        return !(requestData instanceof SearchRequest)
                ? Observable.<ContentData>error(new SimpleException("RequestData is not a SearchRequest!"))
                : AppManager.getModels().getOnDemand().getRelatedContent((SearchRequest) requestData)
                .flatMap(new Func1<OnDemandResponse, Observable<BaseOnDemandItem>>() {
                    @Override
                    public Observable<BaseOnDemandItem> call(OnDemandResponse response) {
                        // Related content is a single page, so the more-data flag is always
                        // cleared; a null response or one without items gives an empty stream.
                        setHasMoreData(false);
                        return response != null && MobiUtil.hasFirstItem(response.getItems()) ? Observable.from(response.getItems()) : Observable.<BaseOnDemandItem>empty();
                    }
                }).map(new Func1<BaseOnDemandItem, ContentData>() {
                    @Override
                    public ContentData call(BaseOnDemandItem baseOnDemandItem) {
                        return ContentDataFactory.fromOnDemandItem(baseOnDemandItem);
                    }
                });
    }
}
