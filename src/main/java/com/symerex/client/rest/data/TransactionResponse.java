/*
 * Describes a transaction's type, status, timing and purchase details.
 */
package com.symerex.client.rest.data;

public class TransactionResponse {
	public String id;
	public String type;
	public String status;
	public long created_time;
	public long last_updated_time;
	public int expected_processing_duration;
	public PurchasedData purchase_info;
	
	public TransactionResponse(){
		id = "";
		type = "";
		status = "";
		created_time = DefaultConstants.LONG_VALUE;
		last_updated_time = DefaultConstants.LONG_VALUE;
		expected_processing_duration = DefaultConstants.INTEGER_VALUE;
		// purchase_info gets a fresh PurchasedData, so a new instance never holds null here.
		purchase_info = new PurchasedData();
	}

}
