package com.symerex.client.vending.offers;

import com.symerex.client.rest.data.OfferData;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Contains information from the REST get_offer_details API.
 */
public class OfferDetails
{
    /**
     * The start format has no trailing 'Z' but the end format needs one; a date in the other shape
     * fails to parse. Both use the default time zone, and SimpleDateFormat is not thread-safe, so
     * one instance must not be parsed from two threads.
     */
    private SimpleDateFormat availabilityStartDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private SimpleDateFormat availabilityEndDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /** The complete data parsed from the get_offer_details JSON. */
    protected OfferData mOfferData;

    /**
     * Creates an empty instance.
     */
    public OfferDetails()
    {
    }

    /**
     * Creates this object using data from the offer details JSON.
     *
     * @param origData an OfferData object parsed from the get_offer_details JSON.
     */
    public OfferDetails(OfferData origData)
    {
        mOfferData = origData;
    }

    /**
     * @return the complete data parsed from the get_offer_details JSON.
     */
    public OfferData getData()
    {
        return mOfferData;
    }

    /*******************************************************************************
     * The following methods retrieve information from the raw offer_detail response.
     ******************************************************************************/
    public String getOfferId()
    {
        // Getters without a null check throw if the instance came from the empty constructor.
        return mOfferData.offer_id;
    }

    public String getVid()
    {
        return mOfferData.vid;
    }

    /** @return the offer type as returned from the REST api get_offer_details. */
    public String getOfferType()
    {
        return mOfferData.offer_type;
    }

    public String getPurchaseType()
    {
        return mOfferData.purchase_type;
    }

    public String getName()
    {
        return mOfferData.name;
    }

    public String getDescription()
    {
        return mOfferData.description;
    }

    public String getShortDescription()
    {
        return mOfferData.short_description;
    }

    public String getTermsAndCondition() { return mOfferData.terms_and_condition; }

    public String getAvailabilityStartDate()
    {
        return mOfferData.availability_start_date;
    }

    public String getAvailabilityEndDate()
    {
        return mOfferData.availability_end_date;
    }

    public String getBillingType()
    {
        // Billing, activation, payment and restriction getters return "" when the section is
        // absent, while top-level getters may return null.
        return mOfferData.billing != null ? mOfferData.billing.billing_type : "";
    }

    public String getBillingPrice()
    {
        return mOfferData.billing != null ? mOfferData.billing.price : "";
    }

    public String getBillingCurrencyCode()
    {
        return mOfferData.billing != null ? mOfferData.billing.currency_code : "";
    }

    public String getBillingPeriod()
    {
        return mOfferData.billing != null ? mOfferData.billing.billing_period : "";
    }

    public String getBillingCycle()
    {
        return mOfferData.billing != null ? mOfferData.billing.billing_cycle: "";
    }

    public String getBillingDescription()
    {
        return mOfferData.billing != null ? mOfferData.billing.billing_description : "";
    }

    /**
     * @return the trial info object or null if this is not valid in the offer.
     */
    private OfferData.OfferTrialData getOfferTrialData()
    {
        // Trial data is nested in billing, so it is null when either level is missing.
        OfferData.OfferBillingData billingData = mOfferData.billing;
        return billingData != null ? billingData.trial_info : null;
    }

    public String getTrialType()
    {
        OfferData.OfferTrialData trialData = getOfferTrialData();
        return trialData != null ? trialData.trial_type : "";
    }

    public String getTrialBillingPeriod()
    {
        OfferData.OfferTrialData trialData = getOfferTrialData();
        return trialData != null ? trialData.trial_billing_period : "";
    }

    public String getTrialBillingCycle()
    {
        OfferData.OfferTrialData trialData = getOfferTrialData();
        return trialData != null ? trialData.trial_billing_cycle: "";
    }

    public String getTrialDescription()
    {
        OfferData.OfferTrialData trialData = getOfferTrialData();
        return trialData != null ? trialData.trial_description : "";
    }

    public String getTrialPrice()
    {
        OfferData.OfferTrialData trialData = getOfferTrialData();
        return trialData != null ? trialData.trial_price : "";
    }

    public String getTrialCurrencyCode()
    {
        OfferData.OfferTrialData trialData = getOfferTrialData();
        return trialData != null ? trialData.trial_currency_code : "";
    }

    public String getActivationViewingWindow()
    {
        return mOfferData.activation != null ? mOfferData.activation.viewing_window : "";
    }

    public String getActivationWindow()
    {
        return mOfferData.activation != null ? mOfferData.activation.activation_window : "";
    }

    public String getInAppBilling()
    {
        return mOfferData.payment_options != null ? mOfferData.payment_options.in_app_billing : "";
    }

    public String getPointOfSaleBilling()
    {
        return mOfferData.payment_options != null ? mOfferData.payment_options.point_of_sale_billing : "";
    }

    public String getExternalProductId()
    {
        return mOfferData.external_product_id;
    }

    public String getExternalCampaignId()
    {
        return mOfferData.external_campaign_id;
    }

    public String getQualityRestriction()
    {
        return mOfferData.restrictions != null ? mOfferData.restrictions.quality : "";
    }

    public List<String> getSkus()
    {
        return mOfferData.sku;
    }

    /**
     * @return the end date of the offer as java date.
     */
    private Date getEndDate()
    {
        // Returns null when the date is invalid or does not match the end format, so isSuspended
        // and hasBeenGivenNotice both report false.
        Date endDate = null;

        String date = mOfferData.availability_end_date;
        if(MobiUtil.isValid(date))
        {
            try
            {
                endDate = availabilityEndDateFormat.parse(date);
            }
            catch (ParseException e)
            {
            }
        }

        return endDate;
    }

    public List<OfferData.OfferExtendedProperty> getExtendedProperties()
    {
        // Throws if the offer has no extended_properties_list.
        return mOfferData.extended_properties_list.extended_property;
    }

    public String getExtendedProperty(String propertyName)
    {
        return mOfferData.getExtendedProperty(propertyName);
    }

    /**
     * @return the name of the third party catalog for this offer.
     */
    public String getThirdPartyCatalogName()
    {
        return mOfferData.thirdparty_catalog_name;
    }

    /**
     * @return the id to identify the offer in the third party catalog.
     */
    public String getThirdPartyCatalogId()
    {
        return mOfferData.thirdparty_catalog_id;
    }

    /**
     * @return the thumbnail id to be used.
     */
    public String getThumbnailId()
    {
        return mOfferData.thumbnail_id;
    }

    /**
     * Returns the list of thumbnail formats to be used for the offer or an empty list it none are specified in
     * {@link com.symerex.client.vending.offers.RawOffer}.
     *
     * @return the list of thumbnail formats.
     */
    public List<String> getThumbnailFormats()
    {
        return MobiUtil.hasFirstItem(mOfferData.thumbnail_format_list) ? mOfferData.thumbnail_format_list : new ArrayList<String>();
    }

    public long getDisplayPosition()
    {
        return mOfferData.display_position;
    }

    /**
     * @return true if current time is past the offer end date.
     */
    public boolean isSuspended()
    {
        Date endDate = getEndDate();
        // The end instant itself counts as suspended, which is why hasBeenGivenNotice uses a
        // strict greater-than.
        return endDate != null && (endDate.getTime() <= ServerClock.getInstance().getCurrentServerTimeMillis());
    }

    /**
     * For canceled, this is when the current date is before the offer end date.
     * If end date = Date(0), it will come as isSuspended() == true.
     * In that case, offerEndDate.getTime() will be less than "current" and hasBeenGivenNotice()
     * returns false.  The caller needs to include "offerDetails.isSuspend() or offerDetails.hasBeenGivenNotice()"
     * for simple notice purpose.
     *
     * @return true if current time is before the offer end date.
     */
    public boolean hasBeenGivenNotice()
    {
        Date endDate = getEndDate();
        if(endDate != null)
            return endDate.getTime() > ServerClock.getInstance().getCurrentServerTimeMillis();
        else
            return false;
    }

    @Override
    public String toString()
    {
        // Throws NullPointerException when the offer has no sku list.
        return "Id: " + mOfferData.offer_id + " Name:" + mOfferData.name + " sku: " + mOfferData.sku.toString();
    }

    /**
     * Checks the start date for the offer was in previous date.
     * @return true if the start date was in past, otherwise false
     */
    public boolean hasStarted()
    {
        boolean hasStarted = false;

        try
        {
            // A null start date makes parse throw NullPointerException rather than ParseException,
            // so it is not caught here.
            final Date availabilityStartDate = availabilityStartDateFormat.parse(mOfferData.availability_start_date);
            if (availabilityStartDate != null &&
                    availabilityStartDate.getTime() < ServerClock.getInstance().getCurrentServerTimeMillis())
            {
                hasStarted = true;
            }
        }
        catch(ParseException e)
        {
        }

        return hasStarted;
    }
}
