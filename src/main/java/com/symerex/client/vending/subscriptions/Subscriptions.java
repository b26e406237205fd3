/*
 * Contract for subscription handling: loading purchases, querying purchase details by offer or
 * SKU, and buying or cancelling offers, with outcomes delivered through callbacks or an rx Single.
 */
package com.symerex.client.vending.subscriptions;

import com.symerex.client.vending.error.VendingException;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Single;

public interface Subscriptions {

    void setTrialOfferDetails( List<OfferDetails> trialOfferDetails );

    void requestPurchased( GetPurchasedCallback callback );

    HashMap<String, PurchasedDetails> getAllPurchaseDetails();

    PurchasedDetails getPurchasedDetails( String offerId );

    String getPurchasedSkuId( List<String> skuIds );

    String getPrepaidSkuId( List<String> skuIds );

    List<String> getPurchasedOfferIds( String prepaidSkuId );

    Single<Map<String, PurchasedDetails>> getPurchaseDetailsSingle();

    void purchase( String offerId, String purchaseUserAgent, TransactionCallback callback );

    /**
     * Same as the three-argument purchase, with an extra mrcDate string passed along.
     */
    void purchase( String offerId, String mrcDate, String purchaseUserAgent, TransactionCallback callback );

    void cancel( String offerId, String purchaseUserAgent, TransactionCallback callback );

    long getPurchasedRequestTimeSec();

    /**
     * onSuccess carries no data, unlike GetPurchasesCallback, which hands over the purchases map
     * directly.
     */
    interface GetPurchasedCallback {
        void onSuccess();

        void onFailure( VendingException exception );
    }
}
