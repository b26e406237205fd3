/*
 * Holds the total hit count with lists of summary hits and navigators. Both lists start empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {

	public int total;
	public List<SearchHit> hits;
	public List<Navigator> navigators;

	public SearchResponse(){
		total = DefaultConstants.INTEGER_VALUE;
		hits = new ArrayList<SearchHit>();
		navigators = new ArrayList<Navigator>();
	}

}
