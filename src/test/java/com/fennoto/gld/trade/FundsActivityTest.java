/*
 * Robolectric tests of the funds screen. Each test logs in through TestSupport, builds the
 * activity with the login's intent, then reads the texts FundsInfoView draws onto a shadow canvas
 * and taps the view at computed coordinates. Tests that tap must draw first, because the view sets
 * its tap areas while drawing. Drawn strings are compared exactly, so formats such as two decimals
 * matter.
 */
package com.fennoto.gld.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.fennoto.gld.R;
import com.fennoto.gld.trade.eipo.EIPOMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class FundsActivityTest {

	private FundsActivity activity;
	private FundsInfoView view;

	/** Logs C1001 in (on fresh stand-in data if fresh) and opens the funds screen the login started. */
	private void open(boolean fresh) throws Exception {
		// Only a fresh run calls servers(true); the disconnect test's second pass reuses what the
		// first pass set up.
		if (fresh) {
			TestSupport.servers(true);
		}
		Intent intent = TestSupport.login("C1001", "123456");
		activity = Robolectric.buildActivity(FundsActivity.class, intent).setup().get();
		// The funds view is taken as the first child of funds_info_layout, so the cast breaks if
		// that layout changes.
		view = (FundsInfoView) ((LinearLayout) activity.findViewById(R.id.funds_info_layout)).getChildAt(0);
		// Account data arrives later than setup, so this polls until accountInfo is set rather
		// than asserting at once.
		TestSupport.waitFor(() -> activity.accountInfo != null);
	}

	/** The texts the view draws, trimmed, in drawing order. */
	private List<String> shown() {
		// A 480x800 bitmap gives the canvas a real size; ShadowCanvas records each drawn text in
		// order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text.trim());
		}
		return texts;
	}

	/** The values drawn after the labels: name, account[ccy], user id, account type, eight figures. */
	private List<String> values() {
		List<String> texts = shown();
		// The last 12 drawn texts are the values, with the labels before them; with 20 texts
		// drawn, subList(8, 20) holds the values.
		return texts.subList(texts.size() - 12, texts.size());
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so these taps work only while the view reacts to the down
		// event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private String waitForValues(final String header) throws Exception {
		// Index 1 is the account[currency] header; waiting until it matches waits out the reload
		// after a switch.
		return TestSupport.waitFor(() -> values().get(1).equals(header) ? header : null);
	}

	@Test
	public void showsUserAccountAndFundsOfTheCurrency() throws Exception {
		// The expected figures follow from the account's holdings, quotes and open order as the
		// comment below lays out; any change to that data changes them.
		open(true);
		// HKD of 1001-01 (margin, ratio 0.5): open buy 62 x 800 on hold; 00700, 00005 at their quotes, 08888 at cost
		assertEquals(Arrays.asList("陈大文", "1001-01[HKD]", "C1001", "保证金账户", "750400.00", "500000.00",
				"450400.00", "49600.00", "450400.00", "300000.00", "513150.00", "1026300.00"), values());
	}

	@Test
	public void userHeaderShowsDialogAndAccountHeaderSwitchesAccount() throws Exception {
		open(true);
		shown(); // a drawing sets the tap areas and the dialog's text
		// x of 10 on the first line hits the user header at the left.
		tap(10, activity.lineHeight);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog == activity.userInfoDialog && dialog.isShowing());
		assertEquals("用户:  C1001[陈大文]\n账户:  1001-01[保证金账户]", shadowOf(dialog).getMessage().toString());
		// The midpoint between the right column and the right edge hits the account header.
		tap((view.rightColumnX + view.rightEdgeX) / 2, activity.lineHeight);
		ShadowAlertDialog accounts = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("1001-01", "1001-02"), Arrays.asList(accounts.getItems()));
		// Item 1 picks the second account; the values are reloaded, so the test waits for the new
		// header.
		accounts.clickOnItem(1);
		waitForValues("1001-02[HKD]");
		assertEquals(Arrays.asList("陈大文", "1001-02[HKD]", "C1001", "现金账户", "80000.00", "80000.00",
				"80000.00", "0.00", "80000.00", "0.00", "0.00", "51480.00"), values());
	}

	@Test
	public void currencyBoxChoosesCurrencyAndEipoGetsIt() throws Exception {
		open(true);
		shown(); // a drawing sets the currency box
		// The middle of the currency box, between its label and its right edge and between its top
		// and bottom.
		tap((view.ccyLabelWidth + view.ccyBoxRight) / 2, (view.ccyBoxTop + view.ccyBoxBottom) / 2);
		ShadowAlertDialog currencies = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("港币", "美元", "人民币"), Arrays.asList(currencies.getItems()));
		currencies.clickOnItem(1);
		waitForValues("1001-01[USD]");
		assertEquals(Arrays.asList("陈大文", "1001-01[USD]", "C1001", "保证金账户", "30000.00", "20000.00",
				"20000.00", "0.00", "20000.00", "10000.00", "14212.50", "28425.00"), values());
		// The EIPO button must pass on the currency chosen here, so it is checked after switching
		// to USD.
		activity.findViewById(R.id.funds_eipo_button).performClick();
		Intent eipo = shadowOf(activity).getNextStartedActivity();
		assertEquals(EIPOMainActivity.class.getName(), eipo.getComponent().getClassName());
		assertEquals("USD", eipo.getStringExtra("moneyCode"));
	}

	@Test
	public void eachLostTradeLinkShowsDisconnectMessage() throws Exception {
		// the second time, after a new login, proves the new link is reported afresh, not as a repeated status
		for (int i = 0; i < 2; i++) {
			open(i == 0);
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			TestSupport.servers(false).dropClients();
			// Waiting for a dialog other than the one shown before means a disconnect dialog from
			// the first pass is not counted again.
			AlertDialog shown = TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
					? ShadowAlertDialog.getLatestAlertDialog() : null);
			// The message must be the disconnect text both times.
			assertEquals(activity.getString(R.string.net_disconnect_new_server), shadowOf(shown).getMessage().toString());
		}
	}
}
