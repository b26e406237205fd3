/*
 * Loads every item of one content type that belongs to an offer's SKUs and passes the list or the
 * error to the activity's listener. The type is fixed when the model is built. loadRelatedContent
 * builds a request from the offer's SKU ids, runs it on the io scheduler and delivers the result
 * on the main thread.
 */
package com.symerex.client.connect.mobile.shop;

import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.shop.ExtendedOffer;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Model class for {@link OfferDetailsChildActivity} to load data from the server.
 */
public class OfferDetailsChildModel extends BaseOfferDetailsModel {

    /**
     * Interface for {@link OfferDetailsChildActivity} to receive the following callback methods.
     */
    public interface ModelListener extends BaseModelListener {
        /**
         * Receives the complete list of items in one call, on the main thread.
         */
        void onDataLoaded(List<ContentData> data);
        /**
         * Called on the main thread when the content request fails. The returned Completable then
         * completes normally instead of failing.
         */
        void onDataFailedToLoad(Throwable throwable);
    }

    /**
     * Picks both the data source and the request form used in loadOfferContent.
     */
    private ContentDataSource.Type mContentType;

    /**
     * The listener is accepted as a BaseModelListener, but the callbacks cast it to ModelListener,
     * so it must implement that interface.
     */
    public OfferDetailsChildModel(BaseModelListener listener, ContentDataSource.Type type) {
        super(listener);
        mContentType = type;
    }

    @Override
    protected Completable loadRelatedContent(final ExtendedOffer offer, HomeScreenResponse.Tiles aggregatorOfferData) {
        // The second parameter is not used. Because of onErrorComplete, this Completable always
        // completes, and a failure is reported only through onDataFailedToLoad.
        return Completable.fromObservable(loadOfferContent(offer.getOfferDetails().getSkus(), mContentType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<ContentData>>() {
                    @Override
                    public void call(List<ContentData> data) {
                        ((ModelListener) mModelListener).onDataLoaded(data);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ((ModelListener) mModelListener).onDataFailedToLoad(throwable);
                    }
                }))
                .onErrorComplete();
    }

    private Observable<List<ContentData>> loadOfferContent(List<String> skuIds, ContentDataSource.Type type) {
        // The factory picks the data source for the given content type.
        ContentDataSource dataSource = ContentDataSourceFactory.createSource(type);
        Object request;
        // Channels need a ChannelRequestInfo for all channels, narrowed to the given SKU ids.
        if (type == ContentDataSource.Type.CHANNEL) {
            ChannelRequestInfo channelInfo = new ChannelRequestInfo(
                    ChannelRequestInfo.RequestType.CHANNEL_ALL, null, null);
            channelInfo.setSkuIds(skuIds);
            request = channelInfo;
        } else {
            // Other types start from the source's own request. Only a SearchRequest.Builder gets
            // the sku_ids filter, built from the ids joined by MobiUtil.listToCSV. Any other
            // request object is sent unfiltered.
            request = dataSource.createRequestData();
            if (request instanceof SearchRequest.Builder) {
                ((SearchRequest.Builder) request).applyingFilter(
                        "sku_ids", MobiUtil.listToCSV(skuIds));
            }
        }
        // toList gathers every emitted item into one list, which is emitted once when the source
        // completes.
        return dataSource.getData(request).toList();
    }
}
