/*
 * Dialog button listener that does nothing on click and only keeps a reference to the login
 * activity.
 */
package com.fennoto.gld.trade;

import android.content.DialogInterface;

class NoOpDialogClickListener implements
		android.content.DialogInterface.OnClickListener {
	final LoginActivity activity;

	NoOpDialogClickListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	}
}
