package com.symerex.client.vending.offers;

import android.content.Context;

import com.google.gson.Gson;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.OfferDetailsResponse;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.db.VendingDataSource;
import com.symerex.client.vending.response.ResponseData;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;

/**
 * Loads offer details from the server or the database cache, keeps them keyed by offer id, and
 * tracks which skus belong to FREE offers.
 */
public class Offers
{
    private final Logger mLogger = LoggerFactory.getLogger(Offers.class);
    private VendingDataSource mVendingDb;
    private CoreAPI mCoreAPI;
    private HashMap<String, OfferDetails> mOfferDetails;
    private HashSet<String> mSkuIdsInFreeOffers;//stores skuIds in free Offers
    /**
     * Guards swapping the offer map and free-sku set; readers receive the live map, not a copy.
     */
    private final Object lock = new Object();
    private GetOffersCallback mGetOffersCallback;

    /**
     * Set by each request and cleared once a server response is parsed, so later loads within the
     * cache lifetime come from the database.
     */
    private boolean triggerServerOfferDetailsRequest = false;

    public interface GetOffersCallback
    {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    public Offers(Context mAppContext, CoreAPI coreAPI)
    {
        synchronized (lock)
        {
            try
            {
                // Open database if it is not been open.
                VendingDataSource.getInstance(mAppContext).open();
            }
            catch (SQLException e)
            {
                mLogger.error("error opening vendingDataSource: {}", e.getMessage());
            }
            // Kept even when open failed, so later calls may hit a closed database.
            mVendingDb = VendingDataSource.getInstance(mAppContext);
            mCoreAPI = coreAPI;
        }
    }

    /**
     * Load offers from the database so initial values are available when processing skus.
     */
    public void initializeOffersFromDB()
    {
        mLogger.debug("Initializing offers from DB.");
        List<OfferData> offerList = mVendingDb.getAllOfferData();
        if(MobiUtil.isValid(offerList))
            mapAndSetOfferDetails(offerList);
    }

    /**
     * Forces a request of offers regardless of that some offers data cached in database.
     */
    public void forceRequestOffers(List<RawOffer> rawOffers, GetOffersCallback callback)
    {
        // Dropping the cached OFFERDETAILS response forces the expiry check to fail, making this
        // load go to the server.
        if(mVendingDb != null)
            // Offers data are changed we need to re-request response data from server.
            mVendingDb.removeResponseData();

        requestOffers(rawOffers, callback);
    }

    /**
     * Initiates a request for offers.
     *
     * @param rawOffers the list of offers to fetch from the server.
     * @param callback callback for when lookup is completed.
     */
    public void requestOffers(List<RawOffer> rawOffers, GetOffersCallback callback)
    {
        // Only one callback is held; a second request before the first finishes replaces it.
        mGetOffersCallback = callback;
        if(mOfferDetails == null)
            mOfferDetails = new HashMap<>();

        triggerServerOfferDetailsRequest = true;

        requestOfferDetails(rawOffers);
    }

    /**
     * @return the raw mapping of offerId to {@link OfferDetails}.
     */
    public Map<String, OfferDetails> getOfferDetails()
    {
        synchronized (lock)
        {
            return mOfferDetails;
        }
    }

    /**
     * Returns offer detail data for the given id.
     * @param offerId the offer id for which to return detail data
     * @return the OfferDetails or null if not available.
     */
    public OfferDetails getOfferDetailsById(String offerId)
    {
        return mOfferDetails == null ? null : mOfferDetails.get(offerId);
    }

    /**
     * Requests the offer details for offers.  Once this info is acquired, other information, like sku info,
     * and status info, can be requested and updated.
     */
    private void requestOfferDetails(final List<RawOffer> rawOffers)
    {
        if (MobiUtil.isEmpty(rawOffers))
            onCallbackFailure("No offer IDs found");
        else
        {
            // perform request in background
            Thread requestDetailsThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Offer ids are sent comma-joined, e.g. ids a, b and c become "a,b,c".
                    int len = rawOffers.size();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int x = 0; x < len; x++)
                    {
                        stringBuilder.append(rawOffers.get(x).getOfferId());
                        if (x < (len - 1))
                            stringBuilder.append(",");
                    }
                    try
                    {
                        ResponseData responseDBData = mVendingDb.getResponseData("OFFERDETAILS");

                        long currentTime = ServerClock.getInstance().getCurrentServerTimeMillis();

                        // Request offer details from the server only when a server request was triggered and
                        // the cached response is missing or past its expiration time; otherwise use the database.
                        if (triggerServerOfferDetailsRequest && (responseDBData == null || currentTime > responseDBData.getExpirationTime()))
                        {
                            Response response = mCoreAPI.getOfferDetails(stringBuilder.toString());

                            if (response != null)
                            {
                                ResponseData responseDBData1 = new ResponseData();
                                responseDBData1.setExpirationTime(getRequestExpiration(response));
                                responseDBData1.setResponseType("OFFERDETAILS");
                                if (mVendingDb.insertResponseData(responseDBData1))
                                {
                                    // Offers are applied whether or not the expiry record was
                                    // stored; a failed insert only means the next load refetches.
                                    setOfferDBDetailsAndUpdateFreeSkus(response, stringBuilder, rawOffers);
                                }
                                else
                                {
                                    mLogger.info("Couldn't persist Response type into RESPONSE DB still setting offerDetails");
                                    setOfferDBDetailsAndUpdateFreeSkus(response, stringBuilder, rawOffers);
                                }
                            }
                            else
                            {
                                onCallbackFailure("got offer details Response came null for offer ids " + stringBuilder.toString());
                            }
                        }
                        else
                        {
                            // The cached path returns only the requested offers, and an empty
                            // result reports failure.
                            List<OfferData> offerCachedData = mVendingDb.getOfferData(rawOffers);

                            mLogger.info("got offer details from DB for {}", stringBuilder.toString());
                            mapAndSetOfferDetails(offerCachedData);
                        }
                    }
                    catch (RetrofitError re)
                    {
                        onCallbackFailure("error Retrofit" + re.getMessage());
                    }
                }
            });
            requestDetailsThread.setName("RequestOfferDetailsThread");
            requestDetailsThread.start();
        }
    }

    /**
     * Reads the list of trial offers from the offerDetails array.
     */
    public List<OfferDetails> getTrialOffers()
    {
        List<OfferDetails> trialOffers = new ArrayList<>();
        if (mOfferDetails != null)
        {
            synchronized (lock)
            {
                for (OfferDetails od : mOfferDetails.values())
                {
                    String trialType = od.getTrialType();

                    if (VendingConstants.TRIAL_TYPE.OPT_OUT.getValue().equalsIgnoreCase(trialType) ||
                            VendingConstants.TRIAL_TYPE.OPT_IN.getValue().equalsIgnoreCase(trialType))
                    {
                        // add this offerDetail to the list of trial offers
                        trialOffers.add(od);
                    }
                }
            }
        }
        else
        {
            mLogger.warn("VENDING MANAGER: mOfferDetails is null; cannot get trial offers.");
        }

        return trialOffers;
    }

    /**
     * Retrieves free sku id (if exits) from skuId list
     */
    public String getFreeSkuId(List<String> skuIds)
    {
        // Returns the first sku from the caller's list that is in a free offer, or null when none
        // is.
        if(mSkuIdsInFreeOffers != null && skuIds != null && skuIds.size() != 0)
        {
            for (String skuId : skuIds)
            {
                // if there is sku in skuIdsInFreeOffers list, then there is free sku available
                if (mSkuIdsInFreeOffers.contains(skuId))
                {
                    return skuId;
                }
            }
        }

        return null;
    }

    /**
     * Checks whether OfferDetails contains atleast one skuIds in skuIds list
     */
    public boolean checkOfferDetailsContainsSkuIds(OfferDetails offerDetails, List<String> skuIds)
    {
        if(offerDetails != null && skuIds != null)
        {
            for (String skuId : skuIds)
            {
                // Throws when the offer has no sku list.
                if (offerDetails.getSkus().contains(skuId))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the OfferData to OfferDetails and sets the set the offer data
     * @param offerData raw data
     */
    private void mapAndSetOfferDetails(List<OfferData> offerData)
    {
        if(offerData != null && !offerData.isEmpty())
        {
            // Builds new collections and swaps them in under the lock, so readers never see a
            // half-filled map.
            HashMap<String, OfferDetails> offerMap = new HashMap<>();
            HashSet<String> freeSkuIdMap = new HashSet<>();
            for(OfferData offer: offerData)
            {
                OfferDetails offerDbDetails = new OfferDetails(offer);

                // A duplicate offer id keeps the last entry.
                offerMap.put(offerDbDetails.getOfferId(), offerDbDetails);

                if(VendingConstants.OFFER_TYPE.FREE.getValue().equalsIgnoreCase(offerDbDetails.getOfferType()))
                {
                    List<String> skuIds = offerDbDetails.getSkus();
                    if(skuIds != null)
                    {
                        for(String skuId : skuIds)
                            freeSkuIdMap.add(skuId);
                    }
                }
                mLogger.debug("got new offer details from Database {}={}", offerDbDetails.getOfferType(), offer.offer_id);
            }
            synchronized (lock)
            {
                mOfferDetails = offerMap;
                mSkuIdsInFreeOffers = freeSkuIdMap;
            }
            onCallbackSuccess();
        }
        else
        {
            onCallbackFailure("No offers found in database!");
        }
    }

    /**
     * Returns the duration when offer data will become stale in the DB.
     * This time is then used to determine if we need to hit the server again to get data or not.
     *
     * @param response the HTTP response being processed.
     * @return the expiration time.
     */
    private long getRequestExpiration(Response response)
    {
        // Expiry is the response Date header plus max-age. For example, a Date of 1000000 ms and
        // "max-age=60" gives 1000000 + 60000 = 1060000 ms. Without a parsable Date header it is 0
        // + max-age, which is already past, so the next load refetches.
        Date currDate = null;
        long max_age = 0;
        long responseTimeStamp = 0;
        for (Header header : response.getHeaders())
        {
            if (header.getName() != null && header.getName().equalsIgnoreCase("date"))
            {
                try
                {
                    // The pattern has no space between month and year, so a header written with
                    // that space does not parse and the timestamp stays 0.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMMyyyy kk:mm:ss z", Locale.ENGLISH);
                    currDate = dateFormat.parse(header.getValue());
                }
                catch (ParseException pe)
                {
                    mLogger.error(pe.getMessage());
                }
                if (currDate != null)
                {
                    responseTimeStamp = currDate.getTime();
                    mLogger.info("Date header Name={}, header value={}", header.getName(), responseTimeStamp);
                }
                else
                {
                    mLogger.info(" Date header Null={}, header value={}", header.getName(), header.getValue());
                }

            }

            if (header.getName() != null && header.getName().equalsIgnoreCase("cache-control"))
            {
                String headerValue = header.getValue();
                // no-store leaves max-age at 0, so the response expires at once.
                if (!headerValue.contains("no-store"))
                {
                    if (headerValue.contains(","))
                    {
                        // Splits on comma-space only; directives joined by a bare comma stay in
                        // one token and max-age is not found.
                        String[] tokens = headerValue.split(", ");
                        for (String val : tokens)
                        {
                            if (val.contains("max-age"))
                            {
                                headerValue = val;
                                break;
                            }
                        }
                    }
                    String[] tokens = headerValue.split("=");
                    if (tokens[0] != null && tokens[0].equalsIgnoreCase("max-age") && tokens.length > 1)
                    {
                        if (tokens[1] != null)
                        {
                            try
                            {
                                max_age = Long.parseLong(tokens[1]);
                                // max-age is in seconds; multiplying gives milliseconds to add to
                                // the timestamp.
                                max_age = max_age * 1000;
                            }
                            catch (NumberFormatException e)
                            {
                                mLogger.info("NumberFormatException parsing max-age to long: {}, errMsg={}", tokens[1], e.getMessage());
                            }
                        }
                    }
                    mLogger.info("MAX-AGE header Name={}, header value={}", header.getName(), max_age);
                }
            }
        }

        return responseTimeStamp + max_age;
    }

    /**
     * Sets the offer DB details and update the free sku list
     * @param response Http response
     * @param stringBuilder StringBuilder object concatenated with OfferId
     * @param rawOffers List of RawOffer
     */
    private void setOfferDBDetailsAndUpdateFreeSkus(final Response response, final StringBuilder stringBuilder,
            final List<RawOffer> rawOffers)
    {
        if (response.getBody() == null)
        {
            mLogger.warn("The body of response is null");
        }
        else
        {
            Thread setOfferDBDetailsAndUpdateFreeSkusThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // First parse data
                    GsonConverter gsonConverter = new GsonConverter(new Gson());
                    try
                    {
                        OfferDetailsResponse offerDetailsResponse =
                                (OfferDetailsResponse)gsonConverter.fromBody(response.getBody(), OfferDetailsResponse.class);

                        mLogger.info("got offer details for {}", stringBuilder.toString());
                        // We requested the server at the last retrieving of offer details.
                        triggerServerOfferDetailsRequest = false;

                        // Then, check data is not null before store to the database
                        List<OfferData> offerDetails = null;
                        if (offerDetailsResponse != null)
                        {
                            offerDetails = offerDetailsResponse.offers;
                        }

                        // If we parsed ok data, store it to DB
                        if(MobiUtil.hasFirstItem(offerDetails))
                        {
                            for(OfferData offerData: offerDetails)
                            {
                                // Copies thumbnail and position from the matching raw offer, since
                                // those come from the caller and are not in the server data.
                                for(RawOffer rawOffer: rawOffers)
                                {
                                    if(offerData.offer_id.equals(rawOffer.getOfferId()))
                                    {
                                        offerData.thumbnail_id = rawOffer.getThumbnailId();
                                        offerData.thumbnail_format_list = rawOffer.getThumbnailFormats();
                                        offerData.display_position = rawOffer.getDisplayPosition();
                                        break;
                                    }
                                }
                            }

                            List<OfferData> offerDBDetails = mVendingDb.getAllOfferData();
                            if (offerDBDetails != null && !offerDBDetails.isEmpty())
                            {
                                // Replaces the whole offer table, so offers not in this response
                                // are dropped from the cache.
                                mVendingDb.removeAllOfferData();
                            }
                            if(mVendingDb.insertOffers(offerDetails))
                            {
                                // read the stored offers back from the database
                                List<OfferData> offerDbData = mVendingDb.getOfferData(rawOffers);
                                mapAndSetOfferDetails(offerDbData);
                            }
                            else
                            {
                                mapAndSetOfferDetails(offerDetails);
                            }
                        }
                        else
                        {
                            onCallbackFailure("The value of offerdetails response was either null or inconsistent");
                        }
                    }
                    catch (ConversionException ce)
                    {
                        onCallbackFailure("error casting" + ce.getMessage());
                    }
                }
            });
            setOfferDBDetailsAndUpdateFreeSkusThread.setName("SetOfferDBDetailsAndUpdateFreeSkusThread");
            setOfferDBDetailsAndUpdateFreeSkusThread.start();
        }
    }

    /**
     * Notifies the callback that offer details were loaded.
     */
    private void onCallbackSuccess()
    {
        if(mGetOffersCallback != null)
            mGetOffersCallback.onSuccess();

        // Cleared so one request gets at most one callback.
        mGetOffersCallback = null; // One callback per request call.
    }


    /**
     * Notifies the callback that offer details could not be loaded.
     */
    private void onCallbackFailure(String errorMessage)
    {
        mLogger.error(errorMessage);

        if (mGetOffersCallback != null)
        {
            mGetOffersCallback.onFailure(errorMessage);
            mGetOffersCallback = null; // Make sure this callback will be called only once.
        }
    }

}
