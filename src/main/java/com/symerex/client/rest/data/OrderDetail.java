/*
 * Describes one order with its status, amounts and ids, and a nested shipping record.
 */
package com.symerex.client.rest.data;

public class OrderDetail {
	public String order_id = "";
	public String order_status = "";
	public String order_status_message = "";
	public String offer_id = "";
	/**
	 * Amounts are strings, so no arithmetic or rounding is done in this class.
	 */
	public String base_price = "";
	public String tax = "";
	public String shipping_amount = "";
	public String total_amount = "";
	public String currency_code = "";
	public String serial_number = "";
	public String purchase_id = "";

	/**
	 * Created at once, so shipping is never null on a new order.
	 */
	public OrderShippingDetail shipping = new OrderShippingDetail();
}
