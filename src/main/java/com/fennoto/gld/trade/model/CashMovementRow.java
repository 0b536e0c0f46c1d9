/*
 * One cash movement: when it happened, what business it was, and the amount and balance it left,
 * all as unparsed strings.
 */
package com.fennoto.gld.trade.model;

public class CashMovementRow {

	public String posStr;
	public String businessDate;
	public String serialNo;
	public String stockCode;
	public String businessFlag;
	public String businessName;
	public String occurAmount;
	public String businessPrice;
	public String occurBalance;
	public String ccyCode;
}
