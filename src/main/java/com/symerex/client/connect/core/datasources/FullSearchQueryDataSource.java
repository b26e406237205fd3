/*
 * Content source that runs a caller-supplied full search query string against the on-demand
 * service and converts each returned item to ContentData. The offset term in the query is replaced
 * with the source's current offset before each request, and the response's hasMoreData flag drives
 * paging. The request data must be a String; anything else, including the null from
 * createRequestData, yields an error observable.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.util.MobiUtil;

import rx.Observable;
import rx.functions.Func1;

class FullSearchQueryDataSource extends ContentDataSource {

    protected FullSearchQueryDataSource() {
        super(Type.FULL_SEARCH_QUERY);
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public Object createRequestData() {
        return null;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected Observable<ContentData> createObservable(Object requestData) {
        if (!(requestData instanceof String)) {
            return Observable.error(new SimpleException("RequestData is not a String!"));
        }

        String queryString = requestData.toString();

        // Strip out any existing offset term.
        queryString = queryString.replaceAll("&?offset=\\d*", "");
        // Add a new offset term.
        queryString = queryString.concat("&offset=" + getOffset());

        // Execute the request and convert its response into ContentData
        return AppManager.getModels().getOnDemand()
                .searchWithFullQueryString(queryString, null, 0, false)
                .flatMap(new Func1<OnDemandResponse, Observable<BaseOnDemandItem>>() {
                    @Override
                    public Observable<BaseOnDemandItem> call(OnDemandResponse response) {
                        // Paging follows the server's flag, so the next request moves on only when
                        // the response reported more data.
                        setHasMoreData(response.hasMoreData());
                        // A response with no items completes without emitting instead of failing.
                        return MobiUtil.hasFirstItem(response.getItems()) ?
                                Observable.from(response.getItems()) : Observable.<BaseOnDemandItem>empty();
                    }
                }).map(new Func1<BaseOnDemandItem, ContentData>() {
                    @Override
                    public ContentData call(BaseOnDemandItem item) {
                        return ContentDataFactory.fromOnDemandItem(item);
                    }
                });
    }


}
