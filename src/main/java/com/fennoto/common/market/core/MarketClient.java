/*
 * Fetches quotes over a plain TCP socket, one exchange per call. It sends the codes as one
 * comma-separated line, then parses one tab-separated answer line per code into QuoteItems. The
 * items are added in place to the caller's QuotePacket, and the packet is also kept in response.
 * Both public methods go through the same synchronized request, so calls on the shared instance
 * run one at a time.
 */
package com.fennoto.common.market.core;

import android.content.res.Resources;
import android.util.Log;

import com.fennoto.common.market.ActivityTracker;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.data.QuotePacket;
import com.fennoto.common.market.util.MarketConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Client of the quote server (string resource quote_server, "host:port"): sends the codes on one
 * line and reads one "code TAB name TAB last TAB previous close" line for each.
 */
public class MarketClient {

	private static MarketClient instance;

	/** The packet of the last request; its state stays 0 when no answer came. */
	public QuotePacket response;

	public static MarketClient getInstance(int marketId) {
		// The instance is created on the first call, and every caller then shares it.
		if (instance == null) {
			instance = new MarketClient();
		}
		return instance;
	}

	public void requestSymbols(QuotePacket params) {
		request(params);
	}

	public void requestQuotes(QuotePacket params) {
		request(params);
	}

	private synchronized void request(QuotePacket params) {
		response = params;
		// Clearing first keeps a reused packet from showing rows from an earlier answer.
		params.items.clear();
		Resources res = ActivityTracker.getContext().getResources();
		// The resource value is split on ':', giving server[0] as the host and server[1] as the
		// port; getResId lets a broker-prefixed quote_server win.
		String[] server = res.getString(MarketConfig.getResId(res, "quote_server", "string")).split(":");
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < params.count; i++) {
			// For example, codes {"00700", "00005"} with count 2 give the line "00700,00005".
			line.append(i == 0 ? "" : ",").append(params.codes[i]);
		}
		try (Socket socket = new Socket(server[0], Integer.parseInt(server[1]))) {
			// Each read blocks for at most 5 seconds and then throws SocketTimeoutException, which
			// the catch below handles.
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (int i = 0; i < params.count; i++) {
				// Limit -1 keeps trailing empty fields. parts[0] is not read, so answers are
				// matched to codes only by their order. A stream that ends early makes readLine
				// return null, which throws and is caught.
				String[] parts = in.readLine().split("\t", -1);
				QuoteItem item = new QuoteItem();
				item.name = parts[1];
				item.lastPrice = Float.parseFloat(parts[2]);
				item.prevClose = Float.parseFloat(parts[3]);
				params.items.add(item);
			}
			// state is set only once all count lines have parsed.
			params.state = 1;
		} catch (Exception e) {
			// On any failure the packet ends with no items and keeps whatever state it had before.
			params.items.clear();
			Log.e(getClass().getName(), "quote request failed: " + e);
		}
	}
}
