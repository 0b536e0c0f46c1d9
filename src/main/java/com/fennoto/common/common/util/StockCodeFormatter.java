/*
 * Left-pads numeric stock codes of one to four digits with zeros to the five-digit form, and
 * passes anything else through.
 */
package com.fennoto.common.common.util;

public class StockCodeFormatter {

	/**
	 * Pads an all-digit code to five digits, so "700" gives "00700". Other codes are unchanged.
	 */
	public static String normalize(String code) {
		if (code == null || !code.matches("\\d{1,4}")) {
			return code;
		}
		return "00000".substring(code.length()) + code;
	}
}
