/*
 * A SimpleResult that also carries the order id returned by placing, changing or cancelling an
 * order.
 */
package com.fennoto.gld.trade.model;

public class OrderResult extends SimpleResult {

	public String orderId;
}
