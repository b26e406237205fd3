/*
 * Read-only view over a PurchasedData record: each getter returns one field of the wrapped object,
 * and toString prints all of them. The wrapped object is stored by reference as passed to the
 * constructor, so markAsCancelled, callable only within the package, changes status and remaining
 * durations in place, and any other holder of the same PurchasedData sees the change.
 */
package com.symerex.client.vending.subscriptions;

import com.symerex.client.rest.data.PurchasedData;

import java.util.List;

/**
 * Data about a purchase event.
 */
public class PurchasedDetails {
    /**
     * Never null-checked, so if null is passed to the constructor every getter, toString and
     * markAsCancelled throw NullPointerException.
     */
    private PurchasedData mPurchasedData;

    public PurchasedDetails( PurchasedData origData ) {
        this.mPurchasedData = origData;
    }

    public long getId() {
        return this.mPurchasedData.id;
    }

    public String getType() {
        return this.mPurchasedData.type;
    }

    public String getOfferId() {
        return this.mPurchasedData.offer_id;
    }

    public String getOfferType() {
        return this.mPurchasedData.offer_type;
    }

    public long getCreatedTime() {
        return this.mPurchasedData.created_time;
    }

    public long getRemainingDuration() {
        return this.mPurchasedData.remaining_duration;
    }

    public String getStatus() {
        return this.mPurchasedData.status;
    }

    public boolean getHasTrial() {
        return this.mPurchasedData.has_trial;
    }

    public long getTrialRemainingDuration() {
        return this.mPurchasedData.trial_remaining_duration;
    }

    public long getTrialStartTime() {
        return this.mPurchasedData.trial_start_time;
    }

    public long getTrialEndTime() {
        return this.mPurchasedData.trial_end_time;
    }

    public long getScheduledStartTime() {
        return this.mPurchasedData.scheduled_start_time;
    }

    /**
     * Returns the stored list reference itself, so a caller holds the same list the record holds.
     */
    public List<String> getSkuIds() {
        return this.mPurchasedData.sku_ids;
    }

    @Override
    public String toString() {
        return "PurchasedDetails{" +
                "created_time=" + this.mPurchasedData.created_time +
                ", id=" + this.mPurchasedData.id +
                ", type='" + this.mPurchasedData.type + '\'' +
                ", offer_id='" + this.mPurchasedData.offer_id + '\'' +
                ", offer_type='" + this.mPurchasedData.offer_type + '\'' +
                ", remaining_duration=" + this.mPurchasedData.remaining_duration +
                ", status='" + this.mPurchasedData.status + '\'' +
                ", has_trial=" + this.mPurchasedData.has_trial +
                ", trial_remaining_duration=" + this.mPurchasedData.trial_remaining_duration +
                ", trial_start_time=" + this.mPurchasedData.trial_start_time +
                ", trial_end_time=" + this.mPurchasedData.trial_end_time +
                ", scheduled_start_time=" + this.mPurchasedData.scheduled_start_time +
                ", sku_ids=" + this.mPurchasedData.sku_ids +
                '}';
    }

    /* package */void markAsCancelled( PurchasedData cancelledData ) {
        // Only status and the two remaining durations are taken from cancelledData; id, type,
        // offer fields, created and trial times, scheduled start and sku_ids keep their original
        // values.
        this.mPurchasedData.status = cancelledData.status;
        this.mPurchasedData.remaining_duration = cancelledData.remaining_duration;
        this.mPurchasedData.trial_remaining_duration = cancelledData.trial_remaining_duration;
    }


}
