/*
 * Touch listener for the login screen that returns false for every event, so touches are never
 * consumed and reach the view's own handling.
 */
package com.fennoto.gld.trade;

import android.view.MotionEvent;
import android.view.View;

class LoginTouchListener implements View.OnTouchListener {
	final LoginActivity activity;

	LoginTouchListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}
}
