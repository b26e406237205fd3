/*
 * A single public list field with no default, so readers must handle null.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * Details of the requested offers. offers stays null when the response carries no list.
 */
public class OfferDetailsResponse {
    public List<OfferData> offers;
}
