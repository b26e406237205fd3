package com.symerex.client.connect.core.shop;

import android.util.Log;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.abtesting.ExperimentModel;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.offers.RawOffer;
import com.symerex.client.vending.subscriptions.PurchasedDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Single;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Helper class that decides what offer id to display in the offers list so that AB testing logic is satisfied
 * in an appropriate way based on some predefined rules.
 * <p>
 * Rules, when to display alternative offer:
 * <ul>
 * <li>If offer has never been purchased</li>
 * <li>If offer has been purchased, but subscription is in expired state</li>
 * </ul>
 * </p>
 */
public class ShopABHelper {

    private static final String TAG = ShopABHelper.class.getSimpleName();

    private static ShopABHelper sInstance;

    /**
     * Offer id to the id shown in its place, rebuilt on every ABMappingTransform run; originals
     * left untouched have no entry.
     */
    private Map<String, String> mCurrentMapping = new HashMap<>();

    /**
     * Get singleton instance of the ShopABHelper class.
     *
     * @return instance of the ShopABHelper class
     */
    public static ShopABHelper getInstance() {
        // Lazy and unsynchronized: two threads calling this at once for the first time can each
        // create an instance.
        if (sInstance == null) {
            sInstance = new ShopABHelper();
        }
        return sInstance;
    }

    /**
     * Get alternative offer id for a particular offer id, if alternative offer is present.
     *
     * @param offerId offer id to be replaced
     * @return offer id that should be displayed instead of the given one. This call returns an alternative, if it was
     * found. Otherwise the input offerId is returned.
     */
    public String getAlternativeOfferIfAvailable(String offerId) {
        // Before any transform has run, or after it cleared the map, every id maps to itself.
        String alternativeOfferId = mCurrentMapping.get(offerId);
        if (alternativeOfferId == null) {
            alternativeOfferId = offerId;
        }
        return alternativeOfferId;
    }

    /**
     * Transform that redistributes items in a shop offers list to satisfy AB testing logic.
     */
    public class ABMappingTransform implements Func1<List<RawOffer>, Observable<List<RawOffer>>> {

        @Override
        public Observable<List<RawOffer>> call(List<RawOffer> rawOffers) {
            // Duplicate offer ids collapse to the last RawOffer with that id.
            final Map<String, RawOffer> aggregatorRawOffersMap = convertRawOffersListToMap(rawOffers);
            // Only ids whose experiment value differs from the id itself end up in this map.
            final Map<String, String> abTestMappings = requestABMappings(aggregatorRawOffersMap.keySet());
            final Map<String, List<String>> relatedOffersMaps = new HashMap<>();
            final Map<String, PurchasedDetails> purchasedDetailsMap = new HashMap<>();

            VendingManager vendingManager = VendingManager.getInstance();
            // Obtain related offers and purchase details
            Single<Map<String, List<String>>> relatedOffersSingle = vendingManager
                    .requestRelatedOffersSingle(new ArrayList<>(aggregatorRawOffersMap.keySet()))
                    .doOnSuccess(new Action1<Map<String, List<String>>>() {
                        @Override
                        public void call(Map<String, List<String>> relatedOffersMapResult) {
                            relatedOffersMaps.putAll(relatedOffersMapResult);
                        }
                    })
                    .subscribeOn(Schedulers.io());
            Single<Map<String, PurchasedDetails>> purchasedDetailsSingle = vendingManager.requestPurchasedDetailsSingle()
                    .doOnSuccess(new Action1<Map<String, PurchasedDetails>>() {
                        @Override
                        public void call(Map<String, PurchasedDetails> purchasedDetailsMapResult) {
                            purchasedDetailsMap.putAll(purchasedDetailsMapResult);
                        }
                    })
                    .subscribeOn(Schedulers.io());

            // Both requests run on io threads and fill the outer maps through doOnSuccess; toList
            // waits for both, so the flatMap sees complete maps and ignores its own argument. An
            // error in either request fails the whole stream.
            return Observable.merge(
                    relatedOffersSingle.toObservable(),
                    purchasedDetailsSingle.toObservable())
                    .toList()
                    .flatMap(new Func1<List<Map<String, ? extends Object>>, Observable<List<RawOffer>>>() {
                        @Override
                        public Observable<List<RawOffer>> call(List<Map<String, ? extends Object>> maps) {
                            // Cleared just before rebuilding, so getAlternativeOfferIfAvailable
                            // never mixes ids from two runs, but returns identity results while
                            // the rebuild is in progress.
                            mCurrentMapping.clear();
                            return buildFinalRawOffersList(abTestMappings,
                                    purchasedDetailsMap,
                                    aggregatorRawOffersMap,
                                    relatedOffersMaps);
                        }
                    });
        }
    }

    /**
     * Redistribute shop offers list to satisfy AB testing logic.
     *
     * @param abTestMappings      AB testing mappings
     * @param purchasedDetailsMap mappings of offer ids to their purchased details
     * @param rawOffersMap        mapping between offer ids and raw offers instances
     * @param relatedOffersMap    all related offer ids mappings
     * @return Observable that represents a task to perform given redistribution logic of shop offers elements.
     */
    private Observable<List<RawOffer>> buildFinalRawOffersList(Map<String, String> abTestMappings,
                                                               Map<String, PurchasedDetails> purchasedDetailsMap,
                                                               Map<String, RawOffer> rawOffersMap,
                                                               Map<String, List<String>> relatedOffersMap) {

        StringBuilder sb;

        sb = new StringBuilder();
        sb.append("AB Pricing Test: Original offers from aggregator: ").append(rawOffersMap);

        // Step 1. Replace ALL not purchased offers, that have alternatives with alternatives in the list
        // Step 2. Replace all offers, which purchased status is expired with alternative offers in the original list
        Iterator<String> abTestKeysIterator = abTestMappings.keySet().iterator();
        // Iterates abTestMappings rather than rawOffersMap, so entries added or removed in
        // rawOffersMap during the loop do not disturb iteration.
        while (abTestKeysIterator.hasNext()) {
            String originalOfferId = abTestKeysIterator.next();
            final PurchasedDetails purchasedDetailsForOriginalPack = purchasedDetailsMap.get(originalOfferId);
            // A null status means either no purchase record or a status string fromString did not
            // recognise; both count as not purchased.
            VendingConstants.PURCHASED_STATUS status = purchasedDetailsForOriginalPack == null ? null : VendingConstants.PURCHASED_STATUS.fromString(purchasedDetailsForOriginalPack.getStatus());
            if (status == null || status == VendingConstants.PURCHASED_STATUS.EXPIRED) {
                // Replace alternative offer id only if purchase details is not present or status is expired
                String alternativeOfferId = abTestMappings.get(originalOfferId);
                RawOffer originalRawOffer = rawOffersMap.get(originalOfferId);
                // The alternative takes over the original's thumbnail and display position, so it
                // occupies the same slot in the list. Insert first, then remove: if the
                // alternative id equals the original this still removes the entry, but
                // requestABMappings never yields such a pair.
                rawOffersMap.put(alternativeOfferId, new RawOffer(
                        alternativeOfferId,
                        originalRawOffer.getThumbnailId(),
                        originalRawOffer.getThumbnailFormats(),
                        originalRawOffer.getDisplayPosition()));
                rawOffersMap.remove(originalOfferId);
                mCurrentMapping.put(originalOfferId, alternativeOfferId);
            }
        }

        // Step 3. Restore purchased offers instead of their groups
        Iterator<String> purchasedDetailsIterator = purchasedDetailsMap.keySet().iterator();
        // Runs after the A/B swap so it sees the already replaced offers; a purchased offer
        // outside any A/B group is restored in place of whichever related offer is in the list.
        while (purchasedDetailsIterator.hasNext()) {
            String purchasedOfferId = purchasedDetailsIterator.next();
            List<String> relatedOffers = relatedOffersMap.get(purchasedOfferId);
            RawOffer purchasedOfferOriginalRawOffer = rawOffersMap.get(purchasedOfferId);
            // Skipped when the purchased offer or any of its related offers is part of the A/B
            // test, so this step only restores purchased offers that left the list for reasons
            // other than this experiment.
            if (purchasedOfferOriginalRawOffer == null && relatedOffers != null && !abTestHasOfferFromRelatedOffers(abTestMappings, purchasedOfferId, relatedOffers)) {
                // Original offer is not present in the list. Winner is somewhere in related offers array
                RawOffer winnerRawOffer = null;
                // Find winner
                for (String relatedOffer : relatedOffers) {
                    // The first related offer in list order that is present wins; order of
                    // relatedOffers therefore decides which slot is taken.
                    if (rawOffersMap.containsKey(relatedOffer)) {
                        winnerRawOffer = rawOffersMap.get(relatedOffer);
                        break;
                    }
                }
                if (winnerRawOffer != null) {
                    // Replace with purchased offer
                    rawOffersMap.put(purchasedOfferId, new RawOffer(
                            purchasedOfferId,
                            winnerRawOffer.getThumbnailId(),
                            winnerRawOffer.getThumbnailFormats(),
                            winnerRawOffer.getDisplayPosition()));
                    rawOffersMap.remove(winnerRawOffer.getOfferId());
                    // Maps the displaced offer to the purchased one so lookups by the shown id
                    // still resolve.
                    mCurrentMapping.put(winnerRawOffer.getOfferId(), purchasedOfferId);
                } else {
                    // This should not happen
                    Log.e(TAG, "AB Pricing Test: Winner offer is not found, while one of the alternatives was purchased! Purchased offer id: " + purchasedOfferId);
                }
            }
        }

        sb = new StringBuilder();
        sb.append("AB Pricing Test: AB Test mappings: ").append(abTestMappings);
        sb = new StringBuilder();
        sb.append("AB Pricing Test: Related offers: ").append(relatedOffersMap);
        sb = new StringBuilder();
        sb.append("AB Pricing Test: Purchase details: ").append(purchasedDetailsMap);
        sb = new StringBuilder();
        sb.append("AB Pricing Test: Final modified list of offers: ").append(rawOffersMap);
        // Order follows HashMap iteration, not display position; callers that need ordering must
        // sort by getDisplayPosition.
        return Observable.from(rawOffersMap.values()).toList();
    }

    /**
     * Check if AB test has an offer id from related offers list
     *
     * @param abTestMappings AB test mappings
     * @param offerKey       essential offer id which is checked against ab testing mapping
     * @param relatedOffers  related offer ids
     * @return true if AB testing mapping contains either offerKey or at least one related offer, false otherwise
     */
    private boolean abTestHasOfferFromRelatedOffers(Map<String, String> abTestMappings, String offerKey, List<String> relatedOffers) {
        if (abTestMappings.containsKey(offerKey)) {
            return true;
        }
        for (String relatedOffer : relatedOffers) {
            if (abTestMappings.containsKey(relatedOffer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create map out of raw offers list
     *
     * @param rawOffers raw offers list
     * @return map of raw offers, where keys are offer ids and values are corresponding raw offer classes
     */
    private Map<String, RawOffer> convertRawOffersListToMap(List<RawOffer> rawOffers) {
        Map<String, RawOffer> offerMap = new HashMap<>();
        for (RawOffer rawOffer : rawOffers) {
            offerMap.put(rawOffer.getOfferId(), rawOffer);
        }
        return offerMap;
    }

    /**
     * Get AB testing mappings for the list of offer ids
     *
     * @param aggregatorOfferIds offer ids to search for in a mapping.
     * @return map, where each key, value pair tells if an original offer id should be replaced with an alternative
     * offer id.
     */
    private Map<String, String> requestABMappings(Set<String> aggregatorOfferIds) {
        ExperimentModel experimentModel = AppManager.getModels().getExperimentModel();

        Map<String, String> resultMap = new HashMap<>();
        for (String offerId : aggregatorOfferIds) {
            // Experiment key is "offer_id_" plus the id, e.g. "offer_id_abc"; the id itself is the
            // default, so a missing experiment means no replacement.
            String experimentModelValue = experimentModel.getValue("offer_id_" + offerId, offerId);
            if (!experimentModelValue.equals(offerId)) {
                resultMap.put(offerId, experimentModelValue);
            }
        }
        return resultMap;
    }
}
