/*
 * Carries the codes into one MarketClient request and brings the parsed QuoteItems back out,
 * filled in place.
 */
package com.fennoto.common.market.data;

import java.util.ArrayList;

/**
 * A request for the first count codes; state stays 0 until the answer's items are in.
 */
public class QuotePacket {

	public String[] codes;
	public int count;
	public int state;
	public ArrayList items = new ArrayList();
}
