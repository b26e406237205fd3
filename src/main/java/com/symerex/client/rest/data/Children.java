/*
 * Holds child inventory ids, formats and availability times as primitive and list fields.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class Children {
	public List<String> inventory_ids_list = new ArrayList<String>();
	public List<SubFolder> format = new ArrayList<SubFolder>();
	/**
	 * The boxed defaults from DefaultConstants are unboxed into primitive long and int, so these
	 * fields cannot be null.
	 */
	public long expires = DefaultConstants.LONG_VALUE;
	public long start_of_availability = DefaultConstants.LONG_VALUE;
	public int latest_duration = DefaultConstants.INTEGER_VALUE;
	public long latest_start_of_availability = DefaultConstants.LONG_VALUE;
}
