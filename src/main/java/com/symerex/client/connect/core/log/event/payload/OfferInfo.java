/*
 * Summarizes a list of offer details into four fields of JSON text or labels. update passes the
 * same list to one helper per field. Each helper maps the list element by element with an RxJava
 * Observable, gathers the results with toList and blocks for that single list, so the output keeps
 * the input order. Trial availability also looks up each offer through the VendingManager
 * singleton to read its purchase state.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.functions.Func1;
import rx.observables.BlockingObservable;

public class OfferInfo {

    public String OfferID = "";
    public String OfferType = "";
    public String TrialAvailability = "";
    public String OfferPrice = "";

    /**
     * For offers A1 free and B2 subscription, OfferID becomes ["A1","B2"], OfferType becomes "Free
     * & Paid", and OfferPrice holds the two billing prices in the same order.
     */
    public void update(List<OfferDetails> offerDetailsList) {
        OfferID = new JSONArray(getOfferIds(offerDetailsList)).toString();
        OfferType = getOfferType(offerDetailsList);
        TrialAvailability = new JSONArray(getTrialAvailabilityTypes(offerDetailsList)).toString();
        OfferPrice = new JSONArray(getBillingPrices(offerDetailsList)).toString();
    }

    private List<String> getOfferIds(List<OfferDetails> offerDetailsList) {
        // toList emits exactly one list, which is empty for an empty input, so this returns the
        // mapped list; the empty default covers a source that emits nothing.
        List<String> offerIds = BlockingObservable.from(Observable.from(offerDetailsList)
                .map(new Func1<OfferDetails, String>() {
                    @Override
                    public String call(OfferDetails offerDetails) {
                        return offerDetails.getOfferId();
                    }
                })
                .toList())
                .singleOrDefault(Collections.<String>emptyList());

        return offerIds;
    }

    private String getOfferType(List<OfferDetails> offerDetailsList) {
        String offerType = "";

        List<String> offerTypes = BlockingObservable.from(Observable.from(offerDetailsList)
                .map(new Func1<OfferDetails, String>() {
                    @Override
                    public String call(OfferDetails offerDetails) {
                        return offerDetails.getOfferType();
                    }
                })
                .toList())
                .singleOrDefault(Collections.<String>emptyList());

        // The label stays empty unless MobiUtil.isValid accepts the list.
        if (MobiUtil.isValid(offerTypes)) {
            // Free & Paid needs both free and subscription present; subscription alone gives Paid;
            // any other mix, such as only free or an unrecognized type, gives Free.
            if (offerTypes.contains("free") && offerTypes.contains("subscription")) {
                offerType = "Free & Paid";
            } else if (offerTypes.contains("subscription")) {
                offerType = "Paid";
            } else {
                offerType = "Free";
            }
        }

        return offerType;
    }

    private List<String> getTrialAvailabilityTypes(final List<OfferDetails> offerDetailsList) {
        // Held in a final local so the anonymous Func1 can capture it, and fetched once instead of
        // once per element.
        final VendingManager vendingManager = VendingManager.getInstance();

        List<String> trialAvailabilityTypes = BlockingObservable.from(Observable.from(offerDetailsList)
                .map(new Func1<OfferDetails, String>() {
                    @Override
                    public String call(OfferDetails offerDetails) {
                        // The purchase state is read from the Offer resolved by id, not from the
                        // detail object.
                        Offer o = vendingManager.getOffer(offerDetails.getOfferId());
                        return getTrialAvailabilityType(o.getPurchaseState());
                    }
                })
                .toList())
                .singleOrDefault(Collections.<String>emptyList());

        return trialAvailabilityTypes;
    }

    private String getTrialAvailabilityType(VendingConstants.PURCHASE_STATE purchaseState) {
        String trialAvailabilityType;

        // Switching on a null purchase state throws a NullPointerException. An available or active
        // trial reports Trial, a canceled trial reports Premium, and unlisted states give an empty
        // string.
        switch (purchaseState) {
            case FREE:
                trialAvailabilityType = "Basic";
                break;

            case TRIAL_AVAILABLE:
            case TRIAL_ACTIVE:
                trialAvailabilityType = "Trial";
                break;

            case TRIAL_CANCELED:
                trialAvailabilityType = "Premium";
                break;

            default:
                trialAvailabilityType = "";
        }

        return trialAvailabilityType;
    }

    private List<String> getBillingPrices(List<OfferDetails> offerDetailsList) {
        List<String> billingPrices = BlockingObservable.from(Observable.from(offerDetailsList)
                .map(new Func1<OfferDetails, String>() {
                    @Override
                    public String call(OfferDetails offerDetails) {
                        return offerDetails.getBillingPrice();
                    }
                })
                .toList())
                .singleOrDefault(Collections.<String>emptyList());

        return billingPrices;
    }
}
