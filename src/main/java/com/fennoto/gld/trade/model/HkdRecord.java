/*
 * Adds one field to CashRow and inherits everything else unchanged.
 */
package com.fennoto.gld.trade.model;

/**
 * A currency row of the cash query, with the cash usable for IPO subscriptions.
 */
public class HkdRecord extends CashRow {

	public String ipoBalance;
}
