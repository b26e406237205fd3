/*
 * Do-nothing implementation of Subscriptions: queries answer with empty maps, empty lists, null or
 * zero, a purchased-list request reports success at once, and both purchase overloads and cancel
 * fail through their callback with a generic VendingException. Each callback runs synchronously on
 * the caller's thread before the method returns.
 */
package com.symerex.client.vending.subscriptions;

import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Single;
import rx.internal.util.ScalarSynchronousSingle;

public class EmptySubscriptions implements Subscriptions {
    @Override
    public void setTrialOfferDetails( List<OfferDetails> trialOfferDetails ) {
        //empty
    }

    @Override
    public void requestPurchased( GetPurchasedCallback callback ) {
        // Reports success synchronously without loading anything, so callers go straight on to
        // read the empty results below.
        callback.onSuccess();
    }

    @Override
    public HashMap<String, PurchasedDetails> getAllPurchaseDetails() {
        // A new map on each call, so entries a caller adds never show up in later calls.
        return new HashMap<>();
    }

    @Override
    public PurchasedDetails getPurchasedDetails( String offerId ) {
        // Null rather than an empty object, so callers must null-check the result.
        return null;
    }

    @Override
    public String getPurchasedSkuId( List<String> skuIds ) {
        return null;
    }

    @Override
    public String getPrepaidSkuId( List<String> skuIds ) {
        return null;
    }

    @Override
    public List<String> getPurchasedOfferIds( String skuId ) {
        return Collections.emptyList();
    }

    @Override
    public Single<Map<String, PurchasedDetails>> getPurchaseDetailsSingle() {
        // Emits an empty map as soon as it is subscribed to, with no asynchronous work.
        return ScalarSynchronousSingle.create( new HashMap<>() );
    }

    @Override
    public void purchase( String offerId, String purchaseUserAgent, TransactionCallback callback ) {
        // Fails at once with GENERIC_ERROR and an empty message; onSuccess is never called.
        callback.onFailure( new VendingException( VendingManager.ErrorType.GENERIC_ERROR, "" ) );
    }

    @Override
    public void purchase( String offerId, String mrcDate, String purchaseUserAgent, TransactionCallback callback ) {
        callback.onFailure( new VendingException( VendingManager.ErrorType.GENERIC_ERROR, "" ) );
    }

    @Override
    public void cancel( String offerId, String purchaseUserAgent, TransactionCallback callback ) {
        callback.onFailure( new VendingException( VendingManager.ErrorType.GENERIC_ERROR, "" ) );
    }

    @Override
    public long getPurchasedRequestTimeSec() {
        // Zero, since no purchased request is ever made here.
        return 0L;
    }
}
