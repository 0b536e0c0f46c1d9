/*
 * Cancelling the change password dialog, for example with the back key, calls cancelPasswordChange
 * on the activity reached through the LoginHandler that built the dialog.
 */
package com.fennoto.gld.trade;

import android.content.DialogInterface;

class PasswordDialogCancelListener implements DialogInterface.OnCancelListener {
	final LoginHandler loginHandler;

	PasswordDialogCancelListener(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		loginHandler.activity.cancelPasswordChange();
	}
}
