/*
 * Pairs a total with a list of offer ids; the total is not derived from the list size.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class OfferIdsResponse {
	
	public Integer total = DefaultConstants.INTEGER_VALUE;
	public List<String> offer_ids = new ArrayList<String>();
	
}
