/*
 * Holds an id, the suggestion entries and their count.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionResponse {

	public String id;
	public List<SuggestionData> search_suggestions;
	public int total;

	/**
	 * The constructor is package-private, so only code in this package can create instances
	 * directly.
	 */
	SearchSuggestionResponse(){
		id = "";
		search_suggestions = new ArrayList<SuggestionData>();
		total = DefaultConstants.INTEGER_VALUE;
	}

}
