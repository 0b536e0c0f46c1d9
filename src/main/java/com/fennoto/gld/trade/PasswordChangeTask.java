/*
 * Background work for the change password dialog. When pwdType is not 1, it calls TradeService for
 * index 0 with the current and new passwords and stores the result on the activity; it then posts
 * message 1 for LoginHandler.
 */
package com.fennoto.gld.trade;

import com.fennoto.gld.trade.service.TradeService;

class PasswordChangeTask implements Runnable {
	final PasswordDialogClickListener clickListener;

	PasswordChangeTask(PasswordDialogClickListener passwordDialogClickListener) {
		clickListener = passwordDialogClickListener;
	}

	@Override
	public void run() {
		if (clickListener.activity.pwdType != 1) {
			clickListener.activity.changePwdResult = TradeService
					.getInstance(0).changePassword(
							clickListener.activity.password,
							clickListener.activity.newPassword, 0);
		}
		// the handler reports the result on the UI thread
		clickListener.activity.handler.sendEmptyMessage(1);
	}
}
