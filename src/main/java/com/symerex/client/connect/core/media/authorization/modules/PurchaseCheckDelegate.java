/*
 * Checks and, when needed, runs the purchase flow before content may play. checkValidation emits
 * true only when the content has valid SKU ids and VendingManager reports them purchased.
 * startResolution asks PurchaseManager to run the purchase flow each time it is subscribed to,
 * keying program items by their channel id. The callback turns the outcome into a single true
 * followed by completion, or into a PlaybackException that carries getType().
 */
package com.symerex.client.connect.core.media.authorization.modules;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.shop.BasePurchaseManager;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class PurchaseCheckDelegate implements IAuthorizationCheck {

    /**
     * The content being authorized; the id, SKU ids and title are read from it only when a check
     * or resolution actually runs.
     */
    private ContentData mData;
    private MediaConstants.MEDIA_TYPE mMediaType;

    public PurchaseCheckDelegate(ContentData data, MediaConstants.MEDIA_TYPE mediaType) {
        this.mData = data;
        this.mMediaType = mediaType;
    }

    @Override
    public int getType() {
        // Passed into every PlaybackException raised by the purchase callback, so a failure can be
        // traced back to this check.
        return 2;
    }

    @Override
    public Observable<Boolean> startResolution() {
        // Observable.create is lazy, so the purchase flow starts on each subscription; subscribing
        // twice starts it twice.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String id;
                // Program entries are bought per channel, so the channel id replaces the item's
                // own id.
                if (ContentData.Type.PROGRAM == mData.getType()) {
                    id = mData.getProgramData().channel_id;
                } else {
                    id = mData.getId();
                }

                // Only external URLs send the SKU ids and title; every other media type uses the
                // shorter overload.
                if (MediaConstants.MEDIA_TYPE.EXTERNAL_URL.equals(mMediaType)) {
                    PurchaseManager.getInstance().playAfterPurchased(id, mMediaType, mData.getSkuIds(), mData.getTitle(), purchaseCallback(subscriber));
                } else {
                    PurchaseManager.getInstance().playAfterPurchased(id, mMediaType, purchaseCallback(subscriber));
                }
            }
        });
    }

    @Override
    public boolean hasResolution() {
        return true;
    }

    @Override
    public Observable<Boolean> checkValidation() {
        // The arguments are evaluated when this method is called, not on subscription; if the SKU
        // ids are not valid, VendingManager is never asked and false is emitted.
        return Observable.just(MobiUtil.isValid(mData.getSkuIds()) &&
                VendingManager.getInstance().isPurchasedBySkuIds(mData.getSkuIds()));
    }

    /**
     * Each of the three outcomes ends the stream. Error and cancel both become the same
     * PlaybackException, and the message is dropped.
     */
    private BasePurchaseManager.CheckPurchaseCallback purchaseCallback(final Subscriber<? super Boolean> subscriber) {
        return new BasePurchaseManager.CheckPurchaseCallback() {

            @Override
            public void onPurchased(List<OfferDetails> bundlesWithHierarchy) {
                // Analytics and the log's offer info are updated before the subscriber sees true.
                Analytics.fillOfferInfo(bundlesWithHierarchy);
                Analytics.fillSubscriptionInfo(bundlesWithHierarchy);
                MobiLog.getLog().getOfferInfo().update(bundlesWithHierarchy);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }

            @Override
            public void onPurchaseError(String message) {
                subscriber.onError(new PlaybackException(PurchaseCheckDelegate.this.getType()));
            }

            @Override
            public void onPurchaseCanceled(String message) {
                subscriber.onError(new PlaybackException(PurchaseCheckDelegate.this.getType()));
            }
        };
    }
}
