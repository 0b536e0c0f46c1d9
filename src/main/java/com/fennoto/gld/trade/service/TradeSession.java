/*
 * Static fields hold the current login for every screen to read; they last until the process ends
 * or callers overwrite them.
 */
package com.fennoto.gld.trade.service;

import com.fennoto.gld.trade.model.LoginResult;

/**
 * The logged-in session, shared by the whole app.
 */
public class TradeSession {

	public static String accountId;
	public static String userId;
	public static String password;
	public static String loginPassword;
	public static String tradingPassword;
	public static int loginState;
	public static LoginResult loginResult;

	/**
	 * 2 for traditional Chinese (zh_TW, zh_HK), 1 for English, else 0.
	 */
	public static int getLanguageId(String language) {
		// Checked first, so zh_TW and zh_HK give 2 before the English test; en_US gives 1, while
		// zh_CN and null give 0.
		if ("zh_TW".equals(language) || "zh_HK".equals(language)) {
			return 2;
		}
		if (language != null && language.startsWith("en")) {
			return 1;
		}
		return 0;
	}
}
