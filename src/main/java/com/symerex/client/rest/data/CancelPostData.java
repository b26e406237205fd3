/*
 * Builds a cancel request for one offer, with its own extended-properties list.
 */
package com.symerex.client.rest.data;

public class CancelPostData {

    /**
     * Both constructors create a fresh properties list, so callers can add to it at once.
     */
    public CancelPostData() {
        this.offer_id = "";
        this.extended_properties_list = new ExtendedPropertiesList();
    }

    /**
     * Stores offer_id as given; null is not replaced with an empty string.
     */
    public CancelPostData(String offer_id) {
        this.offer_id = offer_id;
        this.extended_properties_list = new ExtendedPropertiesList();
    }

    public String offer_id;
    public ExtendedPropertiesList extended_properties_list;
}
