/*
 * Holds shipping contact and tracking details as strings, each starting empty.
 */
package com.symerex.client.rest.data;

public class OrderShippingDetail {
	public String first_name = "";
	public String last_name = "";
	public String address = "";
	public String phone_number = "";
	public String email = "";
	public String tracking_number = "";
	public String freight_carrier = "";
}
