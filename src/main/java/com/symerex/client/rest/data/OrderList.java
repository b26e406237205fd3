/*
 * Holds a list of orders, which starts empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class OrderList {
	public List<OrderDetail> orders = new ArrayList<OrderDetail>();
}
