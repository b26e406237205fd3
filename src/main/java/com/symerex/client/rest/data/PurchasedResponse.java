/*
 * A single public list field with no default, so readers must handle null.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * Purchases of a profile. purchase_infos stays null when the response carries no list.
 */
public class PurchasedResponse {
    public List<PurchasedData> purchase_infos;
}
