/*
 * Summarizes one offer by id, type, quality, price and currency as strings.
 */
package com.symerex.client.rest.data;

public class OfferInfo {

    public String offer_id = "";
    public String offer_type = "";
    public String quality = "";
    public String price = "";
    public String currency_code = "";


}
