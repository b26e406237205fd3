/*
 * Holds prepaid billing state: a date stored as a long, a status and three flags.
 */
package com.symerex.client.rest.data;

public class PrepaidBillingDetailsData {
	/**
	 * A literal 0 rather than DefaultConstants.LONG_VALUE, which gives the same value.
	 */
	public long next_mrc_date = 0;
	public String subscriber_status = "";
	/**
	 * Boxed Booleans that default to false through the shared constant.
	 */
	public Boolean interrupted_flag = DefaultConstants.BOOLEAN_VALUE;
	public Boolean is_future_plan_change = DefaultConstants.BOOLEAN_VALUE;
	public Boolean is_paid_advance_payment = DefaultConstants.BOOLEAN_VALUE;
}
