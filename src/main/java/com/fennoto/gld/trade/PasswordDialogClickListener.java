/*
 * Handles the OK and Cancel buttons of the change password dialog. OK checks the new password and,
 * when it passes, starts PasswordChangeTask on a new thread; Cancel calls cancelPasswordChange.
 * Both first try to hide the soft keyboard.
 */
package com.fennoto.gld.trade;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fennoto.common.market.util.MarketConfig;

public class PasswordDialogClickListener implements View.OnClickListener {
	final LoginActivity activity;

	public PasswordDialogClickListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(View view) {
		// Any failure while hiding the keyboard is ignored, for instance when the dialog has no
		// focused view and getCurrentFocus returns null.
		try {
			((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.changePwdDialog
							.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception exception) {
		}
		if (view.getId() == MarketConfig.getResId(activity.resources,
				"keyOk", "id")) {
			// Concatenating with "" turns the field text into a String. The new password is kept
			// on the activity for PasswordChangeTask and LoginHandler to use.
			activity.newPassword = "" + activity.newPwdEdit.getText();
			String confirmation = "" + activity.confirmPwdEdit.getText();
			if ("".equals(activity.newPassword)) {
				Toast toast = Toast
						.makeText(
								activity,
								MarketConfig.getResId(activity.resources,
										"data_isnull",
										"string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (activity.newPassword.length() < 6
					|| activity.newPassword.length() > 8) {
				Toast toast = Toast
						.makeText(
								activity,
								MarketConfig.getResId(activity.resources,
										"newpwd_warning",
										"string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (!activity.newPassword.equals(confirmation)) {
				Toast toast = Toast
						.makeText(
								activity,
								MarketConfig.getResId(activity.resources,
										"confirm_error",
										"string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				activity.progress.show();
				// The old result is cleared first, so LoginHandler treats a result that is still
				// null as a connection error.
				activity.changePwdResult = null;
				(new Thread(new PasswordChangeTask(this))).start();
			}
		} else if (view.getId() == MarketConfig.getResId(activity.resources,
				"keyCancel", "id")) {
			activity.cancelPasswordChange();
		}
	}
}
