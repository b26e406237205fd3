/*
 * Holds a result count together with detailed hits and navigators. Both lists start empty, so they
 * can be iterated at once.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailsResponse {
	public int total;
	public List<SearchHitDetails> hits;
	public List<Navigator> navigators;

	public SearchDetailsResponse(){
		total = DefaultConstants.INTEGER_VALUE;
		hits = new ArrayList<SearchHitDetails>();
		navigators = new ArrayList<Navigator>();
	}
}
