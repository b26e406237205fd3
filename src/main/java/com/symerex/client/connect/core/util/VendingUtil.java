package com.symerex.client.connect.core.util;

import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VendingUtil {
    public final static String TAG  = VendingUtil.class.getSimpleName();

    /**
     * Gets all free sku ids.
     *
     * @return the free sku ids
     */
    public static List<String> getFreeSkuIds() {
        List<String> freeSkuIds = new ArrayList<>();

        Iterator<Map.Entry<String, Offer>> freeOfferIter = VendingManager.getInstance().getOffers().entrySet().iterator();
        while(freeOfferIter.hasNext()){
            Offer currentOffer = freeOfferIter.next().getValue();
            // The offer type is compared to FREE without regard to case.
            if(currentOffer.getOfferDetails().getOfferType().equalsIgnoreCase(VendingConstants.OFFER_TYPE.FREE.getValue())){
                freeSkuIds.addAll(currentOffer.getOfferDetails().getSkus());
            }
            // This removes the entry from the map that getOffers returned, so if that is the
            // manager's own map, later callers see fewer offers.
            freeOfferIter.remove();

        }
        return freeSkuIds;
    }

    /**
     * Returns the SKUs of subscription offers that isPurchasedBySkuIds reports as purchased,
     * adding each offer's whole SKU list.
     */
    public static List<String> getSubscribedSkuIds() {
        List<String> subscribedSkuIds = new ArrayList<>();

        Iterator<Map.Entry<String, Offer>> contentOfferIter = VendingManager.getInstance().getOffers().entrySet().iterator();
        while(contentOfferIter.hasNext()){
            Offer currentOffer = contentOfferIter.next().getValue();
            if(currentOffer.getOfferDetails().getOfferType().equalsIgnoreCase(VendingConstants.OFFER_TYPE.SUBSCRIPTION.getValue())){
                List<String> skuIdsList = currentOffer.getOfferDetails().getSkus();

                // Purchase is checked per offer across that offer's full SKU list, not per SKU.
                if(VendingManager.getInstance().isPurchasedBySkuIds(skuIdsList)){
                    subscribedSkuIds.addAll(skuIdsList);
                }
            }
            // Removes each entry while walking, with the same effect on the source map as in
            // getFreeSkuIds.
            contentOfferIter.remove();

        }
        return subscribedSkuIds;
    }

    /**
     * Gets the sku ids of subscription offers that are not purchased yet.
     *
     * @return the premium sku ids
     */
    public static List<String> getPremiumSkuIds() {
        List<String> premiumSkuIds = new ArrayList<>();

        Iterator<Map.Entry<String, Offer>> contentOfferIter = VendingManager.getInstance().getOffers().entrySet().iterator();
        while(contentOfferIter.hasNext()){
            Offer currentOffer = contentOfferIter.next().getValue();
            if(currentOffer.getOfferDetails().getOfferType().equalsIgnoreCase(VendingConstants.OFFER_TYPE.SUBSCRIPTION.getValue())){
                List<String> skuIdsList = currentOffer.getOfferDetails().getSkus();

                // This is the reverse of the check in getSubscribedSkuIds, so together the two
                // split subscription offers into purchased and not purchased.
                if(!VendingManager.getInstance().isPurchasedBySkuIds(skuIdsList)){
                    premiumSkuIds.addAll(skuIdsList);
                }
            }
            // Removes each entry while walking, with the same effect on the source map as in
            // getFreeSkuIds.
            contentOfferIter.remove();

        }
        return premiumSkuIds;
    }

    /**
     * Gets the first PURCHASE_STATE.TRIAL_AVAILABLE offer by skuIds.
     * @param skuids the sku ids to look up
     * @return the offer, or null if none was found
     */
    public static Offer getFirstTrialOfferBySKUIDs(List<String> skuids){
        // A null or empty list skips the lookup and returns null.
        if(MobiUtil.hasFirstItem(skuids)){
            //check to make sure that the content has not been purchased
            if(VendingManager.getInstance().isPurchasedBySkuIds(skuids)){
                return null;
            }

            //get the list of OfferDetails
            List<OfferDetails> offerDetailsList = VendingManager.getInstance().getOfferDetailsBySkuIds(skuids, false);
            Offer curOffer;

            //go through list looking for an offer not suspended and purchase status is TRIAL_AVAILABLE
            for(OfferDetails curOfferDetails : offerDetailsList){
                curOffer = VendingManager.getInstance().getOffer(curOfferDetails.getOfferId());
                //getting offer rather than OfferDetails to get the purchase status
                if(curOffer != null && !curOffer.getOfferDetails().isSuspended() && curOffer.getPurchaseState() == VendingConstants.PURCHASE_STATE.TRIAL_AVAILABLE) {
                    return curOffer;
                }
            }
        }
        return null;
    }

    /**
     * Matches a list of offerids to a list of skuids (skuids are embedded in offerdetails)
     * @param offerIds the offer ids to look up
     * @return list of skuids, or null if no offer details are available
     */
    public static List<String> getSkusfromOfferId(List<String> offerIds){
        // Returns null for invalid input or when no offer details exist, but an empty list when
        // none of the ids match, so callers must handle both.
        if(MobiUtil.isValid(offerIds)){
            List<String> skusList=new ArrayList<>();
            Map<String, OfferDetails> allOfferDetailsMap = VendingManager.getInstance().getAllOfferDetails();
            if(allOfferDetailsMap != null){
                for(String curOfferId: offerIds){
                    if(allOfferDetailsMap.containsKey(curOfferId)) {
                        // SKUs are appended in offer order and not de-duplicated.
                        skusList.addAll(allOfferDetailsMap.get(curOfferId).getSkus());
                    }
                }
                return skusList;
            }
        }
        return null;
    }

    /**
     * Gets the badge status for the specified SKU Ids.<br>
     * @param skuIds the sku ids of the content
     * @return the current PurchaseStatus of this content, NOT_PURCHASED if no sku ids are given.
     */
    public static VendingManager.PurchaseStatus getBadgeStatus(List<String> skuIds){

        // Only null is handled here; an empty list goes on to the checks below.
        if(skuIds == null) {
            return VendingManager.PurchaseStatus.NOT_PURCHASED;
        }

        // Items from FT dialog offers are reported as purchased.
        if (UIUtils.hasFTDialogffer(skuIds)) {
            return VendingManager.PurchaseStatus.PURCHASED;
        }
        else {
            return VendingManager.getInstance().getPurchaseStatusBySkuIds(skuIds);
        }
    }
}
