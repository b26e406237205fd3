/*
 * Converts vending data objects (offers, purchases, cached responses) to and from database rows.
 * The to...Data methods read the current row of a Cursor by column name into a new object. The
 * toDbValues overloads flatten an object into ContentValues keyed by the same column names. Nested
 * offer sections such as billing, trial, activation and payment options are stored as flat
 * columns, list fields as comma-joined text, and offer extended properties as a JSON array through
 * Gson. Each type's reader and writer use the same column enum, so a new column has to be added to
 * both.
 */
package com.symerex.client.vending.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.util.DatabaseUtil;
import com.symerex.client.vending.response.ResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides utility methods to convert data between data models and DB rows and vice versa.
 */
class VendingMapper {
    // Offer
    public static OfferData toOfferData(Cursor cursor) {
        // Reads from the cursor's current row, so the caller must have positioned the cursor
        // first. Every OfferTableColumn must be in the cursor's projection: getColumnIndex returns
        // -1 for an absent name, and reading index -1 then fails.
        OfferData data = new OfferData();
        data.offer_id = getString(cursor, OfferTableColumn.OFFER_ID);
        data.vid = getString(cursor, OfferTableColumn.VID);
        data.offer_type = getString(cursor, OfferTableColumn.OFFER_TYPE);
        data.purchase_type = getString(cursor, OfferTableColumn.PURCHASE_TYPE);

        data.name = getString(cursor, OfferTableColumn.NAME);
        data.description = getString(cursor, OfferTableColumn.DESCRIPTION);
        data.short_description = getString(cursor, OfferTableColumn.SHORT_DESCRIPTION);
        data.terms_and_condition = getString(cursor, OfferTableColumn.TERMS_AND_CONDITION);

        data.availability_start_date = getString(cursor, OfferTableColumn.AVAILABILITY_START_DATE);
        data.availability_end_date  = getString(cursor, OfferTableColumn.AVAILABILITY_END_DATE);

        // The nested objects are built with the outer instance (data.new) because they are inner
        // classes of OfferData. Each section is created even when all its columns are null, so
        // none of them is null afterwards, and toDbValues relies on that when it dereferences
        // them.
        data.billing = data.new OfferBillingData();
        data.billing.billing_type = getString(cursor, OfferTableColumn.BILLING_TYPE);
        data.billing.price = getString(cursor, OfferTableColumn.PRICE);
        data.billing.currency_code = getString(cursor, OfferTableColumn.CURRENCY_CODE);
        data.billing.billing_period = getString(cursor, OfferTableColumn.BILLING_PERIOD);
        data.billing.billing_cycle = getString(cursor, OfferTableColumn.BILLING_CYCLE);
        data.billing.billing_description = getString(cursor, OfferTableColumn.BILLING_DESCRIPTION);

        data.billing.trial_info = data.new OfferTrialData();
        data.billing.trial_info.trial_type = getString(cursor, OfferTableColumn.TRIAL_TYPE);
        data.billing.trial_info.trial_billing_period = getString(cursor, OfferTableColumn.TRIAL_BILLING_PERIOD);
        data.billing.trial_info.trial_billing_cycle = getString(cursor, OfferTableColumn.TRIAL_BILLING_CYCLE);
        data.billing.trial_info.trial_description = getString(cursor, OfferTableColumn.TRIAL_DESCRIPTION);
        data.billing.trial_info.trial_price = getString(cursor, OfferTableColumn.TRIAL_PRICE);
        data.billing.trial_info.trial_currency_code = getString(cursor, OfferTableColumn.TRIAL_CURRENCY_CODE);

        data.activation = data.new OfferActivationData();
        data.activation.viewing_window = getString(cursor, OfferTableColumn.VIEWING_WINDOW);
        data.activation.activation_window = getString(cursor, OfferTableColumn.ACTIVATION_WINDOW);

        data.payment_options = data.new OfferPaymentOptionsData();
        data.payment_options.in_app_billing = getString(cursor, OfferTableColumn.IN_APP_BILLING);
        data.payment_options.point_of_sale_billing = getString(cursor, OfferTableColumn.POINT_OF_SALE_BILLING);

        data.external_product_id = getString(cursor, OfferTableColumn.EXTERNAL_PRODUCT_ID);
        data.external_campaign_id = getString(cursor, OfferTableColumn.EXTERNAL_CAMPAIGN_ID);

        data.restrictions = data.new OfferRestrictionsData();
        data.restrictions.quality = getString(cursor, OfferTableColumn.QUALITY);
        // SKU and thumbnail formats are rebuilt from comma-joined text; an empty or null column
        // yields an empty list rather than null.
        data.sku = getListFromCSV(cursor, OfferTableColumn.SKU);

        data.rights_destination = getString(cursor, OfferTableColumn.RIGHTS_DESTINATION);
        data.thirdparty_catalog_id = getString(cursor, OfferTableColumn.THIRDPARTY_CATALOG_ID);
        data.thirdparty_catalog_name = getString(cursor, OfferTableColumn.THIRDPARTY_CATALOG_NAME);
        data.thumbnail_id = getString(cursor, OfferTableColumn.THUMBNAIL_ID);
        data.thumbnail_format_list = getListFromCSV(cursor, OfferTableColumn.THUMBNAIL_FORMATS);
        // A NULL display position comes back as -1 through getLong, not as an exception or 0.
        data.display_position = getLong(cursor, OfferTableColumn.DISPLAY_POSITION);

        data.extended_properties_list = data.new OfferExtendedPropertiesList();
        // Parses the JSON array that toDbValues stored. The anonymous TypeToken subclass carries
        // the generic element type, so Gson builds OfferExtendedProperty objects rather than
        // generic maps. A null column gives an empty mutable list instead of null.
        String jsonData = getString(cursor, OfferTableColumn.EXTERNAL_PROPERTIES_LIST);
        data.extended_properties_list.extended_property = (jsonData != null) ?
                new Gson().fromJson(jsonData, new TypeToken<List<OfferData.OfferExtendedProperty>>() {}.getType()) :
                new ArrayList<OfferData.OfferExtendedProperty>();

        return data;
    }

    // Purchased
    public static PurchasedData toPurchasedData(Cursor cursor) {
        // Purchase rows are read through DatabaseUtil's helpers rather than this class's private
        // getString and getLong, so their null handling follows DatabaseUtil, not the -1 rule of
        // getLong here.
        PurchasedData data = new PurchasedData();
        data.id = DatabaseUtil.getInteger(cursor, PurchaseTableColumn.ID);
        data.offer_id = DatabaseUtil.getString(cursor, PurchaseTableColumn.OFFER_ID);
        data.type = DatabaseUtil.getString(cursor, PurchaseTableColumn.TYPE);
        data.offer_type = DatabaseUtil.getString(cursor, PurchaseTableColumn.OFFER_TYPE);

        data.created_time = DatabaseUtil.getLong(cursor, PurchaseTableColumn.CREATED_TIME);
        data.remaining_duration = DatabaseUtil.getLong(cursor, PurchaseTableColumn.REMAINING_DURATION);
        data.status = DatabaseUtil.getString(cursor, PurchaseTableColumn.STATUS);
        data.has_trial = DatabaseUtil.getBoolean(cursor, PurchaseTableColumn.HAS_TRIAL);
        data.trial_remaining_duration = DatabaseUtil.getLong(cursor, PurchaseTableColumn.TRIAL_REMAINING_DURATION);
        data.trial_start_time = DatabaseUtil.getLong(cursor, PurchaseTableColumn.TRIAL_START_TIME);
        data.trial_end_time = DatabaseUtil.getLong(cursor, PurchaseTableColumn.TRIAL_END_TIME);

        // SKU ids are written by toCSV in toDbValues(PurchasedData), so the DatabaseUtil reader
        // has to split on the same comma for the list to round-trip.
        data.sku_ids = DatabaseUtil.getListFromCSV(cursor, PurchaseTableColumn.SKU_IDS);

        return data;
    }

    // Response
    public static ResponseData toResponseData(Cursor cursor) {
        // Only the response type and expiration time are stored; a NULL expiration time is read as
        // -1 through getLong.
        ResponseData r = new ResponseData();
        r.setResponseType(getString(cursor, ResponseTableColumn.RESPONSE_TYPE));
        r.setExpirationTime(getLong(cursor, ResponseTableColumn.EXPIRATION_TIME));

        return r;
    }

    // -------------------------------------------------------------------------------------------------------
    // Conversion to database values
    // -------------------------------------------------------------------------------------------------------
    public static ContentValues toDbValues(OfferData offerData) {
        // Keys are the column enum's toString() values, the same names toOfferData looks up, so
        // each column written here is found again on read.
        ContentValues values = new ContentValues();
        values.put(OfferTableColumn.OFFER_ID.toString(), offerData.offer_id);
        values.put(OfferTableColumn.VID.toString(), offerData.vid);
        values.put(OfferTableColumn.OFFER_TYPE.toString(), offerData.offer_type);
        values.put(OfferTableColumn.PURCHASE_TYPE.toString(), offerData.purchase_type);

        values.put(OfferTableColumn.NAME.toString(), offerData.name);
        values.put(OfferTableColumn.DESCRIPTION.toString(), offerData.description);
        values.put(OfferTableColumn.SHORT_DESCRIPTION.toString(), offerData.short_description);
        values.put(OfferTableColumn.TERMS_AND_CONDITION.toString(), offerData.terms_and_condition);

        values.put(OfferTableColumn.AVAILABILITY_START_DATE.toString(), offerData.availability_start_date);
        values.put(OfferTableColumn.AVAILABILITY_END_DATE.toString(), offerData.availability_end_date);

        // The billing, trial_info, activation, payment_options, restrictions and
        // extended_properties_list sections are dereferenced without checks, so all must be
        // non-null. Objects built by toOfferData satisfy this because it creates every section.
        values.put(OfferTableColumn.BILLING_TYPE.toString(), offerData.billing.billing_type);
        values.put(OfferTableColumn.PRICE.toString(), offerData.billing.price);
        values.put(OfferTableColumn.CURRENCY_CODE.toString(), offerData.billing.currency_code);
        values.put(OfferTableColumn.BILLING_PERIOD.toString(), offerData.billing.billing_period);
        values.put(OfferTableColumn.BILLING_CYCLE.toString(), offerData.billing.billing_cycle);
        values.put(OfferTableColumn.BILLING_DESCRIPTION.toString(), offerData.billing.billing_description);

        values.put(OfferTableColumn.TRIAL_TYPE.toString(), offerData.billing.trial_info.trial_type);
        values.put(OfferTableColumn.TRIAL_BILLING_PERIOD.toString(), offerData.billing.trial_info.trial_billing_period);
        values.put(OfferTableColumn.TRIAL_BILLING_CYCLE.toString(), offerData.billing.trial_info.trial_billing_cycle);
        values.put(OfferTableColumn.TRIAL_DESCRIPTION.toString(), offerData.billing.trial_info.trial_description);
        values.put(OfferTableColumn.TRIAL_PRICE.toString(), offerData.billing.trial_info.trial_price);
        values.put(OfferTableColumn.TRIAL_CURRENCY_CODE.toString(), offerData.billing.trial_info.trial_currency_code);

        values.put(OfferTableColumn.VIEWING_WINDOW.toString(), offerData.activation.viewing_window);
        values.put(OfferTableColumn.ACTIVATION_WINDOW.toString(), offerData.activation.activation_window);

        values.put(OfferTableColumn.IN_APP_BILLING.toString(), offerData.payment_options.in_app_billing);
        values.put(OfferTableColumn.POINT_OF_SALE_BILLING.toString(), offerData.payment_options.point_of_sale_billing);

        values.put(OfferTableColumn.EXTERNAL_PRODUCT_ID.toString(), offerData.external_product_id);
        values.put(OfferTableColumn.EXTERNAL_CAMPAIGN_ID.toString(), offerData.external_campaign_id);

        values.put(OfferTableColumn.QUALITY.toString(), offerData.restrictions.quality);
        // Lists are joined by toCSV. A null list stores NULL and an empty list stores an empty
        // string, and getListFromCSV reads both back as an empty list. Elements must not contain
        // commas, or they come back split into several entries.
        values.put(OfferTableColumn.SKU.toString(), toCSV(offerData.sku));

        values.put(OfferTableColumn.RIGHTS_DESTINATION.toString(), offerData.rights_destination);
        values.put(OfferTableColumn.THIRDPARTY_CATALOG_ID.toString(), offerData.thirdparty_catalog_id);
        values.put(OfferTableColumn.THIRDPARTY_CATALOG_NAME.toString(), offerData.thirdparty_catalog_name);
        values.put(OfferTableColumn.THUMBNAIL_ID.toString(), offerData.thumbnail_id);
        values.put(OfferTableColumn.THUMBNAIL_FORMATS.toString(), toCSV(offerData.thumbnail_format_list));
        // display_position is stored as given, so a -1 that getLong produced from NULL is written
        // back as -1 rather than NULL.
        values.put(OfferTableColumn.DISPLAY_POSITION.toString(), offerData.display_position);

        // A null property list stores NULL, which toOfferData reads back as an empty list;
        // otherwise the list is written as a JSON array.
        String jsonData = (offerData.extended_properties_list.extended_property != null) ?
                new Gson().toJson(offerData.extended_properties_list.extended_property) :
                null;
        values.put(OfferTableColumn.EXTERNAL_PROPERTIES_LIST.toString(), jsonData);

        return values;
    }

    public static ContentValues toDbValues(PurchasedData data) {
        // Unlike the offer mapping, the purchase row includes the id column, so the value in
        // data.id is written along with the other fields.
        ContentValues values = new ContentValues();
        values.put(PurchaseTableColumn.ID.toString(), data.id);
        values.put(PurchaseTableColumn.OFFER_ID.toString(), data.offer_id);
        values.put(PurchaseTableColumn.TYPE.toString(), data.type);
        values.put(PurchaseTableColumn.OFFER_TYPE.toString(), data.offer_type);

        values.put(PurchaseTableColumn.CREATED_TIME.toString(), data.created_time);
        values.put(PurchaseTableColumn.REMAINING_DURATION.toString(), data.remaining_duration);
        values.put(PurchaseTableColumn.STATUS.toString(), data.status);
        values.put(PurchaseTableColumn.HAS_TRIAL.toString(), data.has_trial);
        values.put(PurchaseTableColumn.TRIAL_REMAINING_DURATION.toString(), data.trial_remaining_duration);
        values.put(PurchaseTableColumn.TRIAL_START_TIME.toString(), data.trial_start_time);
        values.put(PurchaseTableColumn.TRIAL_END_TIME.toString(), data.trial_end_time);

        values.put(PurchaseTableColumn.SKU_IDS.toString(), toCSV(data.sku_ids));

        return values;
    }

    public static ContentValues toDbValues(ResponseData responseData) {
        // Mirrors toResponseData: only the type and expiration time are persisted.
        ContentValues values = new ContentValues();
        values.put(ResponseTableColumn.RESPONSE_TYPE.toString(), responseData.getResponseType());
        values.put(ResponseTableColumn.EXPIRATION_TIME.toString(), responseData.getExpirationTime());
        return values;
    }

    /**
     * Looks the column index up by name, so the column must be in the cursor's projection. The
     * cursor's result is returned unchanged, so the null checks in toOfferData see whatever the
     * cursor gives for a NULL field.
     */
    private static String getString(Cursor cursor, TableColumn tableColumn) {
        return cursor.getString(cursor.getColumnIndex(tableColumn.toString()));
    }

    private static long getLong(Cursor cursor, TableColumn tableColumn) {
        // isNull is checked first because the number getLong returns for a NULL field cannot be
        // told apart from a stored one. -1 marks the NULL case, so a stored -1 reads the same as
        // NULL.
        int index = cursor.getColumnIndex(tableColumn.toString());
        return cursor.isNull(index) ? -1 : cursor.getLong(index);
    }

    /**
     * Puts a comma only between elements: ["a","b","c"] gives "a,b,c" and ["a"] gives "a". A null
     * list returns null, so the column is stored as NULL, while an empty list returns "". A null
     * element is appended as the text "null" by StringBuilder.
     */
    private static String toCSV(List<String> list) {
        if (list == null) return null;
        StringBuilder str = new StringBuilder();
        for (String elem : list) {
            if (str.length() > 0) str.append(",");
            str.append(elem);
        }
        return str.toString();
    }

    /**
     * TextUtils.isEmpty covers both null and "", and either gives a new empty ArrayList. Otherwise
     * split(",") turns "a,b" into ["a","b"], and Arrays.asList wraps it in a fixed-size list that
     * rejects add and remove, unlike the empty case.
     */
    public static List<String> getListFromCSV(Cursor cursor, TableColumn tableColumn) {
        String csvValue = getString(cursor, tableColumn);
        return TextUtils.isEmpty(csvValue) ?
                new ArrayList<String>() :
                Arrays.asList(csvValue.split(","));
    }
}
