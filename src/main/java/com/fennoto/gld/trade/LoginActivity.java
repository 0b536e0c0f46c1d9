/*
 * Runs the launch screen. onCreate restores the saved broker and the last login from
 * DatabaseHelper, fills the broker spinner and attaches the listeners. selectBroker resets the
 * MarketConfig branding and calls reloadServers, which fills the server spinner and
 * TradeService.servers in the same order. login must find tradeService set, or loginResult stays
 * null. login reads the inputs on the UI thread and logs in on a worker thread; it saves the
 * credentials on result codes "1" and "0", then sends message 0 to handler with the outcome left
 * in loginResult.
 */
package com.fennoto.gld.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.market.model.MarketRequest;
import com.fennoto.common.market.util.DatabaseHelper;
import com.fennoto.common.market.util.MarketConfig;
import com.fennoto.gld.R;
import com.fennoto.gld.trade.model.LoginResult;
import com.fennoto.gld.trade.model.SimpleResult;
import com.fennoto.gld.trade.service.TradeService;
import com.fennoto.gld.trade.service.TradeSession;

import java.util.Arrays;

/**
 * The launcher: broker and server choice, login, and the forced password change.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	Resources resources;
	DatabaseHelper database;
	LoginHandler handler;
	ProgressDialog progress;
	TradeService tradeService;
	LoginResult loginResult;
	SimpleResult changePwdResult;

	String[] brokerCodes;
	/**
	 * This stays 0, the first broker, when no choice has been saved.
	 */
	int brokerIndex;
	BrokerSelector brokerSelector;
	int serverIndex;
	ServerUpdater serverUpdater = new ServerUpdater();
	private String brokerCode;
	private Spinner serverSpinner;

	private EditText userInput;
	EditText passwordInput;
	private CheckBox rememberBox;
	String userName;
	/** The password of this login, sent as the old one by a forced password change. */
	String password;

	/** A quote code handed in by the "code" extra, fetched once logged in. */
	String pendingCode;
	MarketRequest marketRequest;
	MarketTask marketTask = new MarketTask();

	Dialog changePwdDialog;
	TextView changePwdTitle;
	TableRow oldPwdRow;
	EditText oldPwdEdit;
	EditText newPwdEdit;
	EditText confirmPwdEdit;
	String newPassword;
	/** 0 the login password must be changed, 2 then the trading password too. */
	int pwdChangeMode;
	/** 0 the login password is being changed, 1 the trading password. */
	int pwdType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gld_trade_login);
		resources = getResources();
		// The locale string, such as "zh_CN", and its language id are set here before any other
		// screen reads MarketConfig.
		MarketConfig.language = resources.getConfiguration().locale.toString();
		MarketConfig.lang = TradeSession.getLanguageId(MarketConfig.language);
		database = new DatabaseHelper(this);
		handler = new LoginHandler(this);
		progress = new ProgressDialog(this);
		// This is null when the screen is launched without the extra.
		pendingCode = getIntent().getStringExtra("code");

		userInput = (EditText) findViewById(R.id.login_user);
		passwordInput = (EditText) findViewById(R.id.login_password);
		rememberBox = (CheckBox) findViewById(R.id.login_remember);
		userInput.setOnFocusChangeListener(new LoginFocusListener(this));
		passwordInput.setOnTouchListener(new LoginTouchListener(this));
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_server_update).setOnClickListener(this);
		findViewById(R.id.login_back).setOnClickListener(this);
		serverSpinner = (Spinner) findViewById(R.id.login_server_spinner);
		serverSpinner.setOnItemSelectedListener(new ServerSelectListener(this));

		String[] brokers = resources.getStringArray(R.array.trade_broker_list);
		brokerCodes = new String[brokers.length];
		String[] brokerNames = new String[brokers.length];
		for (int i = 0; i < brokers.length; i++) {
			// Entries are "CODE:NAME", and an entry without ':' throws
			// ArrayIndexOutOfBoundsException at the name.
			brokerCodes[i] = brokers[i].split(":")[0];
			brokerNames[i] = brokers[i].split(":")[1];
		}
		Spinner brokerSpinner = (Spinner) findViewById(R.id.login_broker_spinner);
		brokerSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, brokerNames));
		brokerSelector = new BrokerSelector(brokerSpinner);
		Cursor cursor = database.execute("select brokercode from trade_brokers_selection limit 1", null);
		if (cursor.moveToFirst()) {
			// indexOf gives -1 for a saved code that is no longer listed, and max maps that to the
			// first broker.
			brokerIndex = Math.max(0, Arrays.asList(brokerCodes).indexOf(cursor.getString(0)));
		}
		cursor.close();
		brokerSelector.select(brokerIndex);
		brokerSpinner.setOnItemSelectedListener(new BrokerSelectListener(this, database, getApplicationContext(), resources));

		cursor = database.execute("select userid, password from trade_userinfo limit 1", null);
		if (cursor.moveToFirst()) {
			userInput.setText(cursor.getString(0));
			passwordInput.setText(cursor.getString(1));
			// The box starts checked only when a non-empty password was stored, which matches
			// login saving "" when the box is unchecked.
			rememberBox.setChecked(!"".equals(cursor.getString(1)));
		}
		cursor.close();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_button:
			login();
			break;
		case R.id.login_server_update:
			// The user confirms before the server table is rewritten; OK runs
			// ServerUpdateClickListener and cancel does nothing more.
			new AlertDialog.Builder(this).setMessage(R.string.server_update_confirm)
					.setPositiveButton(android.R.string.ok, new ServerUpdateClickListener(this))
					.setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener(this)).show();
			break;
		case R.id.login_back:
			// The back button goes through the same menu path as the bottom menu, using the
			// prev_back id.
			new LoginBackListener(this).onMenuItemClick(R.string.prev_back);
			break;
		}
	}

	/**
	 * The chosen broker's branding names and servers.
	 */
	final void selectBroker(String code, Context context, Resources res) {
		brokerCode = code;
		MarketConfig.useGldResources = "GLD".equals(code);
		// The prefix is cleared and the branding reset to plain resource names, so nothing from
		// the previously chosen broker carries over.
		MarketConfig.setResourcePrefix(null);
		MarketConfig.appName = "app_name";
		MarketConfig.companyName = "company_name";
		MarketConfig.mainTitle = "main_title";
		MarketConfig.subTitle = "sub_title";
		MarketConfig.footerText = "footer_text";
		// brokerCode must already be set, because the server query binds it.
		reloadServers(database, res, context);
	}

	/**
	 * Fills the server spinner with the chosen broker's servers, seeding the table when it has
	 * none; the spinner then selects the first, which makes its trade service.
	 */
	final void reloadServers(DatabaseHelper db, Resources res, Context context) {
		Object[] args = { brokerCode };
		Cursor cursor = db.execute("select name, host, port from trade_servers where brokercode=?", args);
		// With no rows for this broker, the whole table is rebuilt from resources and queried
		// again; if it is still empty, the spinner gets no entries.
		if (cursor.getCount() == 0) {
			cursor.close();
			serverUpdater.update(db, res, context);
			cursor = db.execute("select name, host, port from trade_servers where brokercode=?", args);
		}
		String[] names = new String[cursor.getCount()];
		String[] servers = new String[cursor.getCount()];
		// moveToNext starts from before the first row, so i runs from 0 to getCount minus 1,
		// matching the array sizes.
		for (int i = 0; cursor.moveToNext(); i++) {
			names[i] = cursor.getString(0);
			// For example, host "h" with port 8000 gives "h:8000".
			servers[i] = cursor.getString(1) + ":" + cursor.getInt(2);
		}
		cursor.close();
		// The server list is replaced whole, and its order matches the spinner's names, so a
		// spinner position indexes it directly.
		TradeService.servers = servers;
		serverSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names));
	}

	private void login() {
		userName = userInput.getText().toString();
		// The views are read on the UI thread before the worker starts.
		password = passwordInput.getText().toString();
		final boolean remember = rememberBox.isChecked();
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loginResult = tradeService == null ? null : tradeService.login(userName, password, MarketConfig.language);
				if (loginResult != null && ("1".equals(loginResult.resultCode) || "0".equals(loginResult.resultCode))) {
					// Deleting before inserting keeps at most one saved login row.
					database.execute("delete from trade_userinfo", null);
					database.execute("insert into trade_userinfo(userid, password) values(?, ?)",
							new Object[] { userName, remember ? password : "" });
				}
				// The message is sent in every case, so the handler hears of success, failure and
				// a missing service alike.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	final void onLoginComplete() {
		startActivity(new Intent(this, FundsActivity.class));
	}

	final void showMessage(int id) {
		Toast.makeText(this, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * Closes the password dialog and leaves the session.
	 */
	final void cancelPasswordChange() {
		// The dialog is dismissed on the UI thread, while the blocking logout runs on a worker
		// thread; tradeService must be set here.
		changePwdDialog.dismiss();
		new Thread(new Runnable() {
			@Override
			public void run() {
				tradeService.logout();
			}
		}).start();
	}

	/**
	 * Closes the screen, without the closing animation when animate is false.
	 */
	final void goBack(boolean animate) {
		finish();
		if (!animate) {
			// Called right after finish, this turns off the closing animation.
			overridePendingTransition(0, 0);
		}
	}
}
