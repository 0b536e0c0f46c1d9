/*
 * One order of an order list: what was asked, when, its status and how much has filled, every
 * value a string.
 */
package com.fennoto.gld.trade.model;

public class OrderRow {

	public String posStr;
	public String orderId;
	public String stockCode;
	public String orderSide;
	public String orderPrice;
	public String orderQty;
	public String orderDate;
	public String orderTime;
	public String orderStatus;
	public String filledQty;
	public String filledPrice;
	public String tradeType;
	public String seatNo;
	public String marketCode;
}
