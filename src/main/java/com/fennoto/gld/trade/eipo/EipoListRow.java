/*
 * Holds one IPO's subscription terms, fees, rates and dates as plain strings; nothing is parsed or
 * checked here, so callers convert numbers and dates themselves.
 */
package com.fennoto.gld.trade.eipo;

/**
 * One IPO open for subscription.
 */
public class EipoListRow {

	public String stockCode;
	public String stockName;
	public String closeDate;
	public String depositDate;
	public String returnDate;
	public String ccyCode;
	public String maxPrice;
	public String finalPrice;
	public String tranLevy;
	public String levy;
	public String commission;
	public String depositRate;
	public String interestRate;
	public String handlingCharge;
	public String icLevy;
	public String tradingDate;
	public String applicationBegins;
	public String cutoffTime;
	public String internetCutoffTime;
	public String applicationFeeSf;
	public String minAmountSf;
	public String maxAmountSf;
	public String dateBeginsSf;
	public String dateEndsSf;
	public String allowOverflow;
	public String includeMarginValue;
}
