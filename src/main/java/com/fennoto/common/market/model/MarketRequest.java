/*
 * The code and type of a quote request; MarketTask reads these two fields.
 */
package com.fennoto.common.market.model;

public class MarketRequest {

	public String code;
	public int type;
	public int flag;
}
