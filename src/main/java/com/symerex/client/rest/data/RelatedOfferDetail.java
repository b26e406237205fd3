/*
 * Holds one related offer id, which starts empty rather than null.
 */
package com.symerex.client.rest.data;

/**
 * One related offer id.
 */
public class RelatedOfferDetail {
    public String related_offer_id = "";
}
