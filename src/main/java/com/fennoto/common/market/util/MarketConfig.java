/*
 * Static, process-wide settings that screens read and write directly. getResId looks up a resource
 * by its name and prefers a broker-prefixed variant of it when one exists.
 */
package com.fennoto.common.market.util;

import android.content.res.Resources;

import com.fennoto.common.market.ActivityTracker;

/**
 * Process-wide settings of the app: language, link states and the broker's branding.
 */
public class MarketConfig {

	/** 0 simplified Chinese, 1 English, 2 traditional Chinese. */
	public static int lang;
	/** The locale string, such as "zh_CN". */
	public static String language;
	public static int connectionState;
	public static int marketState;
	public static int tradeState;
	/**
	 * LoginActivity.selectBroker sets this to true only for broker code "GLD".
	 */
	public static boolean useGldResources;
	/** Names of string resources until a login turns them into their texts. */
	public static String appName;
	public static String companyName;
	public static String mainTitle;
	public static String subTitle;
	public static String footerText;
	/**
	 * Null means no prefix, and LoginActivity.selectBroker resets it to null.
	 */
	private static String resourcePrefix;

	public static void setResourcePrefix(String prefix) {
		resourcePrefix = prefix;
	}

	/**
	 * The id of prefix + name when a prefix is set and that resource exists, else the id of name.
	 */
	public static int getResId(Resources res, String name, String type) {
		// This needs ActivityTracker's context, so it only works after the application's onCreate.
		String pkg = ActivityTracker.getContext().getPackageName();
		if (resourcePrefix != null) {
			// getIdentifier returns 0 for a missing name, which is why it falls back; with prefix
			// "x_", "quote_server" tries "x_quote_server" first.
			int id = res.getIdentifier(resourcePrefix + name, type, pkg);
			if (id != 0) {
				return id;
			}
		}
		// The result can still be 0 when neither name exists, and passing 0 to getString or
		// getStringArray throws Resources.NotFoundException.
		return res.getIdentifier(name, type, pkg);
	}
}
