/*
 * Tracks whether vending data is stale, being refreshed or current, and drives the refresh through
 * VendingManager. The two sign-in switch methods mark the state INVALID only when the anonymous
 * mode actually flips, then pass the new sign-in status to VendingManager. refreshVending returns
 * a Completable that sets REFRESHING when subscribed, fetches the available offers, asks
 * VendingManager to refresh offers and purchases, and sets UPDATED when the chain ends. The state
 * lives in one field of the shared instance.
 */
package com.symerex.client.connect.core.shop;

import android.content.Context;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.offers.RawOffer;

import java.util.List;

import rx.Completable;
import rx.Single;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.internal.operators.OperatorDoOnSubscribe;

/**
 * Singleton class for interaction with VendingManager.
 */
public class VendingFacade {
    /**
     * Created eagerly, so getInstance needs no null check.
     */
    private static final VendingFacade sInstance = new VendingFacade();
    private VendingState mVendingState = VendingState.INVALID;

    // Hide constructor, as it is singleton class
    private VendingFacade() {
    }

    // Access singleton instance
    public static VendingFacade getInstance() {
        return sInstance;
    }

    public VendingState getState() {
        return mVendingState;
    }

    public boolean isRefreshing() {
        return mVendingState == VendingState.REFRESHING;
    }

    public boolean isRefreshNeeded() {
        return mVendingState == VendingState.INVALID;
    }

    public void switchToAnonymousVending(Context appContext) {
        Authentication authentication = new Authentication(appContext);
        // Only a switch from authenticated to anonymous invalidates; repeated anonymous calls keep
        // the current state.
        if (!VendingManager.getInstance().isAnonymousMode()) {
            mVendingState = VendingState.INVALID;
        }
        VendingManager.getInstance().onUserSignInStatusChanged(false, Authentication.getProfileId(), authentication);
    }

    public void switchToAuthenticatedVending(Context appContext) {
        Authentication authentication = new Authentication(appContext);
        // Mirrors the anonymous case: only leaving anonymous mode resets the state to INVALID.
        if (VendingManager.getInstance().isAnonymousMode()) {
            mVendingState = VendingState.INVALID;
        }
        VendingManager.getInstance().onUserSignInStatusChanged(true, Authentication.getProfileId(), authentication);
    }

    /**
     * Refresh vending requests needed to update shop data
     *
     * @param appContext Context used to fetch the available offers
     * @return Completable that completes once offers and purchases have been refreshed
     */
    public Completable refreshVending(final Context appContext) {
        Single<List<RawOffer>> fetchOffersSingle = AvailableOffersSource.fetchAvailableOffers(appContext);

        // Set as a subscribe hook rather than run here, so building the Completable leaves the
        // state unchanged until someone subscribes.
        Action0 onSubscribeAction = new Action0() {
            @Override
            public void call() {
                mVendingState = VendingState.REFRESHING;
                MobiLog.getLog().i("VENDING", "Refreshing Vending Offers");
            }
        };

        return fetchOffersSingle.lift(new OperatorDoOnSubscribe<List<RawOffer>>(onSubscribeAction))
                .flatMapCompletable(new Func1<List<RawOffer>, Completable>() {
                    @Override
                    public Completable call(List<RawOffer> rawOffers) {
                        MobiLog.getLog().i("VENDING", "Requesting Vending to refresh Offer details & purchases");
                        // The Completable from VendingManager decides when the whole refresh
                        // counts as finished.
                        return VendingManager.getInstance().refreshOffersAndPurchases(rawOffers);
                    }
                }).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        mVendingState = VendingState.UPDATED;
                    }
                });
    }

    /**
     * isRefreshNeeded is true only for INVALID, and UPDATED changes only when a sign-in mode
     * change or a new subscription resets it.
     */
    public enum VendingState {
        INVALID, // Vending not refreshed yet or sign-in mode changed
        REFRESHING, // Refresh in progress
        UPDATED // Vending ready to use
    }
}
