/*
 * Holds a list of orders, which starts empty; it has the same shape as OrderList.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class OrderResponse {

	public List<OrderDetail> orders = new ArrayList<OrderDetail>();
}
