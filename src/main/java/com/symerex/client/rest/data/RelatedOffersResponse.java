/*
 * Carries the related offers of an answer; a fresh instance holds an empty, modifiable list, never
 * null.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Related offers per offer; the list starts empty.
 */
public class RelatedOffersResponse {
    public List<RelatedOffer> related_offers = new ArrayList<RelatedOffer>();
}
