/*
 * Describes one purchase: an id, offer, status, timing values, trial details and sku ids.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class PurchasedData {
	
	/**
	 * A primitive long, unlike the string ids in most other classes here.
	 */
	public long id = DefaultConstants.LONG_VALUE;
	public String type = "";
	public String offer_id = "";
	public String offer_type = "";
	public long created_time = DefaultConstants.LONG_VALUE;
	public long remaining_duration = DefaultConstants.LONG_VALUE;
	public String status = "";
	/**
	 * Trial fields keep their 0 defaults when has_trial is false, since nothing here ties them
	 * together.
	 */
	public boolean has_trial = DefaultConstants.BOOLEAN_VALUE;
	public long trial_remaining_duration = DefaultConstants.LONG_VALUE;
	public long trial_start_time = DefaultConstants.LONG_VALUE;
	public long trial_end_time = DefaultConstants.LONG_VALUE;
	public long scheduled_start_time = DefaultConstants.LONG_VALUE;
	public List<String> sku_ids = new ArrayList<String>();

}
