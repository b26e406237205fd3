/*
 * Acts as the single entry point for vending. It loads the offer catalog, tracks the signed-in
 * user's purchases, and holds prepaid billing details. init must run first: it records the REST
 * APIs, loads Offers from the local database and installs an EmptySubscriptions, and
 * onUserSignInStatusChanged later swaps in a RealSubscriptions for a signed-in profile. Refreshes
 * chain an optional prepaid billing fetch, an offer request and a purchase request, then send a
 * local broadcast. Query methods join OfferDetails from Offers with PurchasedDetails from
 * Subscriptions into Offer objects. The offers, subscriptions, billing details and context are
 * static fields that every caller of the singleton shares.
 */
package com.symerex.client.vending;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.CoreAPIv2;
import com.symerex.client.rest.data.PrepaidBillingDetailsData;
import com.symerex.client.rest.data.RelatedOffer;
import com.symerex.client.rest.data.RelatedOfferDetail;
import com.symerex.client.rest.data.RelatedOffersResponse;
import com.symerex.client.rest.data.UpdateAdvancedPaymentPostData;
import com.symerex.client.util.AuthDelegate;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.db.VendingDataSource;
import com.symerex.client.vending.error.VendingException;
import com.symerex.client.vending.offers.OfferDetails;
import com.symerex.client.vending.offers.Offers;
import com.symerex.client.vending.offers.RawOffer;
import com.symerex.client.vending.subscriptions.EmptySubscriptions;
import com.symerex.client.vending.subscriptions.PurchasedDetails;
import com.symerex.client.vending.subscriptions.RealSubscriptions;
import com.symerex.client.vending.subscriptions.Subscriptions;
import com.symerex.client.vending.subscriptions.TransactionCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Completable;
import rx.Single;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Facade for vending module (purchase, refresh subscriptions, get offers etc..).
 */
public class VendingManager
{
    /**
     * Result of getPurchaseStatusBySkuIds, where PURCHASED is checked first and wins over
     * WAS_PREPAID when a SKU list matches both.
     */
    public enum PurchaseStatus
    {
        PURCHASED,
        NOT_PURCHASED,
        WAS_PREPAID
    }

    /**
     * Category carried by VendingException; the methods here build only GENERIC_ERROR exceptions
     * themselves.
     */
    public enum ErrorType
    {
        GENERIC_ERROR,
        THIRD_PARTY_ERROR,
        NETWORK_ERROR,
        SERVER_ERROR
    }

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static VendingManager     mInstance;
    private final Logger              mLogger                       = LoggerFactory.getLogger(VendingManager.class);

    /**
     * The plain CoreAPI feeds the Offers catalog, and the secure pair serves RealSubscriptions,
     * prepaid billing and advanced payment calls.
     */
    private CoreAPI                   mCoreAPI;
    private CoreAPI                   mSecureCoreAPI;
    /**
     * mCoreAPIv2 is used only by requestRelatedOffersSingle.
     */
    private CoreAPIv2                 mCoreAPIv2;
    private CoreAPIv2                 mSecureCoreAPIv2;
    /**
     * Static, so it is shared with everything reading the singleton; isInitialized treats a null
     * context as not initialized.
     */
    private static Context            mAppContext;
    /**
     * Null until a sign-in; sent with billing, advanced payment and subscription calls.
     */
    private String                    mProfileId;

    /**
     * Supplies the bearer token for secure calls; null while signed out, which makes those calls
     * throw inside their try blocks.
     */
    private AuthDelegate              mAuthDelegate;

    /**
     * Replaced on every sign-in status change, so callers must not cache it across a sign-in or
     * sign-out.
     */
    private static Subscriptions      mSubscriptions;
    private static Offers             mOffers;
    /**
     * Null before the first successful fetch, after a failed fetch and after sign-out; each
     * billing getter below falls back to a default value when it is null.
     */
    private static PrepaidBillingDetailsData mBillingDetails;
    /**
     * Filled only by parseGhostedPacks and read only by getGhostedOffer.
     */
    private GhostedPacks              mGhostedPacks;

    private boolean                   mIsAnonymousMode;
    /**
     * Decides whether refreshOffersAndPurchases fetches billing details and whether a successful
     * cancel refreshes them before reporting success.
     */
    private boolean                   mIsPrepaid;

    /**
     * Keyed by app name; adding a delegate under a name that already exists replaces the earlier
     * one.
     */
    private Map<String, VendingDelegate> mVendingDelegates          = new HashMap<String, VendingDelegate>();

    /**
     * Gson target for the ghosted-packs JSON: the field names must match the JSON keys, and
     * replacement_packs maps an offer id to the id of its replacement.
     */
    private class GhostedPacks
    {
        public List<String> ids;
        public HashMap<String, String> replacement_packs;
    }

    /**
     * Returns the VendingManager singleton.
     */
    public static VendingManager getInstance()
    {
        // The first caller creates the instance; it stays unconfigured until init is called on it.
        if (mInstance == null)
        {
            mInstance = new VendingManager();
        }

        return mInstance;
    }

    /**
     * Initialize vending module.
     */
    public void init(final Context appContext, final CoreAPI coreAPI,
                     final CoreAPI secureCoreAPI, final CoreAPIv2 coreAPIv2,
                     final CoreAPIv2 secureCoreAPIv2, final String ghostedPacks,
                     final boolean isPrepaid)
        throws VendingException
    {
        // Only the core API is checked, and a null value throws before any field is changed.
        if (null == coreAPI)
        {
            throw new VendingException("42", "Core api is null", "");
        }

        // Every init leaves the manager anonymous, whatever the earlier sign-in state, so a
        // sign-in must be reported again afterwards.
        mProfileId = null;
        mAuthDelegate = null;
        mIsAnonymousMode = true;
        mAppContext = appContext;
        mCoreAPI = coreAPI;
        mSecureCoreAPI = secureCoreAPI;
        mCoreAPIv2 = coreAPIv2;
        mSecureCoreAPIv2 = secureCoreAPIv2;

        // Offers are loaded from the local database so that queries have data before any network
        // refresh completes.
        mOffers = new Offers(mAppContext, mCoreAPI);
        mOffers.initializeOffersFromDB();

        mIsPrepaid = isPrepaid;

        // Purchases are empty until onUserSignInStatusChanged reports a signed-in user.
        mSubscriptions = new EmptySubscriptions();

        // An empty or invalid string skips parsing, which leaves mGhostedPacks as it was; on a
        // fresh instance getGhostedOffer then returns null.
        if( MobiUtil.isValid(ghostedPacks) )
        {
            parseGhostedPacks( ghostedPacks );
        }

        // Billing details are fetched later, during refreshOffersAndPurchases, when the manager
        // was initialised as prepaid.
        mBillingDetails = null;

    }

    /**
     * Registers a delegate for an app, overwriting any delegate already stored under that name.
     */
    public void addVendingDelegate(final String appName, VendingDelegate vendingDelegate)
    {
        mVendingDelegates.put(appName, vendingDelegate);
    }

    /**
     * Returns the live map itself, so changes made by the caller affect later lookups.
     */
    public Map<String, VendingDelegate> getVendingDelegates()
    {
        return mVendingDelegates;
    }

    /**
     * Signal vending module that user signed in or signed out.
     */
    public void onUserSignInStatusChanged(final boolean signedIn,
                                          final String profileId,
                                          final AuthDelegate authDelegate)
    {
        // These fields are read later by the secure calls and by RealSubscriptions, so they are
        // set before the new Subscriptions object is built.
        mIsAnonymousMode = !signedIn;
        mAuthDelegate = authDelegate;
        mProfileId = profileId;
        mLogger.debug("Vending onUserSignInStatusChanged() signedIn? " + signedIn);

        // need to create new Subscriptions object everytime user signs in/out
        if (signedIn)
        {
            // Each sign-in builds a fresh RealSubscriptions bound to this profile and token
            // source, and purchase data held by the previous object is dropped.
            mSubscriptions = new RealSubscriptions(this, mAppContext, mSecureCoreAPI, mSecureCoreAPIv2, mProfileId, mAuthDelegate, mIsPrepaid);
        }
        else
        {
            // On sign-out, purchases become empty and the billing getters return their defaults.
            mSubscriptions = new EmptySubscriptions();
            // clear the prepaid billing details for signed out user
            mBillingDetails = null;
        }
    }

    /**
     * Check if vending module is initialized.
     */
    public boolean isInitialized()
    {
        // Both fields are set only by init, so this is true once init has finished with a non-null
        // context.
        return ((mCoreAPI != null) && (mAppContext != null));
    }

    public boolean isAnonymousMode()
    {
        return mIsAnonymousMode;
    }

    /**
     * Sends a local broadcast that subscriptions have changed.
     */
    private final Action0 BROADCAST_VENDING_CHANGE = new Action0()
    {
        @Override
        public void call()
        {
            // Runs through doOnTerminate, so it fires after a refresh whether the refresh
            // completed or failed.
            mLogger.info("Broadcasting Vending change.");

            // This is a local broadcast: only receivers registered through LocalBroadcastManager
            // for this action get it.
            Intent subscriptionChange = new Intent("com.symerex.vending.SUBSCRIPTION_CHANGED");
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(subscriptionChange);
        }
    };

    /**
     * Refreshes subscriptions - offers and purchases.
     */
    public Completable refreshOffersAndPurchases(final List<RawOffer> offers)
    {
        // Deferred so that mIsPrepaid is read at subscribe time. The offer and purchase steps each
        // swallow their errors, so one failed step does not stop the next, and the broadcast runs
        // once at the end. The offer Completable is built, and its null mOffers check made, when
        // this method is called rather than on subscribe.
        return Completable.defer(new Func0<Completable>()
        {
            @Override
            public Completable call()
            {
                // For non-prepaid users the billing step completes at once and the chain moves
                // straight to the offers.
                return mIsPrepaid ? updatePrepaidBillingDetailsCompletable() : Completable.complete();
            }
        })
            .andThen(forceRequestOffersCompletable(offers).onErrorComplete())
            .andThen(requestPurchasedCompletable().onErrorComplete())
            .doOnTerminate(BROADCAST_VENDING_CHANGE);
    }

    /**
     * Never signals an error, because updatePrepaidBillingDetails runs its callback in a finally
     * block after both success and failure.
     */
    private Completable updatePrepaidBillingDetailsCompletable()
    {
        return Completable.create(new Completable.CompletableOnSubscribe()
        {
               @Override
               public void call(final Completable.CompletableSubscriber completableSubscriber)
               {
                   updatePrepaidBillingDetails(new Runnable()
                   {
                       @Override
                       public void run()
                       {
                           mLogger.info("Updated PrepaidBillingDetails.");
                           // Completes on the billing worker thread, so the steps chained after it
                           // start on that thread.
                           completableSubscriber.onCompleted();
                       }
                   });
               }
           });
    }

    /**
     * Wraps the forced offer request in a Completable. A callback failure becomes a
     * RuntimeException that carries the server message, and refreshOffersAndPurchases then
     * swallows it.
     */
    private Completable forceRequestOffersCompletable(final List<RawOffer> offers)
    {
        Completable completable;
        // mOffers is null only before init, and that case counts as an empty, successful refresh.
        if (mOffers == null)
        {
            mLogger.warn("RefreshSubscriptions mOffers is null");
            completable = Completable.complete();
        }
        else
        {
            completable = Completable.create(new Completable.CompletableOnSubscribe()
            {
                               @Override
                               public void call(final Completable.CompletableSubscriber completableSubscriber)
                               {
                                   // The request starts only when the Completable is subscribed,
                                   // and completion follows whichever callback Offers calls.
                                   mOffers.forceRequestOffers(offers, new Offers.GetOffersCallback()
                                   {
                                       @Override
                                       public void onSuccess()
                                       {
                                           mLogger.debug("Requested Offers Successfully.");
                                           completableSubscriber.onCompleted();
                                       }

                                       @Override
                                       public void onFailure(final String errorMessage)
                                       {
                                           mLogger.debug("Vending failed to request offers with error msg: "
                                                         + errorMessage);
                                           completableSubscriber.onError(new RuntimeException(
                                               "Vending request offers failed with msg: " + errorMessage));
                                       }
                                   });
                               }
                           });
        }

        return completable;
    }

    /**
     * Same as forceRequestOffersCompletable except that it calls requestOffers and does not log
     * success; refreshSubscriptions uses it.
     */
    private Completable requestOffersCompletable(final List<RawOffer> offers)
    {
        Completable completable;
        if (mOffers == null)
        {
            mLogger.warn("RefreshSubscriptions mOffers is null ");
            completable = Completable.complete();
        }
        else
        {
            completable = Completable.create(new Completable.CompletableOnSubscribe()
            {
               @Override
               public void call(final Completable.CompletableSubscriber completableSubscriber)
               {
                   mOffers.requestOffers(offers, new Offers.GetOffersCallback()
                   {
                       @Override
                       public void onSuccess()
                       {
                           completableSubscriber.onCompleted();
                       }

                       @Override
                       public void onFailure(final String errorMessage)
                       {
                           mLogger.debug("Vending failed to request offers with error msg: "
                                         + errorMessage);
                           completableSubscriber.onError(new RuntimeException(
                               "Vending request offers failed with msg: " + errorMessage));
                       }
                   });
               }
           });
        }

        return completable;
    }

    /**
     * Reads mSubscriptions and the trial offers at subscribe time, so a refresh subscribed after a
     * sign-in change uses the new Subscriptions object.
     */
    private Completable requestPurchasedCompletable()
    {
        return Completable.create(new Completable.CompletableOnSubscribe()
        {
            @Override
            public void call(final Completable.CompletableSubscriber completableSubscriber)
            {
                // Trial offer details are passed in before the purchase request so that the
                // subscriptions object has them when purchase data is loaded.
                mSubscriptions.setTrialOfferDetails(mOffers.getTrialOffers());
                mSubscriptions.requestPurchased(new Subscriptions.GetPurchasedCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        mLogger.debug("Requested Purchase Details successfully.");
                        completableSubscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(final VendingException e)
                    {
                        // The VendingException from Subscriptions is passed on unchanged, so
                        // subscribers can read its error details.
                        completableSubscriber.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Starts a refresh that needs no caller subscription and skips the prepaid billing fetch.
     * Offer errors are swallowed, while a purchase error reaches onError, where it is only logged.
     * The change broadcast is sent in both cases.
     */
    public void refreshSubscriptions(final List<RawOffer> offers)
    {
        requestOffersCompletable(offers)
            .onErrorComplete()
            .andThen(requestPurchasedCompletable())
            .doOnTerminate(BROADCAST_VENDING_CHANGE)
            .subscribe(new Completable.CompletableSubscriber()
            {
                // The Subscription is not kept, so the refresh cannot be cancelled once started.
                @Override
                public void onSubscribe(Subscription d)
                {
                }

                @Override
                public void onCompleted()
                {

                }

                @Override
                public void onError(Throwable e)
                {
                    // Errors end here and are not reported to the caller.
                    mLogger.error("Failed to refresh subscriptions with throwable: " + e);
                    if (e != null)
                    {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Starts a new named thread on each call, so calls made close together can overlap, and the
     * last one to finish sets mBillingDetails. A failure of any kind, including a null
     * mAuthDelegate while signed out, clears the details to null. onFinished runs on the worker
     * thread.
     */
    public void updatePrepaidBillingDetails(final Runnable onFinished)
    {
        Thread prepaidBillingDetailsThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Blocking network call, which is why it runs off the calling thread.
                    mBillingDetails = mSecureCoreAPI.getPrepaidBillingDetails(
                        mAuthDelegate.getAuthTokenBearer(), mProfileId);
                }
                catch (Exception e)
                {
                    // Clearing the details makes every billing getter return its default instead
                    // of stale data.
                    mBillingDetails = null;
                    mLogger.warn("VendingManager, updatePrepaidBillingDetails(), Exception! "
                                 + "mSecureCoreAPI={}, mAuthDelegate={}, mProfileId={}",
                                 mSecureCoreAPI, mAuthDelegate, mProfileId);
                }
                finally
                {
                    // The finally block makes onFinished run after both success and failure, and
                    // the Completable wrapper and the purchase or cancel callbacks rely on that to
                    // finish.
                    onFinished.run();
                }
            }
        });

        prepaidBillingDetailsThread.setName("PrepaidBillingDetailsThread");
        prepaidBillingDetailsThread.start();
    }

    /**
     * Cancel the Advance payment for a prepaid user.
     */
    public void cancelAdvancedPayment(final TransactionCallback callback)
    {
        // The callback runs on this worker thread. A RetrofitError is mapped to onFailure;
        // any other exception is reported to onFailure as a generic error.
        Thread cancelAdvancedPayment = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Secure call with a fixed post body and fixed last argument, made for the
                    // current profile with the current bearer token.
                    mSecureCoreAPI.updateAdvancedPayments(
                        mAuthDelegate.getAuthTokenBearer(), new UpdateAdvancedPaymentPostData("D"), mProfileId, "default");

                    // onSuccess is called inside the try, so an exception it throws is caught
                    // below and reported through onFailure.
                    callback.onSuccess();

                }
                catch (RetrofitError error)
                {
                    // The Retrofit failure is wrapped in a VendingException, so the callback
                    // receives the same error type as other vending calls.
                    VendingException vendingException = new VendingException(error);
                    callback.onFailure(vendingException);

                }
                catch (Exception e)
                {
                    mLogger.warn("VendingManager, cancelAdvancedPayment(), Exception: " + e);
                    callback.onFailure(new VendingException(ErrorType.GENERIC_ERROR, null, "Cancel advanced payment failed"));
                }
            }
        });

        cancelAdvancedPayment.setName("cancelAdvancedPayment");
        cancelAdvancedPayment.start();
    }

    /**
     * Uses Gson's default settings, so JSON keys map directly to field names. Malformed JSON is
     * logged at debug level only and leaves mGhostedPacks unchanged.
     */
    private void parseGhostedPacks( String ghostedPacks )
    {
        try
        {
            Gson gson = new GsonBuilder().create();
            mGhostedPacks = gson.fromJson(ghostedPacks, GhostedPacks.class);
        }
        catch( JsonSyntaxException ex )
        {
            mLogger.debug("Ghosted packs parsing failed!");
        }
    }

    /**
     * Return collection with all purchased details.
     */
    public Collection< PurchasedDetails > getAllPurchases()
    {
        // Returns the values of the purchase map held by the current Subscriptions, or an empty
        // list when there is none.
        return mSubscriptions != null? mSubscriptions.getAllPurchaseDetails().values() : Collections.<PurchasedDetails>emptyList();
    }

    /**
     * Get all offers.
     *
     * @return HashMap<String, Offer>
     */
    public HashMap<String, Offer> getOffers()
    {
        // Builds a map from offer id to Offer, adding purchase data to each entry. It locks on the
        // details map while iterating, so a writer that takes the same lock cannot change the map
        // mid-loop.
        HashMap<String, Offer> offers = new HashMap<>();

        Map<String, OfferDetails> offerDetails = getAllOfferDetails();
        if (offerDetails != null)
        {
            synchronized (offerDetails)
            {
                for(String offerId : offerDetails.keySet())
                {
                    // getOffer reads the offer details again by id, and an entry that returns null
                    // is left out.
                    Offer offer = getOffer(offerId);
                    if (offer != null)
                    {
                        offers.put(offerId, offer);
                    }
                }
            }
        }

        return offers;
    }

    /**
     * Get offers sorted by display position.
     *
     * @return List<Offers>
     */
    public List<Offer> getSortedOffers()
    {
        // Collects Offers the same way as getOffers but without taking the map's lock, then sorts
        // them.
        List<Offer> sortedList = new ArrayList<>();

        Map<String, OfferDetails> offerDetails = getAllOfferDetails();
        if (offerDetails != null)
        {
            Offer aOffer;
            for (String offerId : offerDetails.keySet())
            {
                aOffer = getOffer(offerId);
                if (aOffer != null)
                {
                    sortedList.add(aOffer);
                }
            }
        }

        // Sorts by display position in ascending order: positions 3, 1 and 2 come out as 1, 2, 3.
        // Collections.sort is stable, so offers that share a position keep the order in which the
        // map returned them.
        Collections.sort(sortedList, new Comparator<Offer>() {
            @Override
            public int compare(final Offer lOffer, final Offer rOffer) {
                long lhs = lOffer.getOfferDetails().getDisplayPosition();
                long rhs = rOffer.getOfferDetails().getDisplayPosition();
                // Compares the values instead of subtracting them, which avoids overflow with long
                // values.
                return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
            }
        });

        return  sortedList;
    }

    /**
     * Returns all offer details.
     */
    public Map<String, OfferDetails> getAllOfferDetails()
    {
        // mOffers can be null if Vending is not initialized
        return mOffers != null? mOffers.getOfferDetails(): null;
    }

    /**
     * Get offer.
     * @param offerId
     * @return Offer
     */
    public Offer getOffer(String offerId)
    {
        // Returns null for a null id, before init, or for an id that is not in the catalog.
        Offer offer = null;

        if(offerId != null)
        {
            // mOffers can be null if Vending is not initialized
            OfferDetails offerDetails = (mOffers != null)? mOffers.getOfferDetailsById(offerId): null;

            if (offerDetails != null)
            {
                // mSubscriptions can be null if Vending is not initialized
                PurchasedDetails purchasedDetails = mSubscriptions != null? mSubscriptions.getPurchasedDetails(offerId) : null;

                // mSubscriptions can be null if Vending is not initialized
                long requestTime = (mSubscriptions != null)? mSubscriptions.getPurchasedRequestTimeSec() : -1;
                // purchasedDetails is null when nothing was bought for this offer, and requestTime
                // is -1 when there is no Subscriptions object.
                offer = new Offer(offerDetails, purchasedDetails, requestTime);
            }
        }

        return offer;
    }

    /**
     * Get purchase status for any of the given SKU ids.
     * @param skuIds
     * @return PurchaseStatus
     */
    public PurchaseStatus getPurchaseStatusBySkuIds( List<String> skuIds )
    {
        // A free or purchased match is checked first. For example, a list that matches both a
        // purchased SKU and a prepaid SKU yields PURCHASED, and only a list with no purchased
        // match can yield WAS_PREPAID.
        return getPurchasedSkuId(skuIds) != null
               ? PurchaseStatus.PURCHASED
               : getPrepaidSkuId(skuIds) != null
                 ? PurchaseStatus.WAS_PREPAID
                 : PurchaseStatus.NOT_PURCHASED;
    }

    /**
     * Check if offer is purchased by a given skuId list.
     * @param skuId List of skuId Strings
     * @return purchased
     */
    public boolean isPurchasedBySkuIds( List<String> skuId )
    {
        // True only for PURCHASED, so a WAS_PREPAID result counts as not purchased here.
        return getPurchaseStatusBySkuIds( skuId ) == PurchaseStatus.PURCHASED;
    }

    /**
     * Gets the free or purchased skuId for a given list of skuId Strings.
     * @param skuIdList List of skuId Strings
     * @return SkuId
     */
    public String getPurchasedSkuId( List<String> skuIdList )
    {
        // mOffers can be null if Vending is not initialized
        String skuId = (mOffers != null)? mOffers.getFreeSkuId(skuIdList): null;

        // A free SKU from the catalog counts as purchased, and Subscriptions is asked only when no
        // free SKU matches.
        if( skuId == null )
        {
            // mSubscriptions can be null if Vending is not initialized
            skuId = (mSubscriptions!= null)? mSubscriptions.getPurchasedSkuId(skuIdList): null;
        }

        return skuId;
    }

    /**
     * Gets the prepaid skuId for a given list of skuId Strings.
     * @param skuIdList List of skuId Strings
     * @return SkuId
     */
    public String getPrepaidSkuId( List<String> skuIdList )
    {
        // mSubscriptions can be null if Vending is not initialized
        return (mSubscriptions!= null)? mSubscriptions.getPrepaidSkuId(skuIdList): null;
    }

    /**
     * Get Offer details for any of the given SKU ids.
     * @param skuList
     * @param purchased
     * @return Offer details list
     */
    public List<OfferDetails> getOfferDetailsBySkuIds( List<String> skuList,
                                                       boolean purchased )
    {
        // Returns an empty list when the manager is not initialised or skuList is null.
        List<OfferDetails> offerDetailsList = new ArrayList<OfferDetails>();
        Map<String, OfferDetails> offerDetailsMap = mOffers != null? mOffers.getOfferDetails(): null;

        if ((offerDetailsMap != null) && (skuList != null))
        {
            synchronized (offerDetailsMap)
            {
                Offer offer;
                for (String offerId : offerDetailsMap.keySet())
                {
                    offer = getOffer(offerId);
                    // The purchased flag picks one side: true keeps only purchased offers, false
                    // keeps only unpurchased ones. An offer is kept when its details contain the
                    // given SKUs.
                    if ((offer != null) && (offer.isPurchased() == purchased))
                    {
                        if (mOffers.checkOfferDetailsContainsSkuIds(offer.getOfferDetails(),
                                                                    skuList))
                        {
                            offerDetailsList.add(offer.getOfferDetails());
                        }
                    }
                }
            }
        }
        return offerDetailsList;
    }

    /**
     * Request Related Offers Async.
     */
    public Single<Map<String, List<String>>>  requestRelatedOffersSingle(List<String> offers)
    {
        // Joins the ids with MobiUtil.listToCSV for a single request, and maps the response to
        // offer_id mapped to its related_offer_id values in response order.
        return mCoreAPIv2.getRelatedOffers(MobiUtil.listToCSV(offers))
                         .map( new Func1<RelatedOffersResponse, Map<String, List<String>>>()
                         {
                             @Override
                             public Map<String, List<String>> call(RelatedOffersResponse response)
                             {
                                 Map<String, List<String>> relatedOffers = new HashMap<>();
                                 if (response != null)
                                 {
                                     // A repeated offer_id in the response replaces the earlier
                                     // entry in the map.
                                     for(RelatedOffer offer : response.related_offers)
                                     {
                                         List<String> offerIds = new ArrayList<>();
                                         for(RelatedOfferDetail detail : offer.related_offer_details)
                                         {
                                             offerIds.add(detail.related_offer_id);
                                         }
                                         relatedOffers.put(offer.offer_id, offerIds);
                                     }
                                 }

                                 return relatedOffers;
                             }
                         })
                         .toSingle();
    }

    /**
     * Returns related offers Details for selected offer; currently always empty.
     * @param offerId
     * @return List of offer details
     */
    public List<OfferDetails> getRelatedOffers(String offerId)
    {
        // Ignores offerId and returns an immutable empty list.
        return Collections.emptyList();
    }

    /**
     * Request Purchased Async.
     */
    public Single<Map<String, PurchasedDetails>> requestPurchasedDetailsSingle()
    {
        // Delegates to the current Subscriptions, which is an EmptySubscriptions while signed out.
        return mSubscriptions.getPurchaseDetailsSingle();
    }


    /**
     * Purchase offer.
     * @param offerId
     * @param userAgent
     * @param callback
     */
    public void purchase(String offerId,
                         String userAgent,
                         final TransactionCallback callback)
    {
        // mSubscriptions is null only before init; the failure is then reported right away if a
        // callback was given.
        if (mSubscriptions == null)
        {
            if (callback != null)
            {
                callback.onFailure(new VendingException(ErrorType.GENERIC_ERROR, null, "Vending library not initialized"));
            }
            return;
        }
        mSubscriptions.purchase(offerId, userAgent, callback);
    }

    /**
     * Purchases and advanced payment for the given offer id.
     * Currently used only for prepaid packs.
     */
    public void prepaidPurchase(String offerId, boolean isNextCycle, final TransactionCallback callback)
    {
        if (mSubscriptions == null)
        {
            if (callback != null)
            {
                callback.onFailure(new VendingException(ErrorType.GENERIC_ERROR, null, "Vending library not initialized"));
            }
            return;
        }

        // Stays null unless the next cycle is requested and billing details are known. In that
        // case next_mrc_date, read as milliseconds since the epoch, is formatted in the local time
        // zone with milliseconds and a zone offset.
        String nextCycleDate = null;
        if (isNextCycle && mBillingDetails != null)
        {
            nextCycleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").format(new Date(mBillingDetails.next_mrc_date));
        }
        // On success the billing details are refreshed before the caller hears of it, so the
        // prepaid getters reflect the purchase by the time onSuccess runs on the billing thread.
        final TransactionCallback wrappedCallback = new TransactionCallback()
        {
            @Override
            public void onSuccess()
            {
                updatePrepaidBillingDetails(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(final VendingException e)
            {
                callback.onFailure(e);
            }
        };

        // Uses the purchase overload that takes the formatted next-cycle date, with null as its
        // third argument.
        mSubscriptions.purchase(offerId, nextCycleDate, null, wrappedCallback);
    }

    /**
     * Cancel offer.
     * @param offerId
     * @param callback
     */
    public void cancel(String offerId, final TransactionCallback callback)
    {
        // Delegates with an empty user agent.
        cancel(offerId, "", callback);
    }

    /**
     * Cancel offer. For prepaid users the billing details are refreshed before success is reported.
     * @param offerId
     * @param userAgent
     * @param callback
     */
    public void cancel(String offerId,
                       String userAgent,
                       final TransactionCallback callback)
    {
        if (mSubscriptions == null)
        {
            if (callback != null)
            {
                callback.onFailure(new VendingException(ErrorType.GENERIC_ERROR, null, "Vending library not initialized"));
            }
            return;
        }

        // Failures pass straight through, and successes wait for a billing refresh only for
        // prepaid users.
        final TransactionCallback wrappedCallback = new TransactionCallback()
        {
            @Override
            public void onSuccess()
            {
                // mIsPrepaid is read when the cancel succeeds, not when it was requested.
                if (mIsPrepaid)
                {
                    updatePrepaidBillingDetails(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onSuccess();
                        }
                    });
                }
                else
                {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(final VendingException e)
            {
                callback.onFailure(e);
            }
        };

        mSubscriptions.cancel(offerId, userAgent, wrappedCallback);
    }

    /**
     * Check if mHD offer is purchased.
     * @return true if the mHD offer is purchased
     */
    public boolean isMhdOfferPurchased()
    {
        // Finds the first offer whose purchase type matches the MHD value, ignoring case, then
        // checks through getOffer whether that offer is purchased. When several offers match, the
        // map's iteration order decides which one is checked.
        boolean hdPurchased = false;
        String mHDOfferId = null;
        Map<String, OfferDetails> offerDetailsMap = mOffers != null? mOffers.getOfferDetails(): null;
        OfferDetails offerDetails;
        if (offerDetailsMap != null)
        {
            synchronized (offerDetailsMap)
            {
                for (String offerId : offerDetailsMap.keySet())
                {
                    offerDetails = offerDetailsMap.get(offerId);
                    if (VendingConstants.PURCHASE_TYPE.MHD.getValue()
                                                          .equalsIgnoreCase(offerDetails.getPurchaseType()))
                    {
                        mHDOfferId = offerDetails.getOfferId();
                        break;
                    }
                }
            }
        }
        // getOffer is called again here to add purchase data, since the details map alone does not
        // say whether the offer was bought.
        if(mHDOfferId != null && getOffer(mHDOfferId).isPurchased())
        {
            hdPurchased = true;
        }
        return hdPurchased;
    }

    /**
     * Removes all locally stored vending data for the given context; the in-memory offers and
     * subscriptions are left as they are.
     */
    public void clearVendingCache( Context context )
    {
        VendingDataSource vendingDataSource = VendingDataSource.getInstance(context);
        vendingDataSource.destroyAllData();
    }

    /**
     * Returns replacement packs if offer id is passed.
     */
    public String getGhostedOffer(String offerID)
    {
        // Null when no ghosted packs were parsed, when there is no replacement map, or when the id
        // has no replacement.
        String replacementOffer = null;
        if(mGhostedPacks != null)
        {
            if(mGhostedPacks.replacement_packs != null)
            {
                replacementOffer = mGhostedPacks.replacement_packs.get(offerID);
            }
        }
        return replacementOffer;
    }

    /**
     * Returns shows if any advanced payment present.
     *
     */
    public boolean hasAdvancedPaymentOption()
    {
        // False when billing details are unknown.
        return (mBillingDetails != null && mBillingDetails.is_paid_advance_payment);
    }

    /**
     * returns true when future plan change flag is on.
     */
    public Boolean hasFuturePlanChange()
    {
        // Boxed return type, but the expression is computed as a primitive, so the result is never
        // null.
        return mBillingDetails != null && mBillingDetails.is_future_plan_change;
    }

    /**
     * Returns next billing date if there is one else returns current date.
     */
    public String getNextBillingDate()
    {
        // Falls back to the current date when billing details are unknown, formatted as
        // month/day/year in the default time zone.
        Date nextMrc = mBillingDetails != null ? new Date(mBillingDetails.next_mrc_date) : new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        return sdf.format(nextMrc);
    }

    /**
     * Returns next billing date if there is one in Milliseconds.
     */
    public long getNextBillingDateInMilliseconds()
    {
        // Zero signals that no billing details are available.
        return mBillingDetails != null ? mBillingDetails.next_mrc_date: 0;
    }

    /**
     * returns True if Shop is enabled else False.
     */
    public boolean isShopEnabled()
    {
        // && binds tighter than ||, so this is true when the details are null, or when the user is
        // active ("A"), not interrupted and has no future plan change.
        return mBillingDetails == null || !mBillingDetails.interrupted_flag
                                          && mBillingDetails.subscriber_status.equals("A")
                                          && !hasFuturePlanChange();
    }

    /**
     * returns True if prepaid pack is present else False.
     */
    public boolean hasPrepaidPack()
    {
        // When details exist for an active, uninterrupted user, exactly one of this method and
        // isShopEnabled is true, decided by the future plan change flag; with no details this
        // returns false and isShopEnabled returns true.
        return mBillingDetails != null && !mBillingDetails.interrupted_flag
                                          && mBillingDetails.subscriber_status.equals("A")
                                          && hasFuturePlanChange();
    }

    /**
     * Returns all purchased Sku ids.
     */
    public List<String> getPurchasedSkuIdList()
    {
        // Flattens the SKU ids of every purchase into one list, keeping duplicates when two
        // purchases share a SKU.
        ArrayList<String> purchasedSkuIdList = new ArrayList<>();
        for (Iterator purchasedDetailsItem = getAllPurchases().iterator(); purchasedDetailsItem.hasNext();) {
            purchasedSkuIdList.addAll(((PurchasedDetails)purchasedDetailsItem.next()).getSkuIds());
        }

        return purchasedSkuIdList;
    }
}
