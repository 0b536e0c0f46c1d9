/*
 * Holds one parsed quote answer line: the display name, the last price and the previous close.
 */
package com.fennoto.common.market.data;

public class QuoteItem {

	public String name;
	public float lastPrice;
	public float prevClose;
}
