/*
 * A Runnable that requests one code's quote through the shared MarketClient on whatever thread
 * runs it. It then sends the filled packet to the handler as message 0, with the packet as obj.
 * setHandler and setRequest must both be called before run.
 */
package com.fennoto.gld.trade;

import android.os.Handler;

import com.fennoto.common.market.core.MarketClient;
import com.fennoto.common.market.data.QuotePacket;
import com.fennoto.common.market.model.MarketRequest;

/**
 * Fetches the quote of the request's code and hands it to the handler as message 0.
 */
class MarketTask implements Runnable {
	private Handler handler;
	private MarketRequest request;

	void setHandler(Handler handler) {
		this.handler = handler;
	}

	void setRequest(MarketRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		QuotePacket packet = new QuotePacket();
		packet.codes = new String[] { request.code };
		packet.count = 1;
		MarketClient.getInstance(request.type).requestQuotes(packet);
		// The packet is sent even when the request failed, so the receiver tells the two apart by
		// packet.state, which is 1 only on success.
		handler.sendMessage(handler.obtainMessage(0, packet));
	}
}
