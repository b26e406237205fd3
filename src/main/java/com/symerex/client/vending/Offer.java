/*
 * Combines an offer's catalog details with the user's purchase record, if there is one, and
 * derives a purchase state from them. getPurchaseState makes the central decision, and isInTrial,
 * getExpirationTimeSeconds and toString build on it. String comparisons against the constants
 * ignore case. Most methods read mOfferDetails, so it must be non-null, while a null purchase
 * record means nothing has been bought.
 */
package com.symerex.client.vending;

import com.symerex.client.rest.data.DefaultConstants;
import com.symerex.client.vending.constants.VendingConstants.OFFER_TYPE;
import com.symerex.client.vending.constants.VendingConstants.PURCHASED_STATUS;
import com.symerex.client.vending.constants.VendingConstants.PURCHASE_STATE;
import com.symerex.client.vending.constants.VendingConstants.PURCHASE_TYPE;
import com.symerex.client.vending.constants.VendingConstants.TRIAL_TYPE;
import com.symerex.client.vending.offers.OfferDetails;
import com.symerex.client.vending.subscriptions.PurchasedDetails;

public class Offer {
    private OfferDetails mOfferDetails;
    private PurchasedDetails mPurchaseDetails;
    /**
     * Time at which the purchase data was requested; getExpirationTimeSeconds adds the remaining
     * duration to it.
     */
    private long mGetPurchasedRequestTime;

    public Offer(OfferDetails offerDetails, PurchasedDetails purchaseDetails, long getPurchasedRequestTime) {
        this.mOfferDetails = offerDetails;
        this.mPurchaseDetails = purchaseDetails;
        mGetPurchasedRequestTime = getPurchasedRequestTime;
    }

    public OfferDetails getOfferDetails() {
        return mOfferDetails;
    }

    public PurchasedDetails getPurchasedDetails() {
        return mPurchaseDetails;
    }

    /**
     * Free offers count as purchased without any record. Otherwise the record's status must be
     * ACTIVE or CANCELED, so a cancelled record that is still present counts as purchased.
     */
    public boolean isPurchased() {
        return OFFER_TYPE.FREE.getValue().equalsIgnoreCase(mOfferDetails.getOfferType())
                || (mPurchaseDetails != null
                && (PURCHASED_STATUS.ACTIVE.getValue().equalsIgnoreCase(mPurchaseDetails.getStatus())
                    || PURCHASED_STATUS.CANCELED.getValue().equalsIgnoreCase(mPurchaseDetails.getStatus())));
    }

    public boolean isInTrial() {
        return getPurchaseState().equals(PURCHASE_STATE.TRIAL_ACTIVE)
                || getPurchaseState().equals(PURCHASE_STATE.TRIAL_CANCELED);
    }

    public boolean isService() {
        return PURCHASE_TYPE.EXTERNAL_APP.getValue().equalsIgnoreCase(mOfferDetails.getPurchaseType());
    }

    public String getOfferId() {
        return mOfferDetails.getOfferId();
    }

    /**
     * Defaults to MRC_AVAILABLE, which is also the result for an unrecognised status (fromString
     * yielding null) and for any status the switch does not list. Free offers return FREE before
     * the record is read. With a record, ACTIVE and CANCELED split into trial or paid states by
     * whether trial time remains; for example, ACTIVE with 0 trial time left is MRC_ACTIVE.
     */
    public PURCHASE_STATE getPurchaseState() {
        PURCHASE_STATE purchaseState = PURCHASE_STATE.MRC_AVAILABLE;
        if (OFFER_TYPE.FREE.getValue().equalsIgnoreCase(mOfferDetails.getOfferType())) {
            purchaseState = PURCHASE_STATE.FREE;
        } else if (mPurchaseDetails == null) {
            if (hasTrial()) {
                purchaseState = PURCHASE_STATE.TRIAL_AVAILABLE;
            }
        } else {
            PURCHASED_STATUS status = PURCHASED_STATUS.fromString(mPurchaseDetails.getStatus());
            if (status != null) {
                switch (status) {
                    case ACTIVE:
                        if (mPurchaseDetails.getTrialRemainingDuration() > 0) {
                            purchaseState = PURCHASE_STATE.TRIAL_ACTIVE;
                        } else {
                            purchaseState = PURCHASE_STATE.MRC_ACTIVE;
                        }
                        break;
                    case SCHEDULED:
                        purchaseState = PURCHASE_STATE.PREPAID;
                        break;
                    case CANCELED:
                        if (mPurchaseDetails.getTrialRemainingDuration() > 0) {
                            purchaseState = PURCHASE_STATE.TRIAL_CANCELED;
                        } else {
                            purchaseState = PURCHASE_STATE.MRC_CANCELED;
                        }
                        break;
                    case EXPIRED:

                        // An expired purchase reopens a trial only if that purchase did not use
                        // one and the offer still defines a trial; otherwise the offer is simply
                        // available again.
                        if (!mPurchaseDetails.getHasTrial() && hasTrial()) {
                            purchaseState = PURCHASE_STATE.TRIAL_AVAILABLE;
                        }
                        break;
                }
            }
        }
        return purchaseState;
    }

    /**
     * Only the OPT_OUT and OPT_IN trial types count as having a trial.
     */
    private boolean hasTrial() {
        return TRIAL_TYPE.OPT_OUT.getValue().equalsIgnoreCase(mOfferDetails.getTrialType())
                || TRIAL_TYPE.OPT_IN.getValue().equalsIgnoreCase(mOfferDetails.getTrialType());
    }

    /**
     * Returns -1 for any state not listed below, including FREE, TRIAL_CANCELED and the available
     * states. For paid active or cancelled subscriptions, the remaining duration is added to the
     * request time, so 1,000 plus 500 gives 1,500. When the remaining duration equals
     * DefaultConstants.LONG_VALUE, the result is 0.
     */
    public long getExpirationTimeSeconds() {
        long expirationTime = -1L;
        switch (getPurchaseState()) {
            case TRIAL_ACTIVE:
                expirationTime = mPurchaseDetails.getTrialEndTime();
                break;
            case MRC_ACTIVE:
            case MRC_CANCELED:
                if (mPurchaseDetails.getRemainingDuration() != DefaultConstants.LONG_VALUE.longValue()) {
                    expirationTime = mGetPurchasedRequestTime
                            + mPurchaseDetails.getRemainingDuration();
                } else {
                    expirationTime = 0L;
                }
                break;
            case FREE:
                break;
        }
        return expirationTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Offer{");
        sb.append("OfferDetails=[").append(mOfferDetails != null ? mOfferDetails.toString() : "null").append(']');
        sb.append(", PurchaseDetails=[").append(mPurchaseDetails != null ? mPurchaseDetails.toString() : "null").append(']');
        // Calls getPurchaseState and getExpirationTimeSeconds, so printing needs the same non-null
        // offer details that those methods need.
        sb.append(", purchaseState=").append(getPurchaseState().toString());
        sb.append(", isPurchased=").append(isPurchased());
        sb.append(", expirationTimeInSeconds=").append(getExpirationTimeSeconds());
        sb.append('}');
        return sb.toString();
    }
}
