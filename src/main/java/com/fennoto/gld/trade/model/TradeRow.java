/*
 * One fill: order, stock, side, filled quantity and price, and when it filled, all as strings.
 */
package com.fennoto.gld.trade.model;

public class TradeRow {

	public String posStr;
	public String orderId;
	public String stockCode;
	public String orderSide;
	public String filledQty;
	public String filledPrice;
	public String filledDate;
	public String filledTime;
	public String marketCode;
}
