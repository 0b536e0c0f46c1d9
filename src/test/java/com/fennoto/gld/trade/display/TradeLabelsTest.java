/*
 * Checks that TradeLabels maps codes to labels from the app's resource arrays, gives back the
 * caller's default for unknown codes, and picks its table by MarketConfig.lang. It also checks
 * TradeFormatter's handling of date-time strings, number rounding and leading zeros.
 */
package com.fennoto.gld.trade.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.fennoto.common.market.util.MarketConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TradeLabelsTest {

	/**
	 * MarketConfig.lang is static and one test changes it, so it is reset to 0 after every test to
	 * keep later tests on the default table.
	 */
	@After
	public void defaultLanguage() {
		MarketConfig.lang = 0;
	}

	@Test
	public void labelsComeFromTheShippedArrays() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("港币", TradeLabels.getCcyLabel(res, "HKD", "?"));
		assertEquals("卖出", TradeLabels.getSideLabel(res, "S", "?"));
		assertEquals("排队中", TradeLabels.getOrderStatusLabel(res, "Q", "?"));
		assertEquals("增强限价盘", TradeLabels.getTradeTypeLabel(res, "E", "?"));
		assertEquals("撤单", TradeLabels.getLogStatusLabel(res, "C", "?"));
		assertEquals("保证金账户", TradeLabels.getAccountTypeLabel(res, "M", "?"));
		assertArrayEquals(new String[] { "HKG", "USA", "CNY" }, TradeLabels.getMarketCodes(res));
		assertEquals("美国", TradeLabels.getMarketNames(res)[1]);
	}

	@Test
	public void unknownCodeFallsBackToTheDefaultLabel() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The third argument comes back unchanged when the code is not in the array.
		assertEquals("XYZ", TradeLabels.getCcyLabel(res, "XYZ", "XYZ"));
	}

	/**
	 * Robolectric runs this test with Hong Kong Chinese resources; lang 2 and lang 1 must both
	 * give the same buy label under that locale.
	 */
	@Test
	@Config(qualifiers = "zh-rHK")
	public void taiwanPickLoadsItsTableUnderAnotherLocale() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// zh_HK gives lang 2 while the locale is not Taiwan's
		MarketConfig.lang = 2;
		assertEquals("买入", TradeLabels.getSideLabel(res, "B", "dflt"));
		MarketConfig.lang = 1;
		assertEquals("买入", TradeLabels.getSideLabel(res, "B", "dflt"));
	}

	@Test
	public void formatsDatesAndNumbers() {
		// Fourteen digits become date and time; eight digits give the date with a trailing space;
		// a shorter string comes back as it was.
		assertEquals("2026-12-16 09:30:05", TradeFormatter.formatDateTime("20261216093005"));
		assertEquals("2026-12-16 ", TradeFormatter.formatDateTime("20261216"));
		assertEquals("2026121", TradeFormatter.formatDateTime("2026121"));
		// Rounds to the given decimals with digit grouping, so 1234.5678 with 2 gives 1,234.57;
		// text that is not a number is returned as it was.
		assertEquals("1,234.57", TradeFormatter.formatNumber("1234.5678", 2));
		assertEquals("abc", TradeFormatter.formatNumber("abc", 2));
		assertEquals("70", TradeFormatter.stripLeadingZeros("0070"));
	}
}
