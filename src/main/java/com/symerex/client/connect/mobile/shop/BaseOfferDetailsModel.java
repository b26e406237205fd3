/*
 * Loads one offer for the details screen and reports to a listener in stages. The vending offer
 * and the aggregator's promoted tiles are zipped into an ExtendedOffer, which subclasses may
 * reject. On the main thread the listener then gets onOfferLoaded, followed by the loaded
 * OfferActionsModel. Subclass-specific related content is loaded last. Failures of the offer or of
 * the actions model reach onOfferFailedToLoad. Only the latest load subscription is kept, and
 * cancel stops it. A static helper also works out whether the user has an account with the offer's
 * partner.
 */
package com.symerex.client.connect.mobile.shop;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.BaseMobiAuthentication;
import com.symerex.client.connect.core.shop.ExtendedOffer;
import com.symerex.client.connect.core.shop.OfferActionsModel;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.PartnerAccount;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;

import rx.Completable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;

public abstract class BaseOfferDetailsModel {
    private static final String TAG = BaseOfferDetailsModel.class.getSimpleName();
    /**
     * Error messages callers compare against; the activity checks ERROR_DISCONTINUED to pick a
     * dedicated alert.
     */
    public static final String ERROR_DISCONTINUED = "Discontinued";
    public static final String ERROR_OFFER_NOT_FOUND = "Offer not found!";

    public interface BaseModelListener {

        void onOfferLoaded(ExtendedOffer tiles);

        void onOfferFailedToLoad(Throwable t);

        void onOfferActionModelLoaded(OfferActionsModel mActionsModel);

    }

    public enum ExternalAccountState {
        VALID_ACCOUNT, NO_ACCOUNT
    }

    protected BaseModelListener mModelListener;
    /**
     * Subscription of the most recent load, held so cancel or a new load can stop it.
     */
    private Subscription mSubscription;

    /**
     * Both are set during load and read by subclasses when loading related content.
     */
    protected OfferActionsModel mActionsModel;
    protected ExtendedOffer mExtendedOffer;

    protected BaseOfferDetailsModel(BaseModelListener modelListener) {
        mModelListener = modelListener;
    }

    public static Single<ExtendedOffer> loadExtendedOffer(String refId) {

        Single<Offer> offerSingle = loadOffer(refId);
        // A failing aggregator call yields empty tiles, so only a missing or discontinued offer
        // fails the zip.
        Single<HomeScreenResponse.Tiles> aggregatorOfferSingle = loadAggregatorOfferData(refId);
        Single<ExtendedOffer> tilesSingle = Single.zip(offerSingle, aggregatorOfferSingle,
                new Func2<Offer, HomeScreenResponse.Tiles, ExtendedOffer>() {
                    @Override
                    public ExtendedOffer call(Offer offer, HomeScreenResponse.Tiles tiles) {
                        MobiLog.getLog().d(TAG, "Loaded Offer & Aggregator Offer Info.");
                        return new ExtendedOffer(offer, tiles);
                    }
                }

        );
        return tilesSingle;
    }

    public void load(String refId) {
        // Cancels any earlier load so only the latest one reports to the listener.
        cancel();

        // The chain ends with onErrorComplete, so errors are dropped after being reported and
        // subscribe() needs no error handler.
        mSubscription = BaseOfferDetailsModel.loadExtendedOffer(refId)
                .map(new Func1<ExtendedOffer, ExtendedOffer>() {
                    @Override
                    public ExtendedOffer call(ExtendedOffer extendedOffer) {
                        try {
                            // SimpleException is checked and cannot leave a Func1, so it is
                            // wrapped in an unchecked exception that still fails the Single.
                            verifyOfferOrThrow(extendedOffer);
                        } catch (SimpleException simpleEx) {
                            throw new IllegalStateException(simpleEx);
                        }
                        return extendedOffer;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Runs on the main thread and covers offer lookup, zip and verification
                        // failures; errors from the later completable stage do not pass here.
                        mModelListener.onOfferFailedToLoad(throwable);
                    }
                })
                .doOnSuccess(new Action1<ExtendedOffer>() {
                    @Override
                    public void call(ExtendedOffer extendedOffer) {
                        // Stored before the callback because the related-content step below reads
                        // mExtendedOffer.
                        mExtendedOffer = extendedOffer;
                        mModelListener.onOfferLoaded(mExtendedOffer);
                    }
                })
                .flatMapCompletable(new Func1<ExtendedOffer, Completable>() {
                    @Override
                    public Completable call(ExtendedOffer extendedOffer) {
                        // The actions model loads on io with its callbacks moved to the main
                        // thread. Related content starts only after it completes, using the
                        // offer's promotional tile.
                        return loadActionModel(extendedOffer)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .andThen(loadRelatedContent(mExtendedOffer, mExtendedOffer.getPromotionalTile()));
                    }
                })
                .onErrorComplete()
                .subscribe();
    }


    private Completable loadActionModel(final ExtendedOffer extendedOffer) {
        // Each load replaces the actions model, so subclasses see the one for the latest offer.
        mActionsModel = new OfferActionsModel(extendedOffer);
        return mActionsModel.load().observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        mModelListener.onOfferActionModelLoaded(mActionsModel);
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mModelListener.onOfferFailedToLoad(throwable);
                    }
                });
    }

    protected abstract Completable loadRelatedContent(ExtendedOffer offer, HomeScreenResponse.Tiles tiles);

    /**
     * Default accepts every offer; subclasses throw SimpleException to reject one.
     */
    protected void verifyOfferOrThrow(ExtendedOffer offer) throws SimpleException {
    }

    /**
     * mSubscription is not cleared, and unsubscribing an already finished subscription is
     * harmless, so repeat calls are fine.
     */
    public void cancel() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private static Single<HomeScreenResponse.Tiles> loadAggregatorOfferData(String refId) {
        // Any error from the promoted-items call or its conversion to a Single becomes an empty
        // Tiles.
        return AppManager.getModels().getAggregator()
                .getPromotedItems(refId).toSingle()
                .onErrorResumeNext(ScalarSynchronousSingle.create(new HomeScreenResponse.Tiles()));
    }

    protected static Single<Offer> loadOffer(String refId) {
        final VendingManager vendingManager = VendingManager.getInstance();
        // The lookup runs when loadExtendedOffer builds the chain, on the caller's thread, not on
        // the io scheduler.
        final Offer offer = vendingManager.getOffer(refId);

        Single<Offer> result;
        if (offer == null) {
            result = Single.error(new SimpleException(ErrorType.SERVER_ERROR, ERROR_OFFER_NOT_FOUND));

        } else {
            // A suspended offer still opens if the user bought it or is in a trial; only suspended
            // offers with neither are refused.
            boolean isUninstalledAndSuspended = offer.getOfferDetails().isSuspended()
                    && !offer.isPurchased()
                    && !offer.isInTrial();
            if (isUninstalledAndSuspended) {
                result = Single.error(new SimpleException(ErrorType.SERVER_ERROR, ERROR_DISCONTINUED));
            } else {
                result = ScalarSynchronousSingle.create(offer);
            }
        }
        return result;
    }

    public static Single<ExternalAccountState> getExternalAccountState(Context context, Offer offer) {

        // The partner is named by the offer's "partner_name" extended property.
        String offerPartnerAccount = offer.getOfferDetails().getData().getExtendedProperty("partner_name");

        Single<ExternalAccountState> result;
        // Without a partner name, NO_ACCOUNT is returned at once, with no network call.
        if (MobiUtil.isEmpty(offerPartnerAccount)) {
            MobiLog.getLog().i(TAG, "Offer " + offer.getOfferDetails().getData().name + " has no 'partner_name' configured.");
            result = ScalarSynchronousSingle.create(ExternalAccountState.NO_ACCOUNT);
        } else {
            BaseMobiAuthentication mobiAuth = new BaseMobiAuthentication(context);
            // Queries the partner account with the current bearer token and profile id.
            Single<PartnerAccount> partnerAccountSingle =
                    AppManager.getSecureRestConnector().getCoreV2Services(context)
                            .getPartnerAccount(mobiAuth.getAuthTokenBearer(), BaseMobiAuthentication.getProfileId(), offerPartnerAccount);
            // An account counts as linked only when its id passes isValid. Failures of the request
            // or of this mapping also resolve to NO_ACCOUNT.
            result = partnerAccountSingle
                    .map(new Func1<PartnerAccount, ExternalAccountState>() {
                        @Override
                        public ExternalAccountState call(PartnerAccount partnerAccount) {
                            return MobiUtil.isValid(partnerAccount.partner_account_id)
                                    ? ExternalAccountState.VALID_ACCOUNT
                                    : ExternalAccountState.NO_ACCOUNT;
                        }
                    })
                    .onErrorResumeNext(ScalarSynchronousSingle.create(ExternalAccountState.NO_ACCOUNT));
        }

        return result;
    }

}
