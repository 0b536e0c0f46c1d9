/*
 * Robolectric tests of the login screen. They start LoginActivity, drive its spinners, fields and
 * buttons, and check the database, the service's chosen port, toasts, dialogs and started
 * activities. Work that finishes after a click is awaited with TestSupport.waitFor, and spinner or
 * dialog clicks are followed by idling the main looper so that posted callbacks run before the
 * asserts.
 */
package com.fennoto.gld.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.fennoto.common.market.util.MarketConfig;
import com.fennoto.gld.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * setup runs create, start and resume, so each call builds a fresh screen that rereads the
	 * database.
	 */
	private static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Joins the spinner's items with commas, so two servers give "A,B", which the tests compare as
	 * whole strings.
	 */
	private static String items(LoginActivity activity, int spinnerId) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			text.append(i == 0 ? "" : ",").append(spinner.getItemAtPosition(i));
		}
		return text.toString();
	}

	private static void choose(LoginActivity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Idling the main looper lets the selection listener run before the test reads its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(LoginActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Types user and password and clicks the login button. */
	private static void login(LoginActivity activity, String user, String password, boolean remember) {
		((EditText) activity.findViewById(R.id.login_user)).setText(user);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.login_remember)).setChecked(remember);
		// The login result comes back asynchronously, so callers wait with started or alert.
		activity.findViewById(R.id.login_button).performClick();
	}

	/**
	 * getNextStartedActivity returns null until an activity is started and also consumes it, so
	 * each call waits for a new start.
	 */
	private static Intent started(final LoginActivity activity) throws Exception {
		return TestSupport.waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	/** The message of the next alert dialog after previous, the progress dialog aside. */
	private static String alert(final LoginActivity activity, final AlertDialog previous) throws Exception {
		AlertDialog dialog = TestSupport.waitFor(new Callable<AlertDialog>() {
			@Override
			public AlertDialog call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				// Returning null keeps waitFor polling; the progress dialog shows as the latest
				// AlertDialog while login runs, so it has to be skipped.
				return latest == previous || latest == activity.progress ? null : latest;
			}
		});
		return shadowOf(dialog).getMessage().toString();
	}

	private static void clickInDialog(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(Dialog dialog, String password, String confirmation) {
		((EditText) dialog.findViewById(R.id.newPWDEditText)).setText(password);
		((EditText) dialog.findViewById(R.id.confirmNewPWDEditText)).setText(confirmation);
		// OK is clicked after both fields are set, so each call tests one complete input.
		clickInDialog(dialog, R.id.keyOk);
	}

	private static Dialog passwordDialog(final LoginActivity activity) throws Exception {
		return TestSupport.waitFor(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				// Polls until the activity has built and shown its change-password dialog.
				return activity.changePwdDialog != null && activity.changePwdDialog.isShowing() ? activity.changePwdDialog : null;
			}
		});
	}

	/** The launcher is the login screen; its lists come from the database; the last broker and user come back. */
	@Test
	public void startShowsListsFromDatabaseAndRestoresLastChoice() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The package's launch intent must name LoginActivity.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = start();
		assertEquals("金利达证券,示范证券", items(activity, R.id.login_broker_spinner));
		assertEquals("主站,备用站", items(activity, R.id.login_server_spinner));

		// The database is written directly and the screen restarted, so onCreate must read the
		// second broker's renamed server, the stored broker choice and a saved user.
		activity.database.execute("update trade_servers set name=? where brokercode=?", new Object[] { "示范二站", "DEMO" });
		activity.database.execute("update trade_brokers_selection set brokercode=?", new Object[] { "DEMO" });
		activity.database.execute("insert into trade_userinfo(userid, password) values(?, ?)", new Object[] { "C1001", "" });
		activity = start();
		assertEquals(1, ((Spinner) activity.findViewById(R.id.login_broker_spinner)).getSelectedItemPosition());
		assertEquals("示范二站", items(activity, R.id.login_server_spinner));
		assertEquals("C1001", text(activity, R.id.login_user));
		assertEquals("", text(activity, R.id.login_password));
		// A saved user with an empty password comes back with the remember box unticked.
		assertFalse(((CheckBox) activity.findViewById(R.id.login_remember)).isChecked());
	}

	/** A broker choice is stored and shows its servers; a server choice makes the service for it. */
	@Test
	public void brokerChoiceStoredAndServerChoiceMakesItsService() {
		LoginActivity activity = start();
		// Server 1 of the first broker is port 9903; choosing broker 1 replaces the list with its
		// single server, at 9901.
		choose(activity, R.id.login_server_spinner, 1);
		assertEquals(9903, activity.tradeService.serverConfig.getPort());
		choose(activity, R.id.login_broker_spinner, 1);
		assertEquals("示范站", items(activity, R.id.login_server_spinner));
		assertEquals(9901, activity.tradeService.serverConfig.getPort());
		// Only one selection row may exist, holding the broker code and index 1.
		Cursor cursor = activity.database.execute("select brokercode, borkerindex from trade_brokers_selection", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("DEMO 1", cursor.getString(0) + " " + cursor.getInt(1));
		cursor.close();
	}

	/** The server update dialog: cancel leaves the list, OK rewrites and reloads it. */
	@Test
	public void serverUpdateRewritesListOnOkOnly() {
		LoginActivity activity = start();
		// Renames a server, then restarts so the list shows the changed name before the update.
		activity.database.execute("update trade_servers set name=? where name=?", new Object[] { "旧站", "主站" });
		activity = start();
		assertEquals("旧站,备用站", items(activity, R.id.login_server_spinner));

		activity.findViewById(R.id.login_server_update).performClick();
		// Cancel must leave the renamed list and show no toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("旧站,备用站", items(activity, R.id.login_server_spinner));
		assertNull(ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.login_server_update).performClick();
		// OK rewrites the list back to its original names, shows a success toast and resets the
		// service to the first server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("主站,备用站", items(activity, R.id.login_server_spinner));
		assertEquals("更新服务器成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(9901, activity.tradeService.serverConfig.getPort());
	}

	/** A wrong password shows the server's message, no server the app's own; the right one opens the funds. */
	@Test
	public void loginOpensFundsOrShowsWhyNot() throws Exception {
		TestSupport.servers(false);
		LoginActivity activity = start();
		// A wrong password reaches the server, so its own error text is shown.
		login(activity, "C1001", "654321", false);
		assertEquals("用户名或密码错误", alert(activity, null));

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Server 1 cannot be reached, so the app's own message is shown; passing shown makes the
		// wait skip the previous alert.
		choose(activity, R.id.login_server_spinner, 1);
		login(activity, "C1001", "123456", false);
		assertEquals("无法连接交易服务器", alert(activity, shown));

		choose(activity, R.id.login_server_spinner, 0);
		login(activity, "C1001", "123456", false);
		// Server 0 and the right password open the funds screen.
		assertEquals(FundsActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	/** The last login comes back at the next start, its password only when "remember password" was ticked. */
	@Test
	public void rememberPasswordKeepsPasswordOnlyWhenTicked() throws Exception {
		TestSupport.servers(false);
		LoginActivity activity = start();
		// With remember ticked, both user and password come back at the next start.
		login(activity, "C1001", "123456", true);
		started(activity);
		activity = start();
		assertEquals("C1001", text(activity, R.id.login_user));
		assertEquals("123456", text(activity, R.id.login_password));
		assertTrue(((CheckBox) activity.findViewById(R.id.login_remember)).isChecked());

		// Logging in again unticked keeps the user but clears the stored password.
		login(activity, "C1001", "123456", false);
		started(activity);
		activity = start();
		assertEquals("C1001", text(activity, R.id.login_user));
		assertEquals("", text(activity, R.id.login_password));
	}

	/** A must-change account gets the dialog; bad input is refused; a good one is changed and saved. */
	@Test
	public void forcedPasswordChangeRefusesBadInputThenChanges() throws Exception {
		// servers(true) gives fresh data, in which C2002 must change its password on login.
		TestSupport.servers(true);
		LoginActivity activity = start();
		login(activity, "C2002", "111111", true);
		Dialog dialog = passwordDialog(activity);
		assertEquals("请先修改密码", ShadowToast.getTextOfLatestToast());

		// The checks run in order: empty first, then length 6 to 8 (five digits fail), then a
		// mismatch between the two fields.
		fill(dialog, "", "");
		assertEquals("请填写新密码", ShadowToast.getTextOfLatestToast());
		fill(dialog, "12345", "12345");
		assertEquals("新密码须为6至8位", ShadowToast.getTextOfLatestToast());
		fill(dialog, "222222", "222223");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// After refused input the dialog stays open and nothing is started.
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		fill(dialog, "222222", "222222");
		assertEquals(FundsActivity.class.getName(), started(activity).getComponent().getClassName());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The saved new password lets a later login go straight through, and changePwdDialog stays
		// null, so the change is not asked for again.
		activity = start();
		assertEquals("222222", text(activity, R.id.login_password));
		activity.findViewById(R.id.login_button).performClick();
		assertEquals(FundsActivity.class.getName(), started(activity).getComponent().getClassName());
		assertNull(activity.changePwdDialog);
	}

	/** Cancelling the password change closes the dialog and leaves the session. */
	@Test
	public void cancelledPasswordChangeLeavesSession() throws Exception {
		TestSupport.servers(true);
		LoginActivity activity = start();
		login(activity, "C2002", "111111", false);
		Dialog dialog = passwordDialog(activity);
		// tradeState is 0 while the dialog is up and must become -1 after cancel; it is polled
		// because it may change after the click returns.
		assertEquals(0, MarketConfig.tradeState);
		clickInDialog(dialog, R.id.keyCancel);
		assertFalse(dialog.isShowing());
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MarketConfig.tradeState == -1;
			}
		});
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Back on the bottom menu closes the screen. */
	@Test
	public void backClosesScreen() {
		LoginActivity activity = start();
		// The back control on the bottom menu must finish the activity.
		activity.findViewById(R.id.login_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
