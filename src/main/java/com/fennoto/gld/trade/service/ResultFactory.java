/*
 * On first use, builds one map from code to text out of a string-array resource, then looks codes
 * up in it.
 */
package com.fennoto.gld.trade.service;

import android.content.res.Resources;

import com.fennoto.common.market.ActivityTracker;
import com.fennoto.common.market.util.MarketConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts for the client's own result codes, from the "code:text" array trade_result_messages.
 */
public class ResultFactory {

	private static ResultFactory instance;
	private final Map<String, String> messages = new HashMap<String, String>();

	private ResultFactory() {
		Resources res = ActivityTracker.getContext().getResources();
		String[] list = res.getStringArray(MarketConfig.getResId(res, "trade_result_messages", "array"));
		for (int i = 0; i < list.length; i++) {
			// A limit of 2 splits only at the first colon, so a text may itself contain colons;
			// every entry needs at least one colon.
			String[] parts = list[i].split(":", 2);
			messages.put(parts[0], parts[1]);
		}
	}

	/**
	 * synchronized so that two first callers cannot build two instances.
	 */
	public static synchronized ResultFactory getInstance() {
		if (instance == null) {
			instance = new ResultFactory();
		}
		return instance;
	}

	/**
	 * The text of code, or the code itself when it has none.
	 */
	public String getMessage(String code) {
		String text = messages.get(code);
		// Unknown codes fall back to themselves, so the result is null only for a null code.
		return text != null ? text : code;
	}
}
