/*
 * Builds a purchase request for an offer with a start date and its own extended-properties list.
 */
package com.symerex.client.rest.data;

/**
 * Purchase post data
 */
public class PurchasePostData {

    /**
     * Both constructors create a fresh properties list, so it is never null on a new instance.
     */
    public PurchasePostData() {
        this.offer_id = "";
        this.start_date = "";
        this.extended_properties_list = new ExtendedPropertiesList();
    }

    /**
     * Stores offer_id and start_date as given, nulls included; the date stays a raw string.
     */
    public PurchasePostData(String offer_id, String start_date) {
        this.offer_id = offer_id;
        this.start_date = start_date;
        this.extended_properties_list = new ExtendedPropertiesList();
    }

    public String offer_id;
    public String start_date;
    public ExtendedPropertiesList extended_properties_list;

}
