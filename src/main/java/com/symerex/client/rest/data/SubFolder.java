/*
 * Describes a named folder of inventory ids, with a numbering flag and size counters.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class SubFolder {

	public String name;
	public List<String> inventory_ids_list;
	public boolean is_numbered_list;
	public int length;
	public int total;
	public int count;

	/**
	 * Sets only the list, the flag and the counters. name is not assigned, so it starts null.
	 */
	public SubFolder(){
		inventory_ids_list = new ArrayList<String>();
		is_numbered_list = DefaultConstants.BOOLEAN_VALUE;
		length = DefaultConstants.INTEGER_VALUE;
		total = DefaultConstants.INTEGER_VALUE;
		count = DefaultConstants.INTEGER_VALUE;
	}
}
