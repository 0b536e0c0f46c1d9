/*
 * Collects one IPO subscription order. It shows the chosen stock from the static
 * EIPOInfoActivity.stockInfo map, lets the user pick a quantity from a popup list, and fills the
 * money, fee, own-cash and total fields for either a cash or a financed subscription. initViews
 * wires the views, sets tradeService, starts a query thread behind a progress dialog, then fills
 * the fixed fields and picks the HKD record out of sharedSession. validateFunds checks the total
 * plus interest against the IPO balance, and showConfirmDialog packs the field texts into a
 * request map for EipoSubmitDialog. The listener and handler classes get this activity and call
 * its package-private members.
 */
package com.fennoto.gld.trade.eipo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.util.DataUtil;
import com.fennoto.gld.R;
import com.fennoto.gld.trade.model.HkdRecord;
import com.fennoto.gld.trade.display.TradeFormatter;
import com.fennoto.gld.trade.net.TradeClient;
import com.fennoto.gld.trade.service.TradeService;
import com.fennoto.gld.trade.service.TradeSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EIPOFillInfoActivity extends EipoBaseActivity {
	
	// 返回
	/**
	 *页面返回
	 */
	private TextView returnView;

	// 选择
	/**
	 * 认购记录
	 */
	private TextView subscribeSelectView;
	
	// 取消
	/**
	 * 取消按钮
	 */
	private Button cancelButton;

	// 确定
	/**
	 * 确定按钮
	 */
	private Button okButton;
	
	// 申购数量
	/**
	 * 股票申购数量输入框
	 */
	private EditText buyAmountEdit;
	
	// 剩余资金
	/**
	 * 账户可用资金显示
	 */
	private TextView availableCashView;
	
	// 申购金额
	/**
	 * 申购金额输入框
	 */
	private EditText subscribeMoneyEdit;
	
	// 是否融资
	/**
	 * 融资勾选CheckBox
	 */
	CheckBox financingCheckBox;

	// 融资比例
	/**
	 * 融资比例输入框
	 */
	private EditText financingProportionEdit;

	// 自付资金
	/**
	 * 自付资金输入框
	 */
	private EditText userNeedCashEdit;
	
	// 手续费币种
	/**
	 * 手续费币种标签
	 */
	private TextView handChargeCurrencyView;

	// 手续费
	/**
	 * 手续费
	 */
	private EditText subscribeHandChargeEdit;
	
	// 申购总金额
	/**
	 * 申购总金额
	 */
	private EditText subscribeTotalFeeEdit;

	// 利息币种
	/**
	 * 利息币种
	 */
	private TextView interestCurrencyView;

	// 利息
	/**
	 * 利息
	 */
	private EditText interestEdit;

	// 买入股票代码
	/**
	 * 股票代码
	 */
	private TextView stockCodeView;
	
	// 股票名称
	/**
	 * 股票名称
	 */
	private TextView stockNameView;
	
	// 交易账号
	/**
	 * 交易账号
	 */
	private TextView accountNameView;
	
	// 申购数量选择
	/**
	 * 申购数量选择弹窗
	 */
	PopupWindow popupWindow;

	TradeService tradeService;

	WindowManager.LayoutParams windowParams;

	ProgressDialog progressDialog;

	/**
	 * Starts at -1, which lies outside the 0-based range of list positions.
	 */
	int selectedIndex = -1;
	
	/**
	 * Rows for the popup's SimpleAdapter, each a map keyed "subscribeAmount" and "subscribeMoney";
	 * buildSubscribeItems appends to it and never clears it.
	 */
	ArrayList subscribeItems = new ArrayList();
	
	SubscribeAmountList subscribeSource;
	
	/**
	 * Read once, when the activity object is constructed, so this keeps the map EIPOInfoActivity
	 * held at that moment even if its static field is later reassigned.
	 */
	Map stockInfo = EIPOInfoActivity.stockInfo;
	
	/**
	 * Chooses calcByFinancing over calcByAmount in fillFromMap, and the real financing proportion
	 * over "0.00" in buildRequestMap.
	 */
	boolean financingEnabled = false;
	
	/**
	 * Empty default until findHkdRecord replaces it; its ipoBalance and marginValue set the
	 * spending limit in validateFunds.
	 */
	private HkdRecord hkdRecord = new HkdRecord();
	
	View.OnClickListener clickListener = new FillInfoClickListener(this);
	
	Handler updateHandler = new FillInfoHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The layout must be set before initViews, whose findViewById calls would otherwise return
		// null.
		setContentView(R.layout.gld_trade_eipo_fill_info);
		
		initViews();
		
		addActivity(this);
	}
	
	// 显示申购数量选择框
	void showSubscribeList(ArrayList items) {

		// Builds the popup but does not display it.
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View popupWindowView = inflater.inflate(R.layout.gld_trade_eipo_fill_info_popwindow, null);
		
		ListView popListView = (ListView) popupWindowView.findViewById(R.id.eipo_fillinfo_popwindow_listview);
		// Row key "subscribeAmount" goes to the amount view and "subscribeMoney" to the money
		// view, so the items must use exactly these keys, as subscribeItems does.
		popListView.setAdapter(new SimpleAdapter(this, items, R.layout.gld_trade_eipo_fill_info_popwindow_listitem,
				new String[] { "subscribeAmount", "subscribeMoney" }, new int[] { R.id.eipo_popupwindow_item_amount, R.id.eipo_popupwindow_item_money }));
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Full screen width and half its height, e.g. 1080x1920 gives a 1080x960 popup.
		popupWindow = new PopupWindow(popupWindowView, width, height / 2);
		popupWindow.setFocusable(true);

		TextView cancelTextView = (TextView) popupWindowView.findViewById(R.id.eipo_popupwindow_cancel);
		TextView okTextView = (TextView) popupWindowView.findViewById(R.id.eipo_popupwindow_ok);
		// Both popup buttons share the activity's clickListener, which must tell them apart from
		// the page buttons by view.
		cancelTextView.setOnClickListener(clickListener);
		okTextView.setOnClickListener(clickListener);

		popListView.setOnItemClickListener(new FillInfoItemClickListener(this));
	}

	/**
	 * Takes one popup row: copies its amount and money and resets the fee to the cash fee, then
	 * recomputes. In financing mode calcByFinancing replaces that fee with "financingfee". A null
	 * map changes nothing.
	 */
	void fillFromMap(Map map) {
		if (map != null) {
			buyAmountEdit.setText((CharSequence) map.get("subscribeAmount"));
			subscribeMoneyEdit.setText((CharSequence) map.get("subscribeMoney"));
			subscribeHandChargeEdit.setText((CharSequence) stockInfo.get("cashsubscriptionfee"));
			if (financingEnabled)
				calcByFinancing();
			else
				calcByAmount();
		}
	}

	private void initViews() {
		returnView = (TextView) findViewById(R.id.eipo_fillinfo_tv_return);
		accountNameView = (TextView) findViewById(R.id.eipo_fillinfo_tv_accountname);
		availableCashView = (TextView) this.findViewById(R.id.eipo_fillinfo_tv_availablecash);
		stockCodeView = (TextView) findViewById(R.id.eipo_fillinfo_tv_stockcode);
		stockNameView = (TextView) findViewById(R.id.eipo_fillinfo_tv_stockname);
		buyAmountEdit = (EditText) findViewById(R.id.eipo_fillinfo_et_buyamount);
		subscribeSelectView = (TextView) findViewById(R.id.eipo_fillinfo_tv_subscribeselect);
		subscribeMoneyEdit = (EditText) findViewById(R.id.eipo_fillinfo_tv_subcribemoney);
		financingCheckBox = (CheckBox) findViewById(R.id.eipo_fillinfo_cb_financingsubscribe);
		financingProportionEdit = (EditText) findViewById(R.id.eipo_fillinfo_et_financingproportion);
		userNeedCashEdit = (EditText) findViewById(R.id.eipo_fillinfo_et_userneedcash);
		handChargeCurrencyView = (TextView) this.findViewById(R.id.eipo_fillinfo_tv_handchargecurrency);
		subscribeHandChargeEdit = (EditText) findViewById(R.id.eipo_fillinfo_et_subscribehandcharge);
		subscribeTotalFeeEdit = (EditText) findViewById(R.id.eipo_fillinfo_et_subscribetotalfee);
		interestCurrencyView = (TextView) this.findViewById(R.id.eipo_fillinfo_tv_interestcurrency);
		interestEdit = (EditText) findViewById(R.id.eipo_fillinfo_et_interest);
		okButton = (Button) findViewById(R.id.eipo_fillinfo_ok);
		cancelButton = (Button) findViewById(R.id.eipo_fillinfo_cancel);

		this.initFinancingToggle();

		subscribeSelectView.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		returnView.setOnClickListener(clickListener);
		
		// Must exist before loadData, which shows it at once.
		progressDialog = new ProgressDialog(this);
		// Set before loadData, whose query thread calls it.
		tradeService = TradeClient.getInstance(0);
		this.loadData();
		
		// Keeps a reference to this window's attribute object.
		windowParams = getWindow().getAttributes();

		fillStaticInfo();
	}
	
	private void loadData() {
		progressDialog.show();
		new FillInfoQueryThread(this).start();		
	}

	/**
	 * Returns false and shows a toast when the quantity is empty or the money is overspent,
	 * otherwise true. Example: total 10,500 and interest 0 against ipoBalance 10,000 and
	 * marginValue 1,000 passes when include_marginvalue is "1" (limit 11,000) but fails when it is
	 * not (limit 10,000).
	 */
	final boolean validateFunds() {
		if ("".equals(buyAmountEdit.getText().toString())) {
			Toast.makeText(this, "申购数量不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Grouping commas are stripped so formatted text parses, e.g. "10,500.000" becomes
			// 10500.0. Empty or other non-numeric text counts as 0.
			double totalFee = DataUtil.parseDouble(subscribeTotalFeeEdit.getText().toString().replace(",", ""), 0.00);
			double interest = DataUtil.parseDouble(interestEdit.getText().toString().replace(",", ""), 0.00);

			// 不允许超额申购时，总金额加利息不能超过可用资金
			if (((String) stockInfo.get("allow_overflow")).equals("0")) {
				// Only the exact string "1" adds the margin value to the limit; any other value
				// uses the IPO balance alone.
				if (((String) stockInfo.get("include_marginvalue")).equals("1")) {
					if ((totalFee + interest) > (DataUtil.parseDouble(hkdRecord.ipoBalance, 0.00) + DataUtil.parseDouble(hkdRecord.marginValue, 0.00))) {
						Toast.makeText(this, "申购资金已超支", Toast.LENGTH_SHORT).show();
						return false;
					}
				} else {
					if ((totalFee + interest) > (DataUtil.parseDouble(hkdRecord.ipoBalance, 0.00))) {
						Toast.makeText(this, "申购资金已超支", Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
			// When allow_overflow is anything other than "0", no funds limit is applied at all.
			return true;
		}
	}

	private void fillStaticInfo() {
		// The account comes from TradeSession, not from stockInfo.
		accountNameView.setText(TradeSession.accountId);
		availableCashView.setText((CharSequence) stockInfo.get("availablecash"));
		stockCodeView.setText(((CharSequence) stockInfo.get("stockcode")));
		stockNameView.setText(((CharSequence) stockInfo.get("stockname")));
		handChargeCurrencyView.setText((CharSequence) stockInfo.get("currencyType"));
		interestCurrencyView.setText((CharSequence) stockInfo.get("currencyType"));
		// Nothing in this class computes interest, so it adds 0 in validateFunds unless other code
		// changes this field.
		interestEdit.setText("0");
		findHkdRecord();
	}
	
	private void findHkdRecord() {
		// sharedSession must hold HkdRecord rows. Every entry is scanned, so if several are HKD
		// the last one wins. If none is HKD, the empty default record stays.
		List items = sharedSession.getItems();
		int c = items.size();
		HkdRecord rc;
		for (int i = 0; i < c; i++) {
			rc = (HkdRecord)items.get(i);
			if ("HKD".equals(rc.ccyCode)) {
				hkdRecord = rc;
			}
		}
	}

	/**
	 * Cash mode: own cash equals the subscription money, and total = money + cash fee. E.g. money
	 * "10000" and fee "100" give "10100.0", unformatted. Double.parseDouble throws on empty text
	 * or text with grouping commas, so both fields need plain numbers.
	 */
	final void calcByAmount() {
		userNeedCashEdit.setText(subscribeMoneyEdit.getText().toString());
		subscribeHandChargeEdit.setText((CharSequence) stockInfo.get("cashsubscriptionfee"));
		double totalFee = Double.parseDouble(subscribeMoneyEdit.getText().toString()) + Double.parseDouble(subscribeHandChargeEdit.getText().toString());
		subscribeTotalFeeEdit.setText(totalFee + "");
	}

	/**
	 * Financing mode. The stored fraction is shown as a percent, e.g. "0.900" becomes 90.0. Own
	 * cash is money - money * 90.0 * 0.01, so money 10000 gives 1000, formatted to three decimals.
	 * The total is money + financing fee.
	 */
	final void calcByFinancing() {
		financingProportionEdit.setText((Double.parseDouble((String) stockInfo.get("financingproportion")) * 100.0) + "");
		subscribeHandChargeEdit.setText((CharSequence) stockInfo.get("financingfee"));
		double userCash = Double.parseDouble(subscribeMoneyEdit.getText().toString())
				- (Double.parseDouble(subscribeMoneyEdit.getText().toString())
						* Double.parseDouble(financingProportionEdit.getText().toString()) * 0.01);
		userNeedCashEdit.setText(TradeFormatter.formatNumber(userCash + "",3));
		double totalFee = Double.parseDouble(subscribeMoneyEdit.getText().toString()) + Double.parseDouble(subscribeHandChargeEdit.getText().toString());
		subscribeTotalFeeEdit.setText(TradeFormatter.formatNumber(totalFee + "",3));
		subscribeHandChargeEdit.setText((CharSequence) stockInfo.get("financingfee"));
	}

	/**
	 * subscribeSource must be assigned before this runs. Each call appends a full set of rows, so
	 * calling it twice lists every choice twice.
	 */
	final void buildSubscribeItems() {
		ArrayList source = (ArrayList) subscribeSource.getItems();
		for (int i = 0; i < source.size(); i++) {
			SubscribeItem item = (SubscribeItem) source.get(i);
			Map map = new HashMap();
			map.put("subscribeAmount", item.amount);
			map.put("subscribeMoney", item.money);
			subscribeItems.add(map);
		}
	}

	/**
	 * Copies the displayed texts into the map EipoSubmitDialog receives. If any step throws, it
	 * shows a toast and returns null, and showConfirmDialog then shows no dialog.
	 */
	private Map buildRequestMap() {
		Map map = new HashMap();
		try {
			map.put("accountnumber", accountNameView.getText().toString());
			map.put("availablecash", availableCashView.getText().toString());
			map.put("stockname", stockNameView.getText().toString());
			map.put("stockcode", stockCodeView.getText().toString());
			map.put("buyamount", buyAmountEdit.getText().toString());
			map.put("subscribemoney", subscribeMoneyEdit.getText().toString());
			if (financingEnabled) {
				// Sends the raw fraction from stockInfo (e.g. "0.900"), not the percent shown in
				// financingProportionEdit.
				map.put("financingproportion",(String) stockInfo.get("financingproportion"));
			} else {
				map.put("financingproportion","0.00");
			}
			map.put("userneedcash", userNeedCashEdit.getText().toString());
			map.put("subscribehandcharge", subscribeHandChargeEdit.getText().toString());
			map.put("subscribetotalfee", subscribeTotalFeeEdit.getText().toString());
			map.put("interest", interestEdit.getText().toString());
		} catch (Exception e) {
			Toast.makeText(this, "数据未填写完整！", Toast.LENGTH_SHORT).show();
			map = null;
		}

		return map;
	}

	/**
	 * Hides the proportion row and its divider at start; the check listener receives both views so
	 * it can show or hide them when financing is toggled.
	 */
	public void initFinancingToggle() {

		View proportionView = findViewById(R.id.eipo_ipo_fill_info_financingproportion);
		View proportionUplineView = findViewById(R.id.eipo_ipo_fill_info_financingproportion_upline);

		proportionView.setVisibility(View.GONE);
		proportionUplineView.setVisibility(View.GONE);
		financingCheckBox.setOnCheckedChangeListener(new FillInfoFinancingCheckListener(this, proportionView, proportionUplineView));

	}

	public void showConfirmDialog() {

		EipoSubmitDialog dlg = new EipoSubmitDialog(this, R.style.dialogbg);
		Window window = dlg.getWindow();
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// On a 1080x1920 screen this gives a dialog 864 wide and 1536 high.
		p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		window.setAttributes(p);

		// Built after the dialog is sized; a null map means the fields could not be read, so
		// nothing is shown.
		Map requestMap = buildRequestMap();
		if (requestMap != null) {
			dlg.setSubscribeInfo(requestMap);
			dlg.show();
		}
	}
}
