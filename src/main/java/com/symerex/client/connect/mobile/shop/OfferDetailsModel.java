/*
 * Builds the content sections of a shop offer's details page and hands them to the listener as one
 * ordered list. A promoted section is built from the aggregator tiles. If the offer has SKU ids,
 * one summary section each is also loaded for series, movies, channels and clips. The sources are
 * merged, sorted by mSortingOrder and delivered on the main thread. Each source turns its own
 * error into a section without data, so one failed type does not remove the other sections.
 */
package com.symerex.client.connect.mobile.shop;

import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.shop.ExtendedOffer;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class OfferDetailsModel extends BaseOfferDetailsModel {

    /**
     * The listener must implement this interface, because loadRelatedContent casts mModelListener
     * to it.
     */
    public interface ModelListener extends BaseModelListener {
        void onSectionsLoaded(List<OfferContentSection> offerContentSections);
        void onSectionsFailedToLoad(Throwable throwable);
    }

    // Order in which the loaded sections are sorted.
    private final List<ContentDataSource.Type> mSortingOrder =
            new ArrayList<>(Arrays.asList(
                    ContentDataSource.Type.AGGREGATOR_LIST,
                    ContentDataSource.Type.SERIES,
                    ContentDataSource.Type.MOVIE,
                    ContentDataSource.Type.CHANNEL,
                    ContentDataSource.Type.CLIP));

    public OfferDetailsModel(ModelListener listener) {
        super(listener);
    }

    @Override
    protected Completable loadRelatedContent(final ExtendedOffer offer, HomeScreenResponse.Tiles aggregatorOfferData) {
        List<String> skuIds = offer.getOfferDetails().getSkus();
        String offerId = offer.getOfferId();
        // The promoted section is always loaded. The four summary sections are added only when
        // MobiUtil.isValid accepts the SKU list.
        Observable<OfferContentSection> offerContentObservable =
                loadPromotedContent(offerId, aggregatorOfferData);
        if (MobiUtil.isValid(skuIds)) {
            // The merged sources can finish in any order, which is why the result is sorted
            // afterwards and not taken in arrival order.
            offerContentObservable = Observable.merge(
                    offerContentObservable,
                    loadSummarySection(offerId, skuIds, ContentDataSource.Type.SERIES),
                    loadSummarySection(offerId, skuIds, ContentDataSource.Type.MOVIE),
                    loadSummarySection(offerId, skuIds, ContentDataSource.Type.CHANNEL),
                    loadSummarySection(offerId, skuIds, ContentDataSource.Type.CLIP));
        }

        // toSortedList waits for every merged source to complete and then emits a single sorted
        // list.
        return Completable.fromObservable(offerContentObservable
                .toSortedList(new Func2<OfferContentSection, OfferContentSection, Integer>() {
                    @Override
                    public Integer call(OfferContentSection lhs, OfferContentSection rhs) {
                        // Rank is the type's index in mSortingOrder. A type missing from that list
                        // gets -1 from indexOf and sorts first.
                        int lhsId = mSortingOrder.indexOf(lhs.getType());
                        int rhsId = mSortingOrder.indexOf(rhs.getType());

                        int result;
                        // The result is only the sign of the comparison. For example, SERIES
                        // (index 1) against CHANNEL (index 3) gives -1, so series come before
                        // channels.
                        if (lhsId < rhsId) {
                            result = -1;
                        } else if (lhsId == rhsId) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<OfferContentSection>>() {
                    // Runs on the main thread because of the observeOn before it, so the listener
                    // can update views.
                    @Override
                    public void call(List<OfferContentSection> offerContentSections) {
                        ((ModelListener) mModelListener).onSectionsLoaded(offerContentSections);
                    }
                }).doOnError(new Action1<Throwable>() {
                    // Unlike OfferDetailsChildModel, this error is still passed on to the returned
                    // Completable after the listener is told.
                    @Override
                    public void call(Throwable throwable) {
                        ((ModelListener) mModelListener).onSectionsFailedToLoad(throwable);
                    }
                }));
    }

    /**
     * The parameter named offer carries the offer id.
     */
    private Observable<OfferContentSection> loadPromotedContent(final String offer,
                                                                HomeScreenResponse.Tiles aggregatorOfferData) {
        // If aggregatorOfferData or its tile_items is null, the exception thrown inside map is
        // turned into an empty promoted section by onErrorReturn.
        return Observable.just(aggregatorOfferData)
                .map(new Func1<HomeScreenResponse.Tiles, List<Tile>>() {
                    @Override
                    public List<Tile> call(HomeScreenResponse.Tiles tiles) {
                        return tiles.tile_items;
                    }
                })
                .map(new Func1<List<Tile>, OfferContentSection>() {
                    @Override
                    public OfferContentSection call(List<Tile> tiles) {
                        List<ContentData> data = new ArrayList<>();
                        // Tiles are converted in their given order through
                        // ContentDataFactory.fromTile.
                        for (Tile tile : tiles) {
                            data.add(ContentDataFactory.fromTile(tile));
                        }
                        return new OfferContentSection(data, ContentDataSource.Type.AGGREGATOR_LIST, offer);
                    }
                })
                .onErrorReturn(new Func1<Throwable, OfferContentSection>() {
                    @Override
                    public OfferContentSection call(Throwable throwable) {
                        // The two-argument constructor, which takes no data list, keeps the
                        // AGGREGATOR_LIST slot in the sorted result even when the tiles cannot be
                        // read.
                        return new OfferContentSection(
                                ContentDataSource.Type.AGGREGATOR_LIST, offer);
                    }
                });
    }

    private Observable<OfferContentSection> loadSummarySection(final String offerId,
                                                               List<String> skuIds,
                                                               final ContentDataSource.Type type) {
        // The request is built the same way as in OfferDetailsChildModel.loadOfferContent.
        ContentDataSource dataSource = ContentDataSourceFactory.createSource(type);
        Object request;
        if (type == ContentDataSource.Type.CHANNEL) {
            ChannelRequestInfo channelInfo = new ChannelRequestInfo(
                    ChannelRequestInfo.RequestType.CHANNEL_ALL, null, null);
            channelInfo.setSkuIds(skuIds);
            request = channelInfo;
        } else {
            request = dataSource.createRequestData();
            if (request instanceof SearchRequest.Builder) {
                ((SearchRequest.Builder) request).applyingFilter(
                        "sku_ids", MobiUtil.listToCSV(skuIds));
            }
        }

        // Each summary request subscribes on the io scheduler, so the merged loads can run at the
        // same time. toList gathers a type's items into one section.
        return dataSource.getData(request).subscribeOn(Schedulers.io()).toList()
                .map(new Func1<List<ContentData>, OfferContentSection>() {
                    @Override
                    public OfferContentSection call(List<ContentData> contentData) {
                        return new OfferContentSection(contentData, type, offerId);
                    }
                })
                .onErrorReturn(new Func1<Throwable, OfferContentSection>() {
                    @Override
                    public OfferContentSection call(Throwable t) {
                        // A failed request becomes a section of the same type without data, so the
                        // merge and the sort still complete.
                        return new OfferContentSection(type, offerId);
                    }
                });
    }

}
