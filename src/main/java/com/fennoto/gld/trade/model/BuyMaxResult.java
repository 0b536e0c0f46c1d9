/*
 * Unlike the other answers, it keeps its own code field rather than extending SimpleResult.
 */
package com.fennoto.gld.trade.model;

/**
 * Answer of the buy-max and held-quantity queries; code "1" is success.
 */
public class BuyMaxResult {

	public String code;
	public String errorMessage;
	public String maxBuy;
	public String holdQty;
}
