/*
 * Tracks which offers and SKUs a profile has bought, prepaid or let expire as a trial, and runs
 * purchase and cancel requests for them. Purchases are fetched from the server, or from a
 * third-party delegate for offers whose catalog name has a registered delegate. They are written
 * to the local vending database, and the in-memory maps and SKU lists are then rebuilt from that
 * database. Network work runs on new background threads that share these fields with callers, and
 * results come back through callbacks on those threads. Every successful change also sends a local
 * broadcast.
 */
package com.symerex.client.vending.subscriptions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.CoreAPIv2;
import com.symerex.client.rest.data.CancelPostData;
import com.symerex.client.rest.data.ExtendedPropertiesList;
import com.symerex.client.rest.data.ExtendedProperty;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasePostData;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.rest.data.TransactionResponse;
import com.symerex.client.util.AuthDelegate;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;
import com.symerex.client.vending.DelegateTransactionCallback;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingDelegate;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants.EXPIRED_PURCHASES;
import com.symerex.client.vending.constants.VendingConstants.PURCHASED_STATUS;
import com.symerex.client.vending.constants.VendingConstants.PURCHASE_TABLE;
import com.symerex.client.vending.constants.VendingConstants.PURCHASE_TYPE;
import com.symerex.client.vending.constants.VendingConstants.SCHEDULED_PURCHASES;
import com.symerex.client.vending.db.VendingDataSource;
import com.symerex.client.vending.error.VendingException;
import com.symerex.client.vending.offers.OfferDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;
import rx.internal.operators.OperatorSwitchIfEmpty;

public class RealSubscriptions implements Subscriptions {
    /**
     * Pattern used to write the terms-acceptance timestamp that goes with purchase and cancel
     * requests. SimpleDateFormat writes its Z letters as a numeric zone offset.
     */
    private static final String PURCHASE_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private static final String USER_AGENT_PROPERTY = "user_agent";
    private static final String TOS_TIMESTAMP_PROPERTY = "tos_accept_timestamp";

    /**
     * In-memory purchase cache. Each entry is keyed by the offer's "primary_offer" extended
     * property when that is valid, and by its own offer id otherwise. Several related offers can
     * therefore share one key, and the last one mapped wins.
     */
    private HashMap<String, PurchasedDetails> mPurchasedDetailsMap;
    /**
     * SKUs of purchases whose status is active or canceled. Duplicates are kept out, and the order
     * is the order in which they were first mapped.
     */
    private List<String> mPurchasedSkuIds;
    /**
     * SKUs of purchases whose status is scheduled, kept apart from the purchased list so that
     * prepaid items can be told apart.
     */
    private List<String> mPrepaidSkuIds;

    private VendingManager mManager;
    private VendingDataSource mVendingDb;
    private CoreAPI mSecureCoreAPI;
    private CoreAPIv2 mSecureCoreAPIv2;
    private Context mContext;
    private AuthDelegate mAuthDelegate;
    private boolean mIsPrepaid;
    private String mProfileId;
    /**
     * Server time in whole seconds at which the last requestPurchased call started. It is stamped
     * before the background thread runs.
     */
    private long mGetPurchasedRequestTimeSec;
    /**
     * Expired trial purchases, keyed only by their own offer id. getPurchasedDetails looks here
     * only when the main map has no entry for the id.
     */
    private Map<String, PurchasedDetails> mExpiredTrialPurchasedDetailsMap;
    /**
     * Stays null until setTrialOfferDetails is called. While it is null, no expired-trial query is
     * made and getTrialOfferIds returns null.
     */
    private List<OfferDetails> mTrialOfferDetails;
    private final Logger mLogger = LoggerFactory.getLogger(RealSubscriptions.class);

    public RealSubscriptions(VendingManager manager, Context context,
                             CoreAPI secureCoreAPI, CoreAPIv2 secureCoreAPIv2,
                             String profileId, AuthDelegate authDelegate,
                             boolean isPrepaid) {
        mManager = manager;
        mContext = context;
        mSecureCoreAPI = secureCoreAPI;
        mSecureCoreAPIv2 = secureCoreAPIv2;
        mVendingDb = VendingDataSource.getInstance(context);
        mProfileId = profileId;
        mAuthDelegate = authDelegate;
        mIsPrepaid = isPrepaid;
        mPurchasedDetailsMap = new HashMap<>();
        mPurchasedSkuIds = new ArrayList<>();
        mPrepaidSkuIds = new ArrayList<>();
        mExpiredTrialPurchasedDetailsMap = new HashMap<>();
        // The cache is filled from the database right away and on the calling thread, so lookups
        // show the last stored purchases before any network refresh has happened.
        initializePurchasesFromDB();
    }

    /**
     * Rebuilds every in-memory structure from the three database tables. The clears come first so
     * that rows deleted from the database do not linger. The MHD rows go in first, and content
     * rows mapped later under the same key overwrite them. MHD rows do not add SKUs; only content
     * rows do, through mapPurchasedData.
     */
    private void initializePurchasesFromDB() {
        mPurchasedDetailsMap.clear();
        mPurchasedSkuIds.clear();
        mPrepaidSkuIds.clear();
        mExpiredTrialPurchasedDetailsMap.clear();

        List<PurchasedData> purchasedMhdData = mVendingDb.getPurchases(PURCHASE_TABLE.MHD.getValue());
        if (purchasedMhdData != null) {
            for (PurchasedData purchased : purchasedMhdData) {
                PurchasedDetails pd = new PurchasedDetails(purchased);
                OfferData offerData = mVendingDb.getOfferDetailsForId(pd.getOfferId());
                String primaryOfferId = null;
                if (offerData != null) {
                    primaryOfferId = offerData.getExtendedProperty("primary_offer");
                }
                // Example: an MHD purchase of offer "B" whose offer data names primary offer "A"
                // is stored under "A". Without a valid primary offer it is stored under "B".
                mPurchasedDetailsMap.put(MobiUtil.isValid(primaryOfferId)? primaryOfferId: pd.getOfferId(), pd);
            }
        }

        List<PurchasedData> purchasedExpiredTrialData = mVendingDb.getPurchases(PURCHASE_TABLE.EXPIRED_TRIAL.getValue());
        if (purchasedExpiredTrialData != null) {
            for (PurchasedData purchased : purchasedExpiredTrialData) {
                // Only rows whose status matches EXPIRED, ignoring case, are kept from the
                // expired-trial table. Any other status in that table is skipped.
                if (PURCHASED_STATUS.EXPIRED.getValue().equalsIgnoreCase(purchased.status)) {
                    PurchasedDetails pd = new PurchasedDetails(purchased);
                    mExpiredTrialPurchasedDetailsMap.put(pd.getOfferId(), pd);
                }
            }
        }

        List<PurchasedData> purchasedContentData = mVendingDb.getPurchases(PURCHASE_TABLE.CONTENT.getValue());
        if (MobiUtil.isValid(purchasedContentData)) {
            for (PurchasedData purchased : purchasedContentData) {
                mapPurchasedData(purchased);
            }
        }
    }

    @Override
    public void setTrialOfferDetails(List<OfferDetails> trialOfferDetails) {
        mTrialOfferDetails = trialOfferDetails;
    }

    /**
     * Replaces the cached content purchases with the server's list. A null response or a null list
     * leaves the table as it was. A non-null empty list empties the table.
     */
    private void updateContentPurchases() throws RetrofitError {
        // The scheduled-purchases flag is sent only for prepaid setups. Otherwise null is passed
        // and the server applies its default.
        String scheduledPurchases = mIsPrepaid ? SCHEDULED_PURCHASES.INCLUDE.getValue() : null;
        String purchaseType = PURCHASE_TYPE.CONTENT.getValue();

        PurchasedResponse purchasedResponse = mSecureCoreAPI.getPurchased(mAuthDelegate.getAuthTokenBearer(), mProfileId,
                purchaseType, null, null, scheduledPurchases);
        mLogger.info("got purchased offers");
        if (purchasedResponse != null && purchasedResponse.purchase_infos != null) {
            mLogger.info("remove existing CONTENT purchases from db");
            mVendingDb.removePurchases(PURCHASE_TABLE.CONTENT.getValue());
            List<PurchasedData> purchasedContentData = purchasedResponse.purchase_infos;
            mVendingDb.insertPurchases(PURCHASE_TABLE.CONTENT.toString(), purchasedContentData);
        }
    }

    /**
     * Does nothing unless the manager's catalog holds at least one MHD-type offer, so profiles
     * without such offers skip this network call.
     */
    private void updateMHDPurchases() throws RetrofitError {
        if (hasMhdOffer()) {
            String scheduledPurchases = mIsPrepaid ? SCHEDULED_PURCHASES.INCLUDE.getValue() : null;
            String PURCHASE_TYPE_MHD = PURCHASE_TYPE.MHD.getValue();
            String PURCHASE_TABLE_MHD = PURCHASE_TABLE.MHD.getValue();
            // The existing rows are read before the request only to decide whether a delete is
            // needed once a usable response arrives.
            List<PurchasedData> purchasedMhdData = mVendingDb.getPurchases(PURCHASE_TABLE_MHD);
            PurchasedResponse purchasedResponse = mSecureCoreAPI.getPurchased(mAuthDelegate.getAuthTokenBearer(),
                    mProfileId,
                    PURCHASE_TYPE_MHD,
                    null, null,
                    scheduledPurchases);

            if (purchasedResponse != null && purchasedResponse.purchase_infos != null) {
                if (purchasedMhdData != null && !purchasedMhdData.isEmpty()) {
                    mLogger.info("remove existing MHD purchases from db");
                    mVendingDb.removePurchases(PURCHASE_TABLE_MHD);
                }
                mVendingDb.insertPurchases(PURCHASE_TABLE_MHD, purchasedResponse.purchase_infos);
            }
        }
    }

    /**
     * Asks for content purchases limited to the trial offer ids, with expired purchases included,
     * and stores them in the expired-trial table. It runs only when trial offer details are
     * present.
     */
    private void updateExpiredPurchases() throws RetrofitError {
        if (hasTrialOffer()) {
            String scheduledPurchases = mIsPrepaid ? SCHEDULED_PURCHASES.INCLUDE.getValue() : null;
            List<PurchasedData> purchasedExpiredTrialData = mVendingDb.getPurchases(PURCHASE_TABLE.EXPIRED_TRIAL.getValue());
            String purchaseType = PURCHASE_TYPE.CONTENT.getValue();
            PurchasedResponse purchasedResponse = mSecureCoreAPI.getPurchased(mAuthDelegate.getAuthTokenBearer(),
                    mProfileId,
                    purchaseType,
                    getTrialOfferIds(),
                    EXPIRED_PURCHASES.INCLUDE.getValue(),
                    scheduledPurchases);
            mLogger.info("got expired trial offers");
            if (purchasedResponse != null && purchasedResponse.purchase_infos != null) {
                if (purchasedExpiredTrialData != null && !purchasedExpiredTrialData.isEmpty()) {
                    mLogger.info("remove existing EXPIRED TRIAL purchases from db");
                    mVendingDb.removePurchases(PURCHASE_TABLE.EXPIRED_TRIAL.getValue());
                }
                mVendingDb.insertPurchases(PURCHASE_TABLE.EXPIRED_TRIAL.toString(), purchasedResponse.purchase_infos);
            }
        }
    }

    /**
     * For each catalog offer with a third-party catalog name and a registered delegate, drops its
     * stored rows and stores whatever the delegate now reports. When the delegate returns null,
     * the offer is left with no stored purchase. Offers without a matching delegate are not
     * touched.
     */
    private void update3rdPartyPurchases() {

        for (OfferDetails offer : mManager.getAllOfferDetails().values()) {
            OfferData offerData = offer.getData();
            if (!MobiUtil.isValid(offerData.thirdparty_catalog_name)) {
                continue;
            }
            VendingDelegate delegate = mManager.getVendingDelegates().get(offerData.thirdparty_catalog_name);
            if (delegate != null) {
                mVendingDb.removePurchaseDataByOfferId(offer.getOfferId());
                PurchasedData purchasedData = delegate.getPurchaseDataForOffer(offerData);
                if (purchasedData != null) {
                    mVendingDb.insertPurchase(PURCHASE_TABLE.CONTENT.toString(), purchasedData);
                }
            }
        }
    }

    @Override
    public void requestPurchased(final GetPurchasedCallback callback) {
        // The time is taken on the caller's thread, so getPurchasedRequestTimeSec gives the
        // request start even while the refresh is still running.
        mGetPurchasedRequestTimeSec = ServerClock.getInstance().getCurrentServerTimeMillis() / 1000;

        Thread requestPurchasedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each server fetch has its own try block, so one failure does not stop the
                // others. When more than one fails, only the last error caught is reported.
                RetrofitError error = null;
                try {
                    updateContentPurchases();
                } catch (RetrofitError e) {
                    mLogger.error("error getting CONTENT purchases: {}", e.getMessage());
                    error = e;
                }

                try {
                    updateMHDPurchases();
                } catch (RetrofitError e) {
                    mLogger.error("error getting MHD purchases: {}", e.getMessage());
                    error = e;
                }

                try {
                    updateExpiredPurchases();
                } catch (RetrofitError e) {
                    mLogger.error("error getting expired trial purchases: {}", e.getMessage());
                    error = e;
                }

                // The delegate sync and the cache rebuild run even after a server error. The cache
                // then mixes newly fetched tables with tables left unchanged.
                update3rdPartyPurchases();
                initializePurchasesFromDB();
                // The callback runs on the background thread after the in-memory cache has been
                // rebuilt, so it can read fresh data straight away.
                if (callback != null) {
                    if (error != null) {
                        callback.onFailure(new VendingException(error));
                    } else {
                        callback.onSuccess();
                    }
                }
            }
        });
        requestPurchasedThread.setName("GetPurchasedOffersThread");
        requestPurchasedThread.start();
    }

    /**
     * Adds one purchase to the cache under its primary offer key and records its SKUs by status.
     * Active and canceled purchases go to the purchased SKUs, and scheduled ones go to the prepaid
     * SKUs. Any other status adds no SKUs. Both this class's rebuild and its purchase and cancel
     * paths rely on this one mapping.
     */
    private void mapPurchasedData(PurchasedData purchasedData) {
        PurchasedDetails pd = new PurchasedDetails(purchasedData);
        String offerId = pd.getOfferId();
        OfferData offerData = mVendingDb.getOfferDetailsForId(offerId);
        String primaryOfferId = null;
        if (offerData != null) {
            primaryOfferId = offerData.getExtendedProperty("primary_offer");
        }
        // keep the trial flag of an earlier entry stored under the same primary offer
        if (!purchasedData.has_trial) {
            PurchasedDetails olderPurchase = mPurchasedDetailsMap.get(primaryOfferId);
            if (olderPurchase != null) {
                purchasedData.has_trial = olderPurchase.getHasTrial();
            }
        }
        mPurchasedDetailsMap.put(MobiUtil.isValid(primaryOfferId) ? primaryOfferId : pd.getOfferId(), pd);
        String status = pd.getStatus();
        // Status is compared ignoring case. A canceled purchase still counts as purchased here, so
        // its SKUs stay owned.
        boolean isPurchased = status.equalsIgnoreCase(PURCHASED_STATUS.ACTIVE.getValue()) ||
                status.equalsIgnoreCase(PURCHASED_STATUS.CANCELED.getValue());
        boolean isPrepaid = status.equalsIgnoreCase(PURCHASED_STATUS.SCHEDULED.getValue());
        List<String> skuIds = pd.getSkuIds();
        // The SKU loop runs only when the status qualifies and MobiUtil.hasFirstItem accepts the
        // SKU list.
        if ((isPurchased || isPrepaid)  && MobiUtil.hasFirstItem(skuIds)) {
            for (String skuId : skuIds) {
                if (isPurchased) {
                    if (!mPurchasedSkuIds.contains(skuId)) {
                        mPurchasedSkuIds.add(skuId);
                    }
                } else {
                    if (!mPrepaidSkuIds.contains(skuId)) {
                        mPrepaidSkuIds.add(skuId);
                    }
                }
            }
        }
    }

    /**
     * The in-memory entry is marked cancelled first. Then the offer's stored rows are removed and
     * the new data is mapped and inserted again, so the database holds only the updated record for
     * this offer.
     */
    private void cancelPurchaseData(String offerId, PurchasedData purchasedData) {
        PurchasedDetails pd = mPurchasedDetailsMap.get(offerId);
        if (pd != null) {
            pd.markAsCancelled(purchasedData);
        }
        mVendingDb.removePurchaseDataByOfferId(offerId);
        addPurchaseData(purchasedData, offerId);
    }

    /**
     * Joins the trial offer ids with commas and no spaces for the server query. Example: trial
     * offers with ids "t1", "t2" and "t3" give "t1,t2,t3".
     */
    private String getTrialOfferIds() {
        String trialIds;
        if (mTrialOfferDetails == null) {
            trialIds = null;
        } else {
            StringBuilder trialBuilder = new StringBuilder();
            for (int i = 0; i < mTrialOfferDetails.size(); i++) {
                if (trialBuilder.length() > 0) {
                    trialBuilder.append(",");
                }
                trialBuilder.append(mTrialOfferDetails.get(i).getOfferId());
            }
            trialIds = trialBuilder.toString();
        }
        return trialIds;
    }

    private boolean hasTrialOffer() {
        return MobiUtil.isValid(mTrialOfferDetails);
    }

    @Override
    public HashMap<String, PurchasedDetails> getAllPurchaseDetails() {
        return mPurchasedDetailsMap;
    }

    @Override
    public Single<Map<String, PurchasedDetails>> getPurchaseDetailsSingle() {
        Single<Map<String, PurchasedDetails>> single;
        if (mAuthDelegate.getAuthTokenBearer() == null ||
                mProfileId == null) {
            single = Single.just(Collections.<String, PurchasedDetails>emptyMap());
        } else {
            // concat subscribes to the three sources one after another, in this order: content,
            // MHD, then expired trial. A source that is not needed is Observable.empty and adds no
            // responses.
            Observable<Map<String, PurchasedDetails>> observable =
                    Observable.concat(
                            getContentSingle(),
                            getMhdSingle(),
                            getExpiredTrialSingle())
                    .filter(new Func1<PurchasedResponse, Boolean>() {
                        @Override
                        public Boolean call(PurchasedResponse purchasedResponse) {
                            return purchasedResponse != null;
                        }
                    })
                    .toList()
                    .lift(new OperatorSwitchIfEmpty<List<PurchasedResponse>>(Observable.just(Collections.<PurchasedResponse>emptyList())))
                    .map(new Func1<List<PurchasedResponse>, Map<String, PurchasedDetails>>() {
                        @Override
                        public Map<String, PurchasedDetails> call(List<PurchasedResponse> purchasedResponses) {
                            // Entries are keyed by the purchase's own offer_id, not by primary
                            // offer as the cache is. A later response overwrites an earlier one,
                            // so an expired-trial entry replaces a content entry for the same
                            // offer.
                            Map<String, PurchasedDetails> purchasesMap = new HashMap<>();
                            for (PurchasedResponse response : purchasedResponses) {
                                for (PurchasedData purchaseInfo : response.purchase_infos) {
                                    purchasesMap.put(purchaseInfo.offer_id, new PurchasedDetails(purchaseInfo));
                                }
                            }
                            return purchasesMap;
                        }
                    });
            single = observable.toSingle();
        }
        return single;
    }

    /**
     * Uses the v2 API, which returns an Observable, whereas the thread-based refresh uses blocking
     * CoreAPI calls.
     */
    private Observable<PurchasedResponse> getContentSingle() {
        String scheduledPurchases = mIsPrepaid ? SCHEDULED_PURCHASES.INCLUDE.getValue() : null;
        return mSecureCoreAPIv2.getPurchased(mAuthDelegate.getAuthTokenBearer(),
                mProfileId,
                PURCHASE_TYPE.CONTENT.getValue(),
                null, null,
                scheduledPurchases);
    }

    /**
     * An empty Observable is returned instead of a request when the catalog has no MHD offer,
     * which matches the check in updateMHDPurchases.
     */
    private Observable<PurchasedResponse> getMhdSingle() {
        Observable<PurchasedResponse> observable;
        if (!hasMhdOffer()) {
            observable = Observable.empty();
        } else {
            String scheduledPurchases = mIsPrepaid ? SCHEDULED_PURCHASES.INCLUDE.getValue() : null;
            observable = mSecureCoreAPIv2.getPurchased(mAuthDelegate.getAuthTokenBearer(),
                    mProfileId,
                    PURCHASE_TYPE.MHD.getValue(),
                    null, null,
                    scheduledPurchases);
        }
        return observable;
    }

    /**
     * Sends the same query as updateExpiredPurchases, but lazily through the v2 Observable API.
     */
    private Observable<PurchasedResponse> getExpiredTrialSingle() {
        Observable<PurchasedResponse> observable;
        if (!hasTrialOffer()) {
            observable = Observable.empty();
        } else {
            String scheduledPurchases = mIsPrepaid ? SCHEDULED_PURCHASES.INCLUDE.getValue() : null;
            observable = mSecureCoreAPIv2.getPurchased(mAuthDelegate.getAuthTokenBearer(),
                    mProfileId,
                    PURCHASE_TYPE.CONTENT.getValue(),
                    getTrialOfferIds(),
                    EXPIRED_PURCHASES.INCLUDE.getValue(),
                    scheduledPurchases);
        }
        return observable;
    }

    @Override
    public PurchasedDetails getPurchasedDetails(String offerId) {
        PurchasedDetails pd = null;
        if(MobiUtil.isValid(offerId)) {
            if (mPurchasedDetailsMap.containsKey(offerId)) {
                pd = mPurchasedDetailsMap.get(offerId);
            } else if (mExpiredTrialPurchasedDetailsMap.containsKey(offerId)) {
                pd = mExpiredTrialPurchasedDetailsMap.get(offerId);
            }
        }
        return pd;
    }

    @Override
    public String getPurchasedSkuId(List<String> skuIds) {
        if (MobiUtil.isEmpty(mPurchasedSkuIds) || MobiUtil.isEmpty(skuIds)) {
            return null;
        }
        for (String skuId : skuIds) {
            if (mPurchasedSkuIds.contains(skuId)) {
                return skuId;
            }
        }
        return null;
    }

    @Override
    public String getPrepaidSkuId(List<String> skuIds) {
        if (MobiUtil.isEmpty(mPrepaidSkuIds) || MobiUtil.isEmpty(skuIds)) {
            return null;
        }
        for (String skuId : skuIds) {
            if (mPrepaidSkuIds.contains(skuId)) {
                return skuId;
            }
        }
        return null;
    }

    @Override
    public List<String> getPurchasedOfferIds(String skuId) {
        List<String> purchasedOfferIds = new ArrayList<>();
        for (PurchasedDetails purchasedDetails : mPurchasedDetailsMap.values()) {
            for (String purchasedSkuId : purchasedDetails.getSkuIds()) {
                if (purchasedSkuId.equalsIgnoreCase(skuId)) {
                    purchasedOfferIds.add(purchasedDetails.getOfferId());
                    break;
                }
            }
        }
        return purchasedOfferIds;
    }

    @Override
    public void purchase(final String offerId, String purchaseUserAgent, final TransactionCallback callback) {
        // Passes a null MRC date to the full overload.
        purchase(offerId, null, purchaseUserAgent, callback);
    }

    @Override
    public void purchase(final String offerId,
                         final String mrcDate,
                         final String purchaseUserAgent,
                         final TransactionCallback callback) {
        // A null offer id fails at once on the caller's thread, and no background thread is
        // started.
        if (offerId == null) {
            if (callback != null) {
                callback.onFailure(new VendingException(VendingManager.ErrorType.GENERIC_ERROR, null, "Null offerId parameter"));
            }
            return;
        }

        Thread requestPurchaseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Offer lookup and the delegate choice run on the new thread. A RetrofitError
                    // thrown there, before any callback, is reported by the outer catch.
                    Offer offer = mManager.getOffer(offerId);
                    final VendingDelegate delegate = getVendingDelegateIfAvailable(offer);
                    if (delegate != null) {
                        mLogger.debug("Delegating Purchase to: " + delegate.getClass().getSimpleName());
                        // Delegate path: the third-party delegate performs the purchase. Only
                        // after it succeeds is the server told, using the delegate's created_time
                        // as the acceptance timestamp.
                        delegate.purchaseOffer(offer.getOfferDetails().getData(), new DelegateTransactionCallback() {
                            @Override
                            public void onSuccess(PurchasedData updatedData) {
                                // The local cache, the database and the broadcast are updated
                                // before the server call, so a failure while reporting to the
                                // server is only logged and success is still returned.
                                addPurchaseData(updatedData, offerId);
                                broadcastSubscriptionChange();
                                try {
                                    PurchasePostData data =
                                            createPurchasePostData(offerId,
                                                    mrcDate,
                                                    purchaseUserAgent,
                                                    updatedData.created_time);
                                    mSecureCoreAPI.purchase(mAuthDelegate.getAuthTokenBearer(),
                                            data, mProfileId, "default");
                                    mLogger.info("Successfully added SMF purchasing offer into mobi server");
                                } catch (RetrofitError e) {
                                    mLogger.error("error while adding SMF purchasing offer into mobi server: {}",
                                            e.getMessage());
                                }
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }

                            @Override
                            public void onFailure(VendingException ex) {
                                if (callback != null) {
                                    callback.onFailure(ex);
                                }
                            }
                        });
                    } else {
                        // Server path: purchases are refreshed first, and the purchase is posted
                        // from inside that refresh callback, so it runs on the refresh thread
                        // rather than on this one.
                        requestPurchased(new GetPurchasedCallback() {
                            @Override
                            public void onSuccess() {
                                mLogger.info("refreshed purchased offers before purchasing offer: now start purchasing");
                                try {
                                    // The server clock in milliseconds is divided down to whole
                                    // seconds, which is the unit createPurchasePostData expects.
                                    long currentServerEpochTime = ServerClock.getInstance().getCurrentServerTimeMillis() / 1000;
                                    PurchasePostData data =
                                            createPurchasePostData(offerId,
                                                    mrcDate,
                                                    purchaseUserAgent,
                                                    currentServerEpochTime);
                                    TransactionResponse response = mSecureCoreAPI.purchase(mAuthDelegate.getAuthTokenBearer(),
                                            data, mProfileId, "default");
                                    mLogger.info("purchased offer {}, getting purchased", offerId);
                                    PurchasedData updatedData = response.purchase_info;
                                    // The cache, the table and the broadcast are updated only when
                                    // the server returns a purchase_info.
                                    if (updatedData != null) {
                                        addPurchaseData(updatedData, offerId);
                                        broadcastSubscriptionChange();
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    }
                                } catch (RetrofitError e) {
                                    if (callback != null) {
                                        callback.onFailure(new VendingException(e));
                                    }
                                    mLogger.error("error purchasing offer: {}", e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(VendingException error) {
                                mLogger.warn("Unable to refresh purchased table before purchasing offer: {}",
                                        (error != null ? error.getErrorMessage() : ""));
                                // A broadcast still goes out when the refresh fails, because the
                                // refresh may already have changed some tables before the error is
                                // passed on.
                                broadcastSubscriptionChange();
                                if (callback != null) {
                                    callback.onFailure(error);
                                }
                            }
                        });
                    }
                } catch (RetrofitError e) {
                    if (callback != null) {
                        callback.onFailure(new VendingException(e));
                    }
                    mLogger.error("error purchasing offer: {}", e.getMessage());
                }
            }
        });
        requestPurchaseThread.setName("PurchaseOfferThread");
        requestPurchaseThread.start();
    }

    @Override
    public void cancel(final String offerId, final String purchaseUserAgent, final TransactionCallback callback) {
        if (offerId == null) {
            if (callback != null) {
                callback.onFailure(new VendingException(VendingManager.ErrorType.GENERIC_ERROR, null, "Null offerId parameter"));
            }
            return;
        }
        Thread requestCancelThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Offer offer = mManager.getOffer(offerId);

                    final VendingDelegate delegate = getVendingDelegateIfAvailable(offer);
                    if (delegate != null) {
                        mLogger.debug("Delegating Unsubscribe to: " + delegate.getClass().getSimpleName());
                        delegate.unsubscribeFromOffer(offer.getOfferDetails().getData(), new DelegateTransactionCallback() {
                            @Override
                            public void onSuccess(PurchasedData updatedData) {
                                // The delegate's returned data replaces the stored record through
                                // cancelPurchaseData. No server call is made on this path.
                                cancelPurchaseData(offerId, updatedData);
                                broadcastSubscriptionChange();
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }

                            @Override
                            public void onFailure(VendingException ex) {
                                if (callback != null) {
                                    callback.onFailure(ex);
                                }
                            }
                        });
                    } else {
                        requestPurchased(new GetPurchasedCallback() {
                            @Override
                            public void onSuccess() {
                                mLogger.info("refreshed purchased offers before cancelling offer");
                                try {
                                    long currentServerEpochTime = ServerClock.getInstance().getCurrentServerTimeMillis() / 1000;
                                    CancelPostData data =
                                            createCancelPostData(offerId,
                                                    purchaseUserAgent,
                                                    currentServerEpochTime);
                                    TransactionResponse response = mSecureCoreAPI.cancel(mAuthDelegate.getAuthTokenBearer(),
                                            data, mProfileId, "default");
                                    mLogger.info("cancelled offer {}, getting purchased", offerId);
                                    PurchasedData updatedData = response.purchase_info;
                                    // The server's updated purchase_info is stored in place of the
                                    // old record for this offer.
                                    cancelPurchaseData(offerId, updatedData);
                                    broadcastSubscriptionChange();
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } catch (RetrofitError e) {
                                    mLogger.error("error cancelling offer: {}", e.getMessage());
                                    if (callback != null) {
                                        callback.onFailure(new VendingException(e));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(VendingException error) {
                                mLogger.warn("Unable to refresh purchased table before cancelling offer: {}",
                                        (error != null ? error.getErrorMessage() : ""));
                                broadcastSubscriptionChange();
                                if (callback != null) {
                                    callback.onFailure(error);
                                }
                            }
                        });
                    }
                } catch (RetrofitError e) {
                    mLogger.error("error cancelling offer: {}", e.getMessage());
                    if (callback != null) {
                        callback.onFailure(new VendingException(e));
                    }
                }
            }
        });
        requestCancelThread.setName("CancelOfferThread");
        requestCancelThread.start();
    }

    @Override
    public long getPurchasedRequestTimeSec() {
        return mGetPurchasedRequestTimeSec;
    }

    /**
     * Builds the purchase body and then appends the user agent and acceptance timestamp to its
     * extended property list.
     */
    private PurchasePostData createPurchasePostData(String offerId,
                                                    String mrcDate,
                                                    String purchaseUserAgent,
                                                    long createdTimeSeconds) {
        PurchasePostData purchasePostData = new PurchasePostData(offerId, mrcDate);
        addEicInfoToProperties(purchasePostData.extended_properties_list, purchaseUserAgent, createdTimeSeconds);
        return purchasePostData;
    }

    private CancelPostData createCancelPostData(String offerId, String purchaseUserAgent, long createdTimeSeconds) {
        CancelPostData cancelPostData = new CancelPostData(offerId);
        addEicInfoToProperties(cancelPostData.extended_properties_list, purchaseUserAgent, createdTimeSeconds);
        return cancelPostData;
    }

    /**
     * The user agent is added only when MobiUtil.isValid accepts it. The timestamp is added only
     * for a positive time, so a zero created time leaves it out. Each call adds new entries and
     * does not replace older ones.
     */
    private void addEicInfoToProperties(ExtendedPropertiesList extendedPropertiesList, String purchaseUserAgent, long createdTimeSeconds) {
        if (MobiUtil.isValid(purchaseUserAgent)) {
            extendedPropertiesList.extended_property.add(new ExtendedProperty(USER_AGENT_PROPERTY, purchaseUserAgent));
        }
        if (createdTimeSeconds > 0L) {
            String tosTimeStamp = new SimpleDateFormat(PURCHASE_TIMESTAMP_FORMAT)
                    .format(new Date(1000 * createdTimeSeconds));
            extendedPropertiesList.extended_property.add(new ExtendedProperty(TOS_TIMESTAMP_PROPERTY, tosTimeStamp));
        }
    }

    /**
     * True when any offer in the manager's catalog has the MHD purchase type. A null or empty
     * catalog gives false.
     */
    private boolean hasMhdOffer(){
        boolean hasSubscribe = false;
        Map<String, OfferDetails> offerDetailsMap = mManager.getAllOfferDetails();
        if (offerDetailsMap != null && offerDetailsMap.size() != 0) {
            String PURCHASED_TYPE_MHD = PURCHASE_TYPE.MHD.getValue();
            for (OfferDetails offerDetails : offerDetailsMap.values()) {
               if (PURCHASED_TYPE_MHD.equals(offerDetails.getPurchaseType())) {
                   hasSubscribe = true;
                   break;
               }
            }
        }
        return hasSubscribe;
    }

    /**
     * Checks only the named offer's purchase type. An offer missing from the catalog counts as
     * non-MHD, so its purchase is stored in the content table.
     */
    private boolean isMhdOffer(String offerId) {
        boolean isMhdOffer = false;
        Map<String, OfferDetails> offerDetailsMap = mManager.getAllOfferDetails();
        if (offerDetailsMap != null && offerDetailsMap.size() != 0) {
            String PURCHASED_TYPE_MHD = PURCHASE_TYPE.MHD.getValue();
            OfferDetails offerDetails = offerDetailsMap.get(offerId);
            if (offerDetails != null && PURCHASED_TYPE_MHD.equals(offerDetails.getPurchaseType())) {
                isMhdOffer = true;
            }
        }
        return isMhdOffer;
    }

    /**
     * The purchase is mapped into memory before it is stored. The table is chosen by the offer's
     * catalog type, not by anything in the purchase data.
     */
    private void addPurchaseData(PurchasedData updatedData, String offerId) {
        String PURCHASE_TABLE_MHD = PURCHASE_TABLE.MHD.getValue();
        String PURCHASE_TABLE_CONTENT = PURCHASE_TABLE.CONTENT.getValue();

        mapPurchasedData(updatedData);
        String purchaseTable = isMhdOffer(offerId) ? PURCHASE_TABLE_MHD : PURCHASE_TABLE_CONTENT;
        mVendingDb.insertPurchase(purchaseTable, updatedData);
    }

    private void broadcastSubscriptionChange() {
        // The local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // app's process.
        Intent subscriptionChangedIntent = new Intent("com.symerex.vending.SUBSCRIPTION_CHANGED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(subscriptionChangedIntent);
    }

    /**
     * Returns the delegate registered under the offer's third-party catalog name. It gives null
     * when the offer, its details or its data is missing, when the name is not valid, or when no
     * delegate is registered for that name. Callers treat null as a request to use the server
     * path.
     */
    private VendingDelegate getVendingDelegateIfAvailable(Offer offer) {
        if (offer != null) {
            OfferDetails offerDetails = offer.getOfferDetails();
            if (offerDetails != null && offerDetails.getData() != null) {
                if (MobiUtil.isValid(offerDetails.getData().thirdparty_catalog_name)) {
                    return mManager.getVendingDelegates().get(offerDetails.getData().thirdparty_catalog_name);
                }
            }
        }
        return null;
    }
}
