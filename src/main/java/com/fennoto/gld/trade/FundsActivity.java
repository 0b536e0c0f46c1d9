/*
 * Shows the logged-in account's funds in one currency and lets the user switch the account or the
 * currency. onCreate sets up the paint metrics and the first listed currency, then calls
 * loadFunds. loadFunds fetches the funds and the account list on a worker thread, stores them on
 * the UI thread and invalidates FundsInfoView to redraw it. A touch on the currency box, or the
 * account button, opens a picker that sets currencyType or TradeSession.accountId and loads again.
 * The other two buttons open the EIPO screen or the order details.
 */
package com.fennoto.gld.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennoto.common.market.util.MarketConfig;
import com.fennoto.gld.R;
import com.fennoto.gld.trade.display.TradeLabels;
import com.fennoto.gld.trade.eipo.EIPOMainActivity;
import com.fennoto.gld.trade.model.AccountInfo;
import com.fennoto.gld.trade.model.AccountListResult;
import com.fennoto.gld.trade.model.BankAccountRow;
import com.fennoto.gld.trade.net.NetStatusListener;
import com.fennoto.gld.trade.service.TradeService;
import com.fennoto.gld.trade.service.TradeSession;

/**
 * The funds of the logged-in account in one currency, drawn by FundsInfoView.
 */
public class FundsActivity extends Activity implements NetStatusListener, View.OnClickListener,
		View.OnTouchListener {

	Resources resources;
	Paint paint;
	int lineHeight;
	int screenWidth;
	int columnMargin;
	int labelColor;
	int valueColor;
	String currencyType;
	AccountInfo fundsResult;
	BankAccountRow accountInfo;
	AlertDialog userInfoDialog;
	Button accountButton;
	private AccountListResult accountList = new AccountListResult();
	private FundsInfoView infoView;
	private String[] currencies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gld_trade_funds);
		resources = getResources();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This turns 16 sp into pixels; with scaledDensity 2 the text is 32 px.
		paint.setTextSize(16 * resources.getDisplayMetrics().scaledDensity);
		// The line height is one and a half times the text size, so 32 px text gives 48 px lines.
		lineHeight = (int) (paint.getTextSize() * 1.5F);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		columnMargin = 5;
		labelColor = resources.getColor(R.color.trade_label_color);
		valueColor = resources.getColor(R.color.trade_value_color);
		currencies = resources.getStringArray(MarketConfig.getResId(resources, "trade_ccy_list", "array"));
		// Each trade_ccy_list entry begins with its code before the first ':', and the first entry
		// is the default; an empty list would throw here.
		currencyType = currencies[0].split(":")[0];
		userInfoDialog = new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, null).create();

		infoView = new FundsInfoView(this, this);
		infoView.setOnTouchListener(this);
		((LinearLayout) findViewById(R.id.funds_info_layout)).addView(infoView);
		accountButton = (Button) findViewById(R.id.funds_account_button);
		accountButton.setOnClickListener(this);
		findViewById(R.id.funds_eipo_button).setOnClickListener(this);
		findViewById(R.id.funds_order_detail_button).setOnClickListener(this);
		// The first load starts only after the view is attached, so its invalidate has something
		// to redraw.
		loadFunds();
	}

	/**
	 * Loads the funds of currencyType and the account list off the UI thread, then redraws.
	 */
	private void loadFunds() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TradeService service = TradeService.getInstance(0);
				// Both service calls block, which is why they run on this worker thread.
				final AccountInfo funds = service.getFundsInfo(currencyType);
				final AccountListResult accounts = service.getAccountList();
				// The fields are written only on the UI thread, so drawing never sees a
				// half-updated pair.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fundsResult = funds;
						accountList = accounts;
						// When several rows match, the last one wins; when none matches,
						// accountInfo keeps its earlier row.
						for (int i = 0; i < accounts.items.size(); i++) {
							BankAccountRow row = (BankAccountRow) accounts.items.get(i);
							if (row.fundAccount.equals(TradeSession.accountId)) {
								accountInfo = row;
							}
						}
						// Loads can overlap, and whichever finishes last decides what is drawn.
						infoView.invalidate();
					}
				});
			}
		}).start();
	}

	/**
	 * text shortened until it fits width.
	 */
	String fitText(float width, String text) {
		String fitted = text;
		// This drops one character at a time from the end until the text fits, and it can return
		// ""; if "ABCDEFGH" fits only five characters, the result is "ABCDE".
		while (fitted.length() > 0 && paint.measureText(fitted) > width) {
			fitted = fitted.substring(0, fitted.length() - 1);
		}
		return fitted;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.funds_account_button:
			// The picker lists the fundAccount of each row in the most recently loaded list.
			final String[] accounts = new String[accountList.items.size()];
			for (int i = 0; i < accounts.length; i++) {
				accounts[i] = ((BankAccountRow) accountList.items.get(i)).fundAccount;
			}
			new AlertDialog.Builder(this).setItems(accounts, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The account is session-wide, so every screen that reads
					// TradeSession.accountId now sees the new choice.
					TradeSession.accountId = accounts[which];
					loadFunds();
				}
			}).show();
			break;
		case R.id.funds_eipo_button:
			// The EIPO screen receives the shown currency in the "moneyCode" extra.
			startActivity(new Intent(this, EIPOMainActivity.class).putExtra("moneyCode", currencyType));
			break;
		case R.id.funds_order_detail_button:
			startActivity(new Intent(this, OrderDetailActivity.class));
			break;
		}
	}

	/**
	 * A touch inside the currency box lets the user choose another currency.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The comparisons are strict, so a touch exactly on an edge of the box does not count.
		if (event.getX() > infoView.ccyLabelWidth && event.getX() < infoView.ccyBoxRight
				&& event.getY() > infoView.ccyBoxTop && event.getY() < infoView.ccyBoxBottom) {
			String[] labels = new String[currencies.length];
			for (int i = 0; i < labels.length; i++) {
				String code = currencies[i].split(":")[0];
				// The code itself is passed as the fallback label when no text is found for it.
				labels[i] = TradeLabels.getCcyLabel(resources, code, code);
			}
			new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currencyType = currencies[which].split(":")[0];
					loadFunds();
				}
			}).show();
		}
		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false;
	}

	@Override
	public void onNetStatusChanged(int state) {
		// Only states 0, 3, 4 and 5 raise the alert; every other state is ignored.
		if (state == 0 || state == 3 || state == 4 || state == 5) {
			// runOnUiThread lets this be called from any thread, because the dialog must be shown
			// on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(FundsActivity.this)
							.setMessage(MarketConfig.getResId(resources, "net_disconnect_new_server", "string"))
							.setPositiveButton(android.R.string.ok, null).show();
				}
			});
		}
	}
}
