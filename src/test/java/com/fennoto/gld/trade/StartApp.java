/*
 * Starts the stub servers, launches the login screen under Robolectric and prints its title and
 * every visible widget to standard output, walking the view tree depth first.
 */
package com.fennoto.gld.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not a test): starts the stand-in servers, launches the launcher activity under
 * Robolectric and prints what the login screen shows. Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// false reuses servers that are already running and does not reseed them.
		TestSupport.servers(false);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * A hidden view is skipped together with everything below it. A spinner prints its items on
	 * one line with the selected one in brackets, for example " A [B] C".
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Spinner is tested before ViewGroup because a Spinner is also a ViewGroup; its own
		// children are not walked. Buttons and edit texts print through the TextView branch.
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < spinner.getCount(); i++) {
				items.append(i == spinner.getSelectedItemPosition() ? " [" : " ").append(spinner.getItemAtPosition(i))
						.append(i == spinner.getSelectedItemPosition() ? "]" : "");
			}
			System.out.println("choice:" + items);
		} else if (view instanceof TextView) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
