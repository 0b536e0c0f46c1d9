/*
 * Holds one subscription record as plain strings: amounts, rates, allotment, fees and status
 * fields, none of them parsed or checked here.
 */
package com.fennoto.gld.trade.eipo;

/**
 * One subscription of the account.
 */
public class EipoOrderBookRow {

	public String stockCode;
	public String businessDate;
	public String applyQty;
	public String applyAmount;
	public String depositRate;
	public String depositAmount;
	public String ipoInterestRate;
	public String quantityAllotted;
	public String handlingFee;
	public String finalAmount;
	public String applyType;
	public String frozenFlag;
	public String entrustWay;
	public String statusCheck;
	public String statusDetail;
	public String process;
	public String remark;
	public String financingBy;
}
