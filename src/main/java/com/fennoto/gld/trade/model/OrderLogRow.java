/*
 * One log entry of an order, pairing its time and status with the order's price, quantity and
 * fills so far, all as strings.
 */
package com.fennoto.gld.trade.model;

public class OrderLogRow {

	public String orderId;
	public String currTime;
	public String stockCode;
	public String orderSide;
	public String orderPrice;
	public String orderQty;
	public String logStatus;
	public String filledQty;
	public String filledPrice;
	public String tradeType;
	public String seatNo;
	public String marketCode;
}
