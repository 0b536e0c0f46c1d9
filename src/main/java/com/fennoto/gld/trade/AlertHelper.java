/*
 * Shows OK-only alert dialogs for request outcomes, taking the text either from the result itself
 * or from ResultFactory's per-code messages.
 */
package com.fennoto.gld.trade;

import android.app.AlertDialog;
import android.content.Context;

import com.fennoto.gld.trade.model.SimpleResult;
import com.fennoto.gld.trade.service.ResultFactory;

/**
 * Message boxes for failed requests.
 */
public class AlertHelper {

	/**
	 * Shows the server's message of result, or the app's own text for its code when it has none.
	 */
	public static void showError(Context context, SimpleResult result) {
		String text = result.errorMessage;
		// A null message and an empty message both count as none.
		if (text == null || "".equals(text)) {
			text = ResultFactory.getInstance().getMessage(result.resultCode);
		}
		show(context, text);
	}

	/**
	 * Shows the app's own text for a result code.
	 */
	public static void showMessage(Context context, String code) {
		show(context, ResultFactory.getInstance().getMessage(code));
	}

	private static void show(Context context, String text) {
		// The context must be able to show a window, such as an Activity. A null listener lets OK
		// simply close the dialog.
		new AlertDialog.Builder(context).setMessage(text)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
