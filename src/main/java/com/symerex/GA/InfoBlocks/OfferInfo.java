/*
 * Records offer details as dimensions, and unsubscribe count and price as metrics. Setters
 * overwrite single slots.
 */
package com.symerex.GA.InfoBlocks;

public final class OfferInfo extends InfoBlockBase {

    public OfferInfo() {
    }

    public OfferInfo(final String offerIDList, final String offerType) {
        addDimension(45, offerIDList);
        addDimension(46, offerType);
    }

    /**
     * Writes slot 45, the same one the constructor uses for offerIDList, replacing it.
     */
    public final void setOfferID(final String offerId) {

        addDimension(45, offerId);
    }

    public final void setOfferName(final String offerName) { addDimension(44, offerName); }

    public final void setOfferType(final String offerType) {

        addDimension(46, offerType);
    }

    public final void setOfferUnsubscribeReason(final String offerUnsubscribeReason) {

        addDimension(102, offerUnsubscribeReason);
    }

    public final void setOfferUnsubscribeReasonCount(final String unsubscribeReasonCount) {

        addMetric(19, unsubscribeReasonCount);
    }

    public final void setTrialAvailability(final String trialAvailability) {
        addDimension(99, trialAvailability);
    }

    /**
     * Price is kept as text in dimension 109 and parsed into metric 21; "4.99" gives 4.99.
     */
    public final void setOfferPrice(final String offerPrice) {
        addDimension(109, offerPrice);
        addMetric(21, offerPrice);
    }

    public final String getOfferName(){
        return getDimension(44);
    }

    public final String getOfferUnsubscribeReason(){
        return getDimension(102);
    }

    public final String getUnsubscribeReasonCount(){
        // Returns "0" when the count was never set; otherwise the float's text, so a count of "3"
        // comes back as "3.0".
        return getMetric(19) != null ? String.valueOf(getMetric(19)) : "0";
    }
}
