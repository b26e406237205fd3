/*
 * Content source for networks. It searches the on-demand service with a network facet, collects
 * the entry names of the NETWORK navigators, asks the network data provider to prefetch those
 * networks, and emits one ContentData for each network that has images, up to mMaxResults. The
 * request data must be a SearchRequest.Builder; other data yields an error observable.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.networks.NetworksDataProvider;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NavigatorEntry;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

class NetworksDataSource extends ContentDataSource {

    protected NetworksDataSource() {
        super(Type.NETWORK);
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public Object createRequestData() {
        // Covers both VOD and channel media so that networks from either appear in the facet.
        return new SearchRequest.Builder()
                .ofType(SearchRequest.MediaType.VOD)
                .ofType(SearchRequest.MediaType.CHANNEL)
                .withFacet(SearchRequest.Facet.NETWORK);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected Observable<ContentData> createObservable(Object requestData) {
        if (!(requestData instanceof SearchRequest.Builder)) {
            return Observable.<ContentData>error(new SimpleException("RequestData is not a SearchRequest.Builder!"));
        }

        // Built once per createObservable call, so later changes to the builder do not affect this
        // request.
        SearchRequest request = ((SearchRequest.Builder) requestData).build();

        // Get list of navigators.
        return AppManager.getModels().getOnDemand()
                .searchNetworks(request)
                .flatMap(new Func1<List<Navigator>, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(List<Navigator> navigators) {
                        Observable<ContentData> observable;
                        // No navigators means the source completes with nothing rather than
                        // failing.
                        if (MobiUtil.isEmpty(navigators)) {
                            observable = Observable.empty();
                        } else {
                            // Get list of networks.
                            final List<String> refIDs = new ArrayList<>();
                            for (Navigator navigator : navigators) {
                                // Navigator names are matched to facets after upper-casing, and
                                // only entries under the NETWORK facet are used.
                                SearchRequest.Facet facet = SearchRequest.Facet.valueOf(navigator.name.toUpperCase());
                                if (facet == SearchRequest.Facet.NETWORK) {
                                    for (NavigatorEntry entry : navigator.entries) {
                                        refIDs.add(entry.name);
                                    }
                                }
                            }

                            // The prefetch starts only when the observable is subscribed and its
                            // callback drives the subscriber directly, so items are emitted on
                            // whatever thread the provider calls back on.
                            observable = Observable.create(new Observable.OnSubscribe<ContentData>() {
                                @Override
                                public void call(final Subscriber<? super ContentData> subscriber) {
                                    // Prefetch network data.
                                    AppManager.getModels().getNetworkDataProvider()
                                            .prefetchNetworkData(refIDs, new NetworksDataProvider.NetworkDataListener() {
                                                @Override
                                                public void onNetworkDataResponseSuccess(List<NetworkData> networkDataList) {
                                                    int count = 0;
                                                    boolean hasMoreData = false;

                                                    for (NetworkData network : networkDataList) { // Convert data to ContentData.
                                                        // Stops emitting once unsubscribed, but still
                                                        // records the has-more flag and completes.
                                                        if (subscriber.isUnsubscribed()) { // Break if subscriber is unsubscribed.
                                                            break;
                                                        }

                                                        // We already have enough elements, break the loop.
                                                        if (mMaxResults != -1 && count >= mMaxResults) {
                                                            hasMoreData = true;
                                                            break;
                                                        }

                                                        if (network != null && MobiUtil.hasFirstItem(network.images)) {
                                                            subscriber.onNext(ContentDataFactory.fromNetwork(network));
                                                            count++;
                                                        }
                                                    }

                                                    setHasMoreData(hasMoreData);
                                                    subscriber.onCompleted();
                                                }

                                                @Override
                                                public void onNetworkDataResponseFailed(String errMsg) {
                                                    // A provider failure is passed on as a DATA_ERROR
                                                    // carrying the provider's message.
                                                    subscriber.onError(new SimpleException(ErrorType.DATA_ERROR, errMsg));
                                                }
                                            });
                                }
                            });
                        }
                        return observable;
                    }
                });
    }
}
