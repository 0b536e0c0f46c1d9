/*
 * Shared helpers for the Robolectric tests. One static TradeStub, seeded from stubs/stub-data.txt
 * on ports 9901 and 9902, serves every test in the JVM, and servers decides whether it is reused
 * or restarted. waitFor pumps the main looper so results posted from worker threads reach the
 * screens. login uses both to get through the login screen and hand back the intent it starts.
 */
package com.fennoto.gld.trade;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fennoto.gld.R;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubs.TradeStub;

/**
 * The stand-in servers on the ports of the app's shipped settings, and waiting for the app's
 * worker threads.
 */
public class TestSupport {

	/**
	 * Kept across tests in the same JVM; only servers sets or clears it.
	 */
	private static TradeStub stub;

	/**
	 * The running stand-in; fresh restarts it with the seeded data.
	 */
	public static TradeStub servers(boolean fresh) throws Exception {
		// With fresh, the running stub is stopped and a new one starts from the seed file, so
		// orders and subscriptions made by earlier tests are gone.
		if (stub != null && fresh) {
			stub.stop();
			stub = null;
		}
		if (stub == null) {
			stub = TradeStub.start(Paths.get("stubs/stub-data.txt"), 9901, 9902);
		}
		return stub;
	}

	/**
	 * Runs the main looper until check gives a value other than null or false.
	 */
	public static <T> T waitFor(Callable<T> check) throws Exception {
		// Each round idles the main looper so callbacks posted by worker threads run, calls check,
		// then sleeps 20 ms; after 30 seconds without a result it throws.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			// Both null and Boolean.FALSE mean not yet; any other value, such as TRUE, an Intent
			// or a PopupWindow, is handed back to the caller.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Logs in on the login screen (first broker and server) and gives the intent it starts.
	 */
	public static Intent login(String user, String password) throws Exception {
		servers(false);
		// A new login screen is built on every call; the first broker and server are whatever the
		// screen selects by default.
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_user)).setText(user);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		// Returns the first activity the login screen starts, whatever its class. A refused login
		// starts none, so the call ends in a timeout.
		return waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}
}
