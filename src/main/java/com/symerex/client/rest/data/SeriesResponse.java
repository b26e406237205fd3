/*
 * Holds a total count and a list of series entries; the list starts empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class SeriesResponse {

	public int total;
	public List<SeriesData> inventories;

	public SeriesResponse(){
		total = DefaultConstants.INTEGER_VALUE;
		inventories = new ArrayList<SeriesData>();
	}

}
