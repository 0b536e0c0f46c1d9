/*
 * A plain data holder whose amounts stay as strings, so callers must parse them.
 * AccountInfo.findFunds matches rows on ccyCode, and HkdRecord extends this class.
 */
package com.fennoto.gld.trade.model;

/**
 * Funds of one currency of the account.
 */
public class CashRow {

	public String ccyCode;
	public String purchase;
	public String balance;
	public String cashOnHold;
	public String creditValue;
	public String marginValue;
	public String marketValue;
	public String transferBalance;
	public String t1Balance;
	public String realBuyBalance;
	public String realSellBalance;
	public String fetchBalance;
	public String fetchBalanceT1;
	public String fetchBalanceT2;
}
