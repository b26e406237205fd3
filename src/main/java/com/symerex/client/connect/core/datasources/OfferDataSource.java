/*
 * Turns the offers held by VendingManager into a one-shot stream of ContentData rows for the OFFER
 * type. createObservable builds an OfferRequest from the OfferRequest.Builder it is given and
 * takes the offer map's values. It then drops offers that fail the suspension rule or any active
 * filter list, sorts the rest by the request's sort type and maps each one through
 * ContentDataFactory. The inherited hasMoreData flag is cleared as soon as the offers are emitted,
 * so later calls return an empty stream, and nothing in this class sets it back.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.mobile.shop.ShopUtils;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

class OfferDataSource extends ContentDataSource {
    /**
     * Source of the offer map: the shared VendingManager instance unless another one is passed to
     * the second constructor.
     */
    private VendingManager mVendingManager;

    OfferDataSource() {
        this(VendingManager.getInstance());
    }

    OfferDataSource(VendingManager vendingManager) {
        super(Type.OFFER);
        mVendingManager = vendingManager;
    }

    @Override
    protected Observable<ContentData> createObservable(Object requestData) {
        Observable<ContentData> data;
        // Offers arrive as one full batch, so once a load has run and cleared the flag there is no
        // further page to fetch.
        if (!hasMoreData()) {
            data = Observable.empty();
        } else if (!(requestData instanceof OfferRequest.Builder)) {
            data = Observable.error(new SimpleException("RequestData is not a OfferRequest.Builder!"));
        } else {
            // build() returns the builder's own OfferRequest instance, so the lists read below are
            // the same lists the builder filled.
            final OfferRequest offerRequest = ((OfferRequest.Builder) requestData).build();
            final List<String> purchaseTypes = offerRequest.getPurchaseTypes();
            // Each list filter is switched on only when MobiUtil.isValid accepts its list;
            // otherwise that criterion lets every offer through.
            final boolean isPurchaseTypesFilterApplicable = MobiUtil.isValid(purchaseTypes);
            final List<String> purchaseStates = offerRequest.getPurchasedStates();
            final boolean isPurchaseStatesFilterApplicable = MobiUtil.isValid(purchaseStates);
            final List<String> catalogNames = offerRequest.getCatalogNames();
            final boolean isCatalogNamesFilterApplicable = MobiUtil.isValid(catalogNames);
            // Both comparators are fetched up front, and the sort step picks one of them for each
            // comparison.
            final Comparator<Offer> createdTimeComparator =  ShopUtils.getSortingByCreatedTimeComparator();
            final Comparator<Offer> displayPositionComparator = ShopUtils.getSortingByDisplayPositionComparator();

            // getOffers().values() is called now, when createObservable runs, rather than when the
            // stream is subscribed.
            data = Observable.just(mVendingManager.getOffers().values())
                    .flatMap(new Func1<Collection<Offer>, Observable<Offer>>() {
                        @Override
                        public Observable<Offer> call(Collection<Offer> offers) {
                            // The flag is cleared on emission, before filtering, so even a load
                            // that ends with zero matching offers counts as the final page.
                            setHasMoreData(false);
                            return Observable.from(offers);
                        }
                    })
                    .filter(new Func1<Offer, Boolean>() {
                        // An offer passes only if it survives every check: a suspended offer stays
                        // when it is in trial or purchased, and each active list filter needs the
                        // offer's value to be in that list. Example: with catalogNames ["x"] and
                        // no other lists, an unsuspended offer from catalog "y" is dropped.
                        @Override
                        public Boolean call(Offer offer) {
                            //If the offer is suspended, not in trial and not purchased, then remove it
                            if (offer.getOfferDetails().isSuspended() &&
                                    !offer.isInTrial() && !offer.isPurchased()) {
                                return false;
                            }

                            if (isCatalogNamesFilterApplicable
                            && !catalogNames.contains(offer.getOfferDetails().getThirdPartyCatalogName())) {
                                return false;
                            }

                            if (isPurchaseTypesFilterApplicable &&
                                    !purchaseTypes.contains(offer.getOfferDetails().getPurchaseType())) {
                                return false;
                            }
                            // The check uses the name() string of the offer's purchase state and
                            // List.contains, so request entries must equal those names exactly.
                            if (isPurchaseStatesFilterApplicable &&
                                    !purchaseStates.contains(offer.getPurchaseState().name())) {
                                return false;
                            }
                            return true;
                        }
                    })
                    .toSortedList(new Func2<Offer, Offer, Integer>() {
                        @Override
                        public Integer call(Offer lhs, Offer rhs) {
                            // The sort type is read on every comparison: CREATED_TIME picks the
                            // created-time comparator, and any other value, such as
                            // DEFAULT_DISPLAY_POSITION, picks the display-position one.
                            if (offerRequest.getSortType() == OfferRequest.CREATED_TIME) {
                                return createdTimeComparator.compare(lhs, rhs);
                            } else {
                                return displayPositionComparator.compare(lhs, rhs);
                            }
                        }
                    })
                    .flatMap(new Func1<List<Offer>, Observable<Offer>>() {
                        // toSortedList emits one list only after every filtered offer has arrived;
                        // this step splits that list back into single offers in sorted order.
                        @Override
                        public Observable<Offer> call(List<Offer> offers) {
                            return Observable.from(offers);
                        }
                    })
                    .map(new Func1<Offer, ContentData>() {
                        @Override
                        public ContentData call(Offer offer) {
                            return ContentDataFactory.fromOffer(offer);
                        }
                    });
        }
        return data;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
}
