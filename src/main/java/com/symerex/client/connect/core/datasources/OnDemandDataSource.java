/*
 * Base for data sources that page through the on-demand search service; a subclass only supplies
 * the SearchRequest.Builder from createRequestData, as SeriesDataSource does. createObservable
 * narrows that builder to the current page and runs the search. It records from each response
 * whether another page exists and converts every returned item with ContentDataFactory.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import rx.Observable;
import rx.functions.Func1;

abstract class OnDemandDataSource extends ContentDataSource {

    protected OnDemandDataSource(Type dataSourceType) {
        super(dataSourceType);
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    protected Observable<ContentData> createObservable(Object requestData) {
        Observable<ContentData> data;
        // Any other request object yields an error stream instead of a search.
        if (!(requestData instanceof SearchRequest.Builder)) {
            data = Observable.error(new SimpleException("RequestData is not a SearchRequest.Builder!"));
        } else {
            SearchRequest.Builder requestBuilder = (SearchRequest.Builder) requestData;
            // A max of -1 means all items are retrieved, so no range is applied
            if (mMaxResults != -1) {
                // The range is written into the caller's builder object itself.
                requestBuilder.inRange(getOffset(), mMaxResults);
            }
            data = AppManager.getModels().getOnDemand()
                    .search(requestBuilder.build())
                    .flatMap(new Func1<OnDemandResponse, Observable<BaseOnDemandItem>>() {
                        @Override
                        public Observable<BaseOnDemandItem> call(OnDemandResponse response) {
                            // The response decides paging, so an empty page can still report more
                            // data.
                            setHasMoreData(response.hasMoreData());
                            return MobiUtil.hasFirstItem(response.getItems()) ? Observable.from(response.getItems()) : Observable.<BaseOnDemandItem>empty();
                        }
                    }).map(new Func1<BaseOnDemandItem, ContentData>() {
                        @Override
                        public ContentData call(BaseOnDemandItem item) {
                            return ContentDataFactory.fromOnDemandItem(item);
                        }
                    });
        }
        return data;
    }

    /**
     * Redeclared abstract so each subclass must supply its own builder.
     */
    @Override
    public abstract Object createRequestData();
}
