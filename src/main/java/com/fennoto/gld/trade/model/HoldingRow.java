/*
 * One held stock with its quantities, cost, traded amounts, last price and profit; every value is
 * a string left for callers to parse.
 */
package com.fennoto.gld.trade.model;

public class HoldingRow {

	public String posStr;
	public String stockCode;
	public String qty;
	public String qtyUse;
	public String qtyOnHold;
	public String costPrice;
	public String realBuyAmount;
	public String realSellAmount;
	public String sumBuyAmount;
	public String sumSellAmount;
	public String correctAmount;
	public String marketCode;
	public String stockName;
	public String lastPrice;
	public String profit;
	public String profitRatio;
	public String marketValue;
}
