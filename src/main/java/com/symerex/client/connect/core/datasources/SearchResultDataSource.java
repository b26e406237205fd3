/*
 * Runs an on-demand search one page at a time and emits the hits as ContentData, while also
 * keeping the total hit count the service reports. Each call sets the page range on the caller's
 * builder from getOffset and mMaxResults. The response then sets hasMoreData and mTotalResults,
 * and getTotalResults exposes the total to callers.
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

/**
 * ContentDataSource for retrieving on demand search.
 */
public class SearchResultDataSource extends ContentDataSource {
    /**
     * Stays 0 until a page with items arrives.
     */
    private int mTotalResults = 0;

    protected SearchResultDataSource() {
        super(Type.SEARCH_RESULT);
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    protected Observable<ContentData> createObservable(Object requestData) {
        Observable<ContentData> data;
        if (!(requestData instanceof SearchRequest.Builder)) {
            data = Observable.error(new SimpleException("RequestData is not a SearchRequest.Builder!"));
        } else {
            SearchRequest.Builder builder = (SearchRequest.Builder) requestData;
            // The range is always applied here; unlike OnDemandDataSource, there is no exception
            // for a max of -1.
            SearchRequest request = builder.inRange(getOffset(), mMaxResults).build();
            data = AppManager.getModels().getOnDemand()
                    .search(request)
                    .flatMap(new Func1<OnDemandResponse, Observable<BaseOnDemandItem>>() {
                        @Override
                        public Observable<BaseOnDemandItem> call(OnDemandResponse onDemandResponse) {
                            // An empty page overrides the response flag and ends paging. The total
                            // is updated only from pages that have items, so an empty page leaves
                            // the last total in place.
                            setHasMoreData(onDemandResponse.hasMoreData());
                            if (MobiUtil.isEmpty(onDemandResponse.getItems())) {
                                setHasMoreData(false);
                                return Observable.empty();
                            } else {
                                setTotalResults(onDemandResponse.getTotalResults());
                                return Observable.from(onDemandResponse.getItems());
                            }
                        }
                    })
                    .map(new Func1<BaseOnDemandItem, ContentData>() {
                        @Override
                        public ContentData call(BaseOnDemandItem baseOnDemandItem) {
                            return ContentDataFactory.fromOnDemandItem(baseOnDemandItem);
                        }
                    })
                    .filter(new Func1<ContentData, Boolean>() {
                        // Drops rows for which fromOnDemandItem returned null, so fewer rows than
                        // items may reach the subscriber.
                        @Override
                        public Boolean call(ContentData contentData) {
                            return contentData != null;
                        }
                    });
        }
        return data;
    }

    public int getTotalResults() {
        return mTotalResults;
    }

    private void setTotalResults(int totalResults) {
        mTotalResults = totalResults;
    }
}
