/*
 * Base of the login, order and list answers; BuyMaxResult stands apart from it.
 */
package com.fennoto.gld.trade.model;

/**
 * Answer of one request: resultCode "1" is success, anything else comes with errorMessage.
 */
public class SimpleResult {

	public String resultCode;
	public String errorMessage;
}
