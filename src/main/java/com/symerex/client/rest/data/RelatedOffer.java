/*
 * offer_id starts as an empty string and the detail list starts empty, so neither is null by
 * default.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An offer and the offers related to it.
 */
public class RelatedOffer {
    public String offer_id = "";
    public List<RelatedOfferDetail> related_offer_details = new ArrayList<RelatedOfferDetail>();
}
