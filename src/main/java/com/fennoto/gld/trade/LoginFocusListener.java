/*
 * Focus listener for the login screen that ignores every focus change and only keeps the activity
 * reference.
 */
package com.fennoto.gld.trade;

import android.view.View;

class LoginFocusListener implements View.OnFocusChangeListener {
	final LoginActivity activity;

	LoginFocusListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}
}
