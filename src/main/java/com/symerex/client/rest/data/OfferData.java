/*
 * Describes an offer with its billing, trial, activation, payment, restriction and
 * extended-property details held in nested objects. The field initializers build every nested
 * object, so a fresh OfferData has no null parts. The nested classes are inner, not static, so
 * each instance is bound to an enclosing OfferData, and getExtendedProperty looks up names in the
 * properties list.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class OfferData {
	public boolean catchup_enabled = false;
	public String offer_id = "";
	public String vid = "";
	public String offer_type = "";
	public String purchase_type = "";
	public String name = "";
	public String description = "";
	public String short_description = "";
	public String terms_and_condition = "";

    public String availability_start_date = "";
	public String availability_end_date = "";
	public String external_product_id = "";
	public String external_campaign_id = "";
	public String thumbnail_id = "";

	/**
	 * A primitive long starting at 0, so an unset position sorts with any real zero.
	 */
	public long display_position = DefaultConstants.LONG_VALUE;

	public List<String> sku = new ArrayList<String>();
	public String rights_destination = "";
	public String thirdparty_catalog_id = "";
	public String thirdparty_catalog_name = "";

	public List<String> thumbnail_format_list = new ArrayList<String>();

	/**
	 * Built by the initializer with this OfferData as its enclosing instance; its trial_info is
	 * built in the same way.
	 */
	public OfferBillingData billing = new OfferBillingData();

	public OfferActivationData activation = new OfferActivationData();

	public OfferPaymentOptionsData payment_options = new OfferPaymentOptionsData();

	public OfferRestrictionsData restrictions = new OfferRestrictionsData();

	public OfferExtendedPropertiesList extended_properties_list = new OfferExtendedPropertiesList();

    /**
     * Scans the list in order and returns the value of the first property whose name equals
     * keyName exactly, case included. For the list [("a","1"), ("a","2")], key "a" gives "1". An
     * empty or null list, a null or empty key, or no match returns "".
     */
    public String getExtendedProperty(String keyName) {

        // The empty-key check means "" never matches, even if some property has an empty name.
        if(extended_properties_list.extended_property != null &&
                !extended_properties_list.extended_property.isEmpty() && keyName != null &&
                !keyName.isEmpty()) {

            for(OfferExtendedProperty extendedProperty : extended_properties_list.extended_property) {

                if(extendedProperty.name.equals(keyName)) {

                    return extendedProperty.value;
                }
            }
        }

        return DefaultConstants.STRING_VALUE;
    }

    /**
     * An inner class, so new instances need an enclosing OfferData, such as the one made by the
     * field initializer.
     */
    public class OfferExtendedPropertiesList {
        public List<OfferExtendedProperty> extended_property = new ArrayList<OfferExtendedProperty>();
	}

    public class OfferExtendedProperty
    {
		public String name = "";
	    public String value = "";
    }

	public class OfferRestrictionsData {
		public String quality = "";
	}

	public class OfferPaymentOptionsData {
		public String in_app_billing = "";
		public String point_of_sale_billing = "";
	}

	public class OfferActivationData {
		public String viewing_window = "";
		public String activation_window = "";
	}

	/**
	 * Amounts and periods are kept as strings, so no numeric check or conversion happens here.
	 */
	public class OfferBillingData {
		public String billing_type = "";
		public String price = "";
		public String currency_code = "";
		public String billing_period = "";
		public String billing_cycle = "";
		public String billing_description = "";
		public OfferTrialData trial_info = new OfferTrialData();
	}

	public class OfferTrialData {
		public String trial_type = "";
		public String trial_billing_period = "";
		public String trial_billing_cycle = "";
		public String trial_description = "";
		public String trial_price = "";
		public String trial_currency_code = "";
	}
}
