/*
 * Walks the E-IPO screens against the stub server: the list of open IPOs, the info, area and
 * clause confirmations that lead to the fill-in form, option choice, funds checks, the confirm
 * dialog and subscribing, and the detail, change and delete of an existing subscription. Each
 * screen is reached by taking the intent the previous activity started and building it with
 * Robolectric, so the helpers must be called in the order the screens appear. Server calls finish
 * on worker threads, so helpers wait for a progress dialog to close or a popup to appear before
 * reading views. Every test starts from main, which restarts the stub so the seeded balances hold.
 */
package com.fennoto.gld.trade.eipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennoto.gld.R;
import com.fennoto.gld.trade.TestSupport;
import com.fennoto.gld.trade.service.TradeService;
import com.fennoto.gld.trade.service.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The E-IPO screens against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EipoTest {

	/** Logs in with a fresh stand-in and opens E-IPO as the funds screen does. */
	static EIPOMainActivity main() throws Exception {
		// A fresh stub matters here: the first test expects no subscriptions yet, and placed
		// subscriptions would change the funds checks.
		TestSupport.servers(true);
		// The intent returned by login is not used; only the session it sets up is needed by the
		// E-IPO screens.
		TestSupport.login("C1001", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EIPOMainActivity.class).putExtra("moneyCode", "HKD");
		return loaded(Robolectric.buildActivity(EIPOMainActivity.class, i).setup().get());
	}

	static EIPOMainActivity loaded(final EIPOMainActivity main) throws Exception {
		// Relies on progressDialog already being set when setup returns; the wait ends when the
		// IPO query has finished.
		TestSupport.waitFor(() -> !main.progressDialog.isShowing());
		return main;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started screen can be taken only
		// once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static View row(ListView list, int position) {
		// A ListView creates row views only when it is laid out, so it is measured and laid out at
		// a fixed 1080 by 1920. getChildAt counts on-screen rows, which matches the adapter
		// position only while every row fits.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** The IPO row's select button, info, area and clause confirmations, to the fill-in screen with its options. */
	static EIPOFillInfoActivity fill(EIPOMainActivity main, int position) throws Exception {
		// The area's OK stays disabled until its box is ticked, and the clause's OK until all
		// three boxes are ticked: still disabled after boxes 1 and 3, enabled after box 2.
		row((ListView) main.findViewById(R.id.newstocksubscription_ipo_listview), position).findViewById(R.id.ipo_listitem_selectButton).performClick();
		EIPOInfoActivity info = next(main, EIPOInfoActivity.class);
		info.findViewById(R.id.eipo_info_bt_continue).performClick();
		EIPOConfirmAreaActivity area = next(info, EIPOConfirmAreaActivity.class);
		assertFalse(area.okButton.isEnabled());
		area.agreeCheckBox.performClick();
		assertTrue(area.okButton.isEnabled());
		area.okButton.performClick();
		EIPOConfirmClauseActivity clause = next(area, EIPOConfirmClauseActivity.class);
		clause.checkBox1.performClick();
		clause.checkBox3.performClick();
		assertFalse(clause.okButton.isEnabled());
		clause.checkBox2.performClick();
		assertTrue(clause.okButton.isEnabled());
		clause.okButton.performClick();
		final EIPOFillInfoActivity fill = next(clause, EIPOFillInfoActivity.class);
		// Returns once popupWindow is no longer null, meaning the quantity options have loaded.
		TestSupport.waitFor(() -> fill.popupWindow);
		return fill;
	}

	/** Opens the options popup, taps a row and OK. */
	static void choose(Activity a, int selectId, PopupWindow popup, int position) {
		// The popup must already exist; the row position is passed as both position and id.
		a.findViewById(selectId).performClick();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.eipo_fillinfo_popwindow_listview);
		list.performItemClick(row(list, position), position, position);
		popup.getContentView().findViewById(R.id.eipo_popupwindow_ok).performClick();
	}

	/** OK on the fill-in screen; the new confirm dialog, or null when the screen refused. */
	static EipoSubmitDialog confirm(EIPOFillInfoActivity fill) {
		// If the latest dialog is the same object before and after the tap, the screen refused and
		// no confirm dialog opened; a new dialog of another type also gives null.
		Dialog before = ShadowDialog.getLatestDialog();
		fill.findViewById(R.id.eipo_fillinfo_ok).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		return dlg != before && dlg instanceof EipoSubmitDialog ? (EipoSubmitDialog) dlg : null;
	}

	static void waitDone(final EipoSubmitDialog dlg) throws Exception {
		TestSupport.waitFor(() -> !dlg.progressDialog.isShowing());
	}

	/** The my-subscriptions tab, loaded. */
	static ListView mySubscriptions(EIPOMainActivity main) throws Exception {
		// The tab tap starts a query; loaded waits until its progress dialog closes.
		main.findViewById(R.id.eipo_mysubscribe_tv).performClick();
		loaded(main);
		return (ListView) main.findViewById(R.id.newstocksubscription_mysubscribe_listview);
	}

	/** Taps a row of my subscriptions: its detail screen. */
	static EIPOMySubStockInfo detail(EIPOMainActivity main, int position) throws Exception {
		// Rows are the subscriptions in the order they were placed, so position 0 is the first one
		// placed.
		ListView list = mySubscriptions(main);
		list.performItemClick(row(list, position), position, position);
		return next(main, EIPOMySubStockInfo.class);
	}

	/**
	 * Seeds hold three open IPOs and no subscriptions. Opening my subscriptions shows its layout
	 * and hides the IPO list; the IPO tab brings the list back, and return finishes the screen.
	 */
	@Test
	public void mainShowsOpenIposAndMySubscriptionsTab() throws Exception {
		EIPOMainActivity main = main();
		ListView ipos = (ListView) main.findViewById(R.id.newstocksubscription_ipo_listview);
		assertEquals(3, ipos.getAdapter().getCount());
		assertEquals("02888", text(row(ipos, 0), R.id.ipo_listitem_stockcode));
		assertEquals("远航医药", text(row(ipos, 1), R.id.ipo_listitem_stockname));
		EipoListRow ipo = (EipoListRow) main.ipoData.items.get(0);
		assertEquals(ipo.applicationBegins + " " + ipo.closeDate, ipo.dateBeginsSf + " " + ipo.dateEndsSf);
		assertEquals(0, mySubscriptions(main).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.mySubscribeLayout.getVisibility());
		assertEquals(View.GONE, main.ipoLayout.getVisibility());
		main.findViewById(R.id.eipo_ipo_tv).performClick();
		assertEquals(View.VISIBLE, loaded(main).ipoLayout.getVisibility());
		main.findViewById(R.id.eipo_tv_return).performClick();
		assertTrue(main.isFinishing());

		// a refused IPO query shows the server's message
		TradeSession.accountId = "1001-99";
		// TradeSession.accountId is static and now names an account the server does not hold, so
		// the IPO query is refused and its message appears in an alert.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EIPOMainActivity.class).putExtra("moneyCode", "HKD");
		loaded(Robolectric.buildActivity(EIPOMainActivity.class, i).setup().get());
		assertEquals("账户不存在: 1001-99", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * 02888 starts at 500 shares with 4292.83. Option 1 gives 1000 shares and a total of 8685.65,
	 * which is 8585.65 of cash plus a 100 fee; the list shows the cash part after subscribing.
	 */
	@Test
	public void subscribeCashIpoWithSecondOption() throws Exception {
		EIPOFillInfoActivity fill = fill(main(), 0);
		assertEquals("500", text(fill, R.id.eipo_fillinfo_et_buyamount));
		assertEquals("4292.83", text(fill, R.id.eipo_fillinfo_tv_subcribemoney));
		choose(fill, R.id.eipo_fillinfo_tv_subscribeselect, fill.popupWindow, 1);
		assertEquals("1000", text(fill, R.id.eipo_fillinfo_et_buyamount));
		assertEquals("8685.65", text(fill, R.id.eipo_fillinfo_et_subscribetotalfee));
		EipoSubmitDialog dlg = confirm(fill);
		assertEquals("02888", dlg.newStockNumberView.getText().toString());
		assertEquals("0.0%", dlg.financingProportionView.getText().toString());
		dlg.subscribeButton.performClick();
		waitDone(dlg);
		assertFalse(dlg.isShowing());
		assertEquals("申购成功！", ShadowToast.getTextOfLatestToast());
		// After a successful subscription the fill-in screen starts the main screen again.
		View r = row(mySubscriptions(loaded(next(fill, EIPOMainActivity.class))), 0);
		assertEquals("02888", text(r, R.id.mysubscribe_listitem_stockname));
		assertEquals("1000", text(r, R.id.mysubscribe_listitem_amounts));
		assertEquals("8585.65", text(r, R.id.mysubscribe_listitem_needcash));
	}

	/**
	 * For 09966 with financing: 90% is financed, so the cash needed is a tenth of 5414.01, that is
	 * 541.401, and the total is 5414.01 plus a 200 fee, shown as 5,614.01. Without financing the
	 * total is 5414.01 plus 100, that is 5514.01.
	 */
	@Test
	public void financingTotalsAndCashOnlyIpoRefusesFinancing() throws Exception {
		EIPOMainActivity main = main();
		EIPOFillInfoActivity fill = fill(main, 1);
		assertEquals("5414.01", text(fill, R.id.eipo_fillinfo_tv_subcribemoney));
		fill.financingCheckBox.performClick();
		assertEquals("90.0", text(fill, R.id.eipo_fillinfo_et_financingproportion));
		assertEquals("541.401", text(fill, R.id.eipo_fillinfo_et_userneedcash));
		assertEquals("200", text(fill, R.id.eipo_fillinfo_et_subscribehandcharge));
		assertEquals("5,614.01", text(fill, R.id.eipo_fillinfo_et_subscribetotalfee));
		fill.financingCheckBox.performClick();
		assertEquals("5414.01", text(fill, R.id.eipo_fillinfo_et_userneedcash));
		assertEquals("5514.01", text(fill, R.id.eipo_fillinfo_et_subscribetotalfee));
		fill.financingCheckBox.performClick();
		EipoSubmitDialog dlg = confirm(fill);
		assertEquals("90.0%", dlg.financingProportionView.getText().toString());
		dlg.subscribeButton.performClick();
		// Financing is ticked again before confirming, so the order goes out financed and the list
		// shows only the self-paid 541.4.
		waitDone(dlg);
		// sent as financing: the stand-in holds only the self-paid tenth
		assertEquals("541.4", text(row(mySubscriptions(loaded(next(fill, EIPOMainActivity.class))), 0), R.id.mysubscribe_listitem_needcash));

		// 02888 is cash only: ticking financing shows a toast, leaves the box unticked and the
		// proportion row hidden, and the total stays 4292.83 plus 100.
		fill = fill(main, 0);
		fill.financingCheckBox.performClick();
		assertEquals("该股为现金申购不能融资", ShadowToast.getTextOfLatestToast());
		assertFalse(fill.financingCheckBox.isChecked());
		assertEquals(View.GONE, fill.findViewById(R.id.eipo_ipo_fill_info_financingproportion).getVisibility());
		assertEquals("4392.83", text(fill, R.id.eipo_fillinfo_et_subscribetotalfee));
	}

	@Test
	public void fundsCheckByAllowOverflowAndMarginAndEmptyQuantity() throws Exception {
		// seeded HKD ipo balance of 1001-01 is 450400, its margin value 513150
		EIPOMainActivity main = main();
		EIPOFillInfoActivity fill = fill(main, 0);
		type(fill, R.id.eipo_fillinfo_et_buyamount, "");
		assertNull(confirm(fill));
		assertEquals("申购数量不能为空", ShadowToast.getTextOfLatestToast());
		// a typed quantity with no total worked out yet
		type(fill, R.id.eipo_fillinfo_et_buyamount, "800");
		type(fill, R.id.eipo_fillinfo_et_subscribetotalfee, "");
		assertTrue(confirm(fill) != null);
		choose(fill, R.id.eipo_fillinfo_tv_subscribeselect, fill.popupWindow, 6);
		type(fill, R.id.eipo_fillinfo_et_subscribetotalfee, "500,000");
		assertNull(confirm(fill));
		assertEquals("申购资金已超支", ShadowToast.getTextOfLatestToast());
		type(fill, R.id.eipo_fillinfo_et_subscribetotalfee, "450400");
		assertTrue(confirm(fill) != null);

		// For 09966 the margin value is added: 450400 + 513150 = 963550, so 500000 passes and
		// 963551, one above the sum, is refused.
		fill = fill(main, 1);
		type(fill, R.id.eipo_fillinfo_et_subscribetotalfee, "500000");
		assertTrue("margin counts for 09966", confirm(fill) != null);
		type(fill, R.id.eipo_fillinfo_et_subscribetotalfee, "963551");
		assertNull(confirm(fill));

		// 06680 accepts a total of 2000000, far above balance and margin together.
		fill = fill(main, 2);
		type(fill, R.id.eipo_fillinfo_et_subscribetotalfee, "2000000");
		assertTrue("06680 allows overflow", confirm(fill) != null);
	}

	/**
	 * Subscription state before subscribing shows a toast and keeps the dialog open. After one
	 * subscription, subscribing again to the same IPO is refused with a toast, and the state
	 * button then opens the existing subscription's detail with its 500 shares.
	 */
	@Test
	public void subscriptionStateBeforeAndAfterSubscribing() throws Exception {
		EIPOMainActivity main = main();
		EIPOFillInfoActivity fill = fill(main, 0);
		EipoSubmitDialog dlg = confirm(fill);
		dlg.subscribeStateView.performClick();
		waitDone(dlg);
		assertEquals("请先点击认购", ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.isShowing());
		dlg.subscribeButton.performClick();
		waitDone(dlg);

		// The main screen the previous subscription started is used to reach the same IPO's form
		// again.
		fill = fill(loaded(next(fill, EIPOMainActivity.class)), 0);
		dlg = confirm(fill);
		dlg.subscribeButton.performClick();
		waitDone(dlg);
		assertEquals("已认购该新股", ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.isShowing());
		dlg.subscribeStateView.performClick();
		waitDone(dlg);
		EIPOMySubStockInfo info = next(fill, EIPOMySubStockInfo.class);
		assertEquals("02888", text(info, R.id.eipo_mysub_stockinfo_tv_stockcode));
		assertEquals("500", text(info, R.id.eipo_mysub_stockinfo_tv_subamount));
	}

	@Test
	public void mySubscriptionDetailDeleteAndFinancingCannotChange() throws Exception {
		EIPOMainActivity main = main();
		// The orders are placed straight through the session's TradeService; a result code of "1"
		// is success. Codes go without leading zeros.
		TradeService service = TradeService.getInstance(0);
		assertEquals("1", service.placeEipoOrder("2888", "500", "4292.83", "0.00", "4292.83", "0", "0").resultCode);
		assertEquals("1", service.placeEipoOrder("9966", "200", "5414.01", "0.9", "541.401", "1", "0").resultCode);

		// Row 1 is 09966, placed second. Changing a financed subscription is refused with a toast
		// and starts no screen.
		EIPOMySubStockInfo financing = detail(main, 1);
		assertEquals("融资申购", text(financing, R.id.eipo_mysub_stockinfo_tv_subtype));
		assertEquals("90.0%", text(financing, R.id.eipo_mysub_stockinfo_tv_financingproportion));
		assertEquals(541.401, Double.parseDouble(text(financing, R.id.eipo_mysub_stockinfo_tv_needcash)), 0.001);
		financing.findViewById(R.id.eipo_mysub_stockinfo_bt_changesub).performClick();
		assertEquals("指令不能更改,请联系交易部", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(financing).getNextStartedActivity());

		// Deleting the cash subscription needs the alert's positive button; the detail screen
		// finishes once the server answers, and only 09966 is left.
		final EIPOMySubStockInfo cash = detail(main, 0);
		assertEquals("现金申购", text(cash, R.id.eipo_mysub_stockinfo_tv_subtype));
		assertEquals("4292.83", text(cash, R.id.eipo_mysub_stockinfo_tv_subtotalmoney));
		assertEquals("4292.83", text(cash, R.id.eipo_mysub_stockinfo_tv_needcash));
		assertEquals("100", text(cash, R.id.eipo_mysub_stockinfo_tv_handfee));
		assertEquals("原始", text(cash, R.id.eipo_mysub_stockinfo_tv_substate));
		cash.findViewById(R.id.eipo_mysub_stockinfo_bt_delsub).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> cash.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		ListView left = mySubscriptions(main);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals("09966", text(row(left, 0), R.id.mysubscribe_listitem_stockname));
	}

	/**
	 * Changing an existing 02888 subscription: the form loads at 500 shares with 4292.83 plus the
	 * 100 fee.
	 */
	@Test
	public void changeSubscriptionQuantity() throws Exception {
		EIPOMainActivity main = main();
		TradeService.getInstance(0).placeEipoOrder("2888", "500", "4292.83", "0.00", "4292.83", "0", "0");
		EIPOMySubStockInfo info = detail(main, 0);
		info.findViewById(R.id.eipo_mysub_stockinfo_bt_changesub).performClick();
		final EIPOMysubChangeSubActivity change = next(info, EIPOMysubChangeSubActivity.class);
		TestSupport.waitFor(() -> change.popupWindow);
		assertEquals("500", text(change, R.id.eipo_changesub_et_buyamount));
		assertEquals("4392.83", text(change, R.id.eipo_changesub_et_subscribetotalfee));

		type(change, R.id.eipo_changesub_et_buyamount, "");
		change.findViewById(R.id.eipo_changesub_ok).performClick();
		// The sleep and looper idle give a stray server call time to post its result before
		// checking that none was sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("an incomplete form is not sent", change.tradeResult);

		// Option 2 gives 1500 shares needing 12878.48, plus 100 for the 12978.48 total; OK
		// finishes the screen and starts the main screen, which shows the new quantity.
		choose(change, R.id.eipo_changesub_tv_subscribeselect, change.popupWindow, 2);
		assertEquals("1500", text(change, R.id.eipo_changesub_et_buyamount));
		assertEquals("12878.48", text(change, R.id.eipo_changesub_et_userneedcash));
		assertEquals("12978.48", text(change, R.id.eipo_changesub_et_subscribetotalfee));
		change.findViewById(R.id.eipo_changesub_ok).performClick();
		TestSupport.waitFor(() -> change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		View r = row(mySubscriptions(loaded(next(change, EIPOMainActivity.class))), 0);
		assertEquals("1500", text(r, R.id.mysubscribe_listitem_amounts));
	}
}
