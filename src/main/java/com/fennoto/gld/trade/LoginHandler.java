/*
 * Runs on the UI thread the results that background work leaves in LoginActivity fields: message 0
 * reads loginResult and message 1 reads changePwdResult. A successful login is stored in
 * TradeSession and then starts a quote request for a pending code, opens the change password
 * dialog, or ends through onLoginComplete. The dialog built here is driven by pwdType and
 * pwdChangeMode, which message 1 reads to decide whether to go on from the login password to the
 * trading password.
 */
package com.fennoto.gld.trade;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.market.model.MarketRequest;
import com.fennoto.common.market.util.MarketConfig;
import com.fennoto.gld.trade.service.TradeSession;

class LoginHandler extends Handler {
	final LoginActivity activity;

	LoginHandler(LoginActivity loginActivity) {
		super();
		activity = loginActivity;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		// Message 0 follows a login attempt and message 1 follows a password change; other codes
		// are ignored.
		switch (message.what) {
		default:
			break;

		case 0:
			// A null loginResult is reported as a lost connection. Codes "0" and "1" count as
			// successful logins, and any other code is shown through AlertHelper.
			if (activity.loginResult != null) {
				if ("0".equals(activity.loginResult.resultCode) || "1".equals(activity.loginResult.resultCode)) {
					// the titles are resolved once: a second message 0 after the pending code's quote skips it
					if (MarketConfig.useGldResources && activity.marketRequest == null) {
						// With the gld_ prefix set, each config field below holds a resource name
						// and is replaced by the string resource of that name, so afterwards it
						// holds display text.
						MarketConfig.setResourcePrefix("gld_");
						MarketConfig.appName = activity.resources
								.getString(MarketConfig.getResId(activity.resources,
										MarketConfig.appName, "string"));
						MarketConfig.companyName = activity.resources
								.getString(MarketConfig.getResId(activity.resources,
										MarketConfig.companyName, "string"));
						MarketConfig.mainTitle = activity.resources
								.getString(MarketConfig.getResId(activity.resources,
										MarketConfig.mainTitle, "string"));
						MarketConfig.subTitle = activity.resources
								.getString(MarketConfig.getResId(activity.resources,
										MarketConfig.subTitle, "string"));
						MarketConfig.footerText = activity.resources
								.getString(MarketConfig.getResId(activity.resources,
										MarketConfig.footerText, "string"));
					}
					// The session takes the new login result and drops any trading password it
					// held before.
					TradeSession.loginResult = activity.loginResult;
					TradeSession.tradingPassword = null;
					// With a pending code and no request sent yet, a quote request of type 0 and
					// flag 0 runs on a new thread through marketTask and reports to
					// activity.handler. The progress dialog is left showing in this branch.
					if (activity.pendingCode != null && !"".equals(activity.pendingCode)
							&& activity.marketRequest == null) {
						activity.marketRequest = new MarketRequest();
						activity.marketRequest.code = activity.pendingCode;
						activity.marketRequest.type = 0;
						activity.marketRequest.flag = 0;
						activity.marketTask.setHandler(activity.handler);
						activity.marketTask.setRequest(activity.marketRequest);
						(new Thread(activity.marketTask)).start();
					} else {
						activity.passwordInput.setText("");
						// status "0" means the password must be changed first
						if ("0".equals(activity.loginResult.resultCode)) {
							// Mode 0 passes the check below, so this dialog opens in the login
							// password form with pwdType 0.
							activity.pwdChangeMode = 0;
							Toast.makeText(
									activity,
									MarketConfig.getResId(activity.resources,
											"trade_alter_pwd", "string"), Toast.LENGTH_SHORT)
									.show();
							// A new dialog is built for every forced change. Its views are stored
							// on the activity so PasswordDialogClickListener and message 1 can
							// read and reset them.
							activity.changePwdDialog = new Dialog(activity);
							activity.changePwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							activity.changePwdDialog
									.setContentView(MarketConfig.getResId(
											activity.resources,
											"gld_trade_changepwd_dialog",
											"layout"));
							activity.changePwdDialog
									.setOnCancelListener(new PasswordDialogCancelListener(
											this));
							PasswordDialogClickListener clickListener = new PasswordDialogClickListener(
									activity);
							activity.changePwdDialog
									.findViewById(MarketConfig.getResId(activity.resources,
											"keyOk", "id"))
									.setOnClickListener(clickListener);
							activity.changePwdDialog
									.findViewById(MarketConfig.getResId(activity.resources,
											"keyCancel", "id"))
									.setOnClickListener(clickListener);
							activity.newPwdEdit = (EditText) activity.changePwdDialog
									.findViewById(MarketConfig.getResId(activity.resources,
											"newPWDEditText", "id"));
							activity.oldPwdRow = (TableRow) activity.changePwdDialog.findViewById(MarketConfig
									.getResId(activity.resources, "OldPwdRow", "id"));
							// The old password row stays hidden for the login password form; the
							// trading form shows it and gives it focus.
							activity.oldPwdRow.setVisibility(View.GONE);
							activity.oldPwdEdit = (EditText) activity.changePwdDialog
									.findViewById(MarketConfig.getResId(activity.resources,
											"oldPWDEditText", "id"));
							activity.confirmPwdEdit = (EditText) activity.changePwdDialog
									.findViewById(MarketConfig.getResId(activity.resources,
											"confirmNewPWDEditText", "id"));
							activity.changePwdTitle = (TextView) activity.changePwdDialog
									.findViewById(MarketConfig.getResId(activity.resources,
											"changPWDTitle", "id"));
							if (activity.pwdChangeMode == 0 || activity.pwdChangeMode == 2) {
								activity.pwdType = 0;
								// change_pass_title is a format string filled with the password
								// kind and the user name.
								activity.changePwdTitle
										.setText(activity.resources
												.getString(
														MarketConfig
																.getResId(activity.resources,
																		"change_pass_title",
																		"string"),
														activity.resources.getString(
																MarketConfig
																		.getResId(activity.resources,
																				"trade_login",
																				"string")),
														activity.userName));
							} else {
								activity.pwdType = 1;
								activity.oldPwdRow.setVisibility(View.VISIBLE);
								activity.oldPwdEdit.requestFocus();
								activity.changePwdTitle
										.setText(activity.resources
												.getString(
														MarketConfig
																.getResId(activity.resources,
																		"change_pass_title",
																		"string"),
														activity.resources.getString(
																MarketConfig
																		.getResId(activity.resources,
																				"trade_trading",
																				"string")),
														activity.userName));
							}
							activity.changePwdDialog.show();
							activity.passwordInput.setText("");
						} else {
							activity.onLoginComplete();
						}
						activity.progress.hide();
					}
				} else {
					activity.progress.hide();

					AlertHelper.showError(activity, activity.loginResult);
				}
			} else {
				activity.showMessage(MarketConfig.getResId(
						activity.resources, "net_disconnect_new_server", "string"));
				activity.progress.hide();
			}
			break;

		// Progress is hidden first, then the result is split. A null result or null code gives a
		// connection error toast, "1" is success, and any other code is shown through AlertHelper.
		case 1:
			activity.progress.hide();
			if (activity.changePwdResult != null && activity.changePwdResult.resultCode != null) {
				if ("1".equals(activity.changePwdResult.resultCode)) {
					// A new login password goes to the session and replaces the stored password in
					// every trade_userinfo row whose password is not empty, so only remembered
					// passwords are rewritten.
					if (activity.pwdType == 0) {
						TradeSession.loginPassword = activity.newPassword;
						activity.database
								.execute("update trade_userinfo set password=? where password<>''",
										new Object[] { activity.newPassword });
					} else if (activity.pwdType == 1 && TradeSession.tradingPassword != null
							&& !"".equals(TradeSession.tradingPassword)) {
						TradeSession.tradingPassword = activity.newPassword;
					}
					String successText = activity.resources.getString(MarketConfig.getResId(
							activity.resources, "pass_success", "string"));
					Toast toast = Toast.makeText(activity, successText, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					activity.changePwdDialog.dismiss();
					// after the login password, go on with the trading password
					if (activity.pwdType == 0 && activity.pwdChangeMode == 2) {
						// Mode 2 reuses the same dialog: pwdType becomes 1, the old row is shown
						// and focused, the new and confirm fields are cleared, and the title
						// switches to trading. The next successful message 1, now with pwdType 1,
						// ends in onLoginComplete.
						activity.pwdType = 1;
						activity.oldPwdRow.setVisibility(View.VISIBLE);
						activity.oldPwdEdit.requestFocus();
						activity.newPwdEdit.setText("");
						activity.confirmPwdEdit.setText("");
						activity.changePwdTitle
								.setText(activity.resources
										.getString(
												MarketConfig
														.getResId(activity.resources,
																"change_pass_title",
																"string"),
												activity.resources.getString(
														MarketConfig
																.getResId(activity.resources,
																		"trade_trading",
																		"string")),
												activity.userName));
						activity.changePwdDialog.show();
					} else {

						activity.onLoginComplete();
					}
				} else {

					AlertHelper.showError(activity, activity.changePwdResult);
				}
			} else {

				Toast toast = Toast.makeText(activity, MarketConfig.getResId(
						activity.resources, "conn_error", "string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		}
	}
}
