/*
 * Screen for changing an existing new-stock subscription. onCreate reads the map passed as the
 * "stockinfo" extra, binds the views, starts a background query and fills the form from that map.
 * Fee fields are derived from the subscription money and the map's fees, through
 * fillFinancingSubscribe or fillNormalSubscribe depending on financingEnabled. Helper classes in
 * this package (threads, handler, click and check listeners) do not receive values as arguments;
 * they read and write this activity's package-visible fields, such as stockInfo, tradeService,
 * tradeResult, popupItems and selectedIndex.
 */
package com.fennoto.gld.trade.eipo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennoto.gld.R;
import com.fennoto.gld.trade.display.TradeFormatter;
import com.fennoto.gld.trade.net.TradeClient;
import com.fennoto.gld.trade.service.TradeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的新股 界面
 * 修改认购
 */
public class EIPOMysubChangeSubActivity extends EipoBaseActivity {

	private TextView returnView; // 返回
	private TextView accountNameView; // 账户代码
	private TextView availableCashView; // 可用资金
	private TextView stockCodeView; // 新股代码
	private TextView stockNameView; // 新股名称
	/**
	 * Package-visible because ChangeSubmitThread reads its text when submitting.
	 */
	EditText buyAmountEdit; // 买入数量
	private TextView subscribeSelectView; // 认购数量选择
	/**
	 * Also read directly by ChangeSubmitThread; fillNormalSubscribe and fillFinancingSubscribe
	 * parse it, so it must hold a number when they run.
	 */
	EditText subscribeMoneyEdit; // 认购金额
	private CheckBox financingCheckBox; // 融资认购
	private EditText financingProportionEdit; // 融资比例
	private EditText userNeedCashEdit; // 用户实需资金
	private TextView handCurrencyView; // 手续费货币
	private EditText subscribeHandFeeEdit; // 融资费用／手续费
	private EditText subscribeTotalFeeEdit; // 认购总费用
	private TextView interestCurrencyView; // 利息货币
	private EditText interestEdit; // 利息
	private Button okButton; // 确定
	private Button cancelButton; // 取消

	ProgressDialog progressDialog;
	/**
	 * loadSubscribeItems casts each entry of its getItems list to SubscribeItem.
	 */
	SubscribeAmountList subscribeList;
	TradeService tradeService;
	PopupWindow popupWindow;
	WindowManager.LayoutParams windowParams;
	/**
	 * Raw map from the launching intent. Each value read is cast to String or CharSequence, and
	 * deposit_rate, apply_amount and handling_fee must parse as numbers.
	 */
	Map stockInfo; // 新股信息

	/**
	 * -1 means no popup row has been picked; SubItemClickListener overwrites it with the tapped
	 * position.
	 */
	int selectedIndex = -1; // 弹窗中选中的项
	/**
	 * Rows keyed subscribeAmount and subscribeMoney, the keys the popup adapter and
	 * fillSubscribeInfo read; loadSubscribeItems only appends, so a second call duplicates every
	 * row.
	 */
	ArrayList popupItems = new ArrayList(); // 弹窗中的认购信息条目
	/**
	 * Decides which fill method fillSubscribeInfo uses. It is set from deposit_rate in
	 * fillStockDetails and from the checkbox in FinancingCheckListener.
	 */
	boolean financingEnabled = false; // 是否可以融资认购

	View.OnClickListener clickListener = new ChangeSubClickListener(this);
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and its
	 * messages run there. It receives 1 or 2 from ChangeSubmitThread.
	 */
	Handler resultHandler = new ChangeSubHandler(this);

	/**
	 * Written by ChangeSubmitThread before it posts to resultHandler.
	 */
	TradeResult tradeResult;

	// 创建认购数量选择子窗口（popupWindow）
	void showSubscribePopup(ArrayList list) {
		// 加载布局
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.gld_trade_eipo_fill_info_popwindow, null);
		ListView listView = (ListView) contentView.findViewById(R.id.eipo_fillinfo_popwindow_listview);
		// （“认购手数”-“认购金额”）
		SimpleAdapter adapter = new SimpleAdapter(this,
				list,
				R.layout.gld_trade_eipo_fill_info_popwindow_listitem,
				new String[] { "subscribeAmount", "subscribeMoney" },
				new int[] { R.id.eipo_popupwindow_item_amount, R.id.eipo_popupwindow_item_money });
		listView.setAdapter(adapter);

		// The popup is built but not shown here. It takes the full display width and half its
		// height; for example, a 1080x1920 display gives 1080x960.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// 设置弹窗
		popupWindow = new PopupWindow(contentView, width, height / 2);
		// 设置焦点
		popupWindow.setFocusable(true);

		// 取消按钮
		TextView cancel = (TextView) contentView.findViewById(R.id.eipo_popupwindow_cancel);
		// 确定按钮
		TextView ok = (TextView) contentView.findViewById(R.id.eipo_popupwindow_ok);

		// 添加监听
		cancel.setOnClickListener(clickListener);
		// Both buttons share the activity's clickListener, which tells them apart by view id.
		ok.setOnClickListener(clickListener);

		// 记录选中的item
		listView.setOnItemClickListener(new SubItemClickListener(this));
	}

	// 填充认购信息，选中认购手数和认购金额的某项设置到edittext中，同时填充响应的费用等信息。
	void fillSubscribeInfo(Map map) {
		// A null map changes nothing. The hand fee set from cashsubscriptionfee is then
		// overwritten by the chosen fill method, with handling_fee or financingfee.
		if (map != null) {
			buyAmountEdit.setText((CharSequence) map.get("subscribeAmount"));
			subscribeMoneyEdit.setText((CharSequence) map.get("subscribeMoney"));
			subscribeHandFeeEdit.setText((CharSequence) stockInfo.get("cashsubscriptionfee"));

			if (financingEnabled) { // 启用融资
				fillFinancingSubscribe();
			} else {
				fillNormalSubscribe();
			}
		}
	}

	// 判断当前界面上的相关数据是否为空
	final boolean isInputComplete() {
		boolean result = false;
		// Checks only the buy amount, hand fee, total fee and needed cash fields for empty text.
		// Text that is not a number still counts as filled.
		if ("".equals(buyAmountEdit.getText().toString())
				|| "".equals(subscribeHandFeeEdit.getText().toString())
				|| "".equals(subscribeTotalFeeEdit.getText().toString())
				|| "".equals(userNeedCashEdit.getText().toString())) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	// 填写详细信息
	private void fillStockDetails() {
		accountNameView.setText((CharSequence) stockInfo.get("accountnumber"));
		availableCashView.setText((CharSequence) stockInfo.get("availablecash"));
		stockCodeView.setText((CharSequence) stockInfo.get("stockcode"));
		stockNameView.setText((CharSequence) stockInfo.get("stockname"));
		handCurrencyView.setText((CharSequence) stockInfo.get("currencyType"));
		interestCurrencyView.setText((CharSequence) stockInfo.get("currencyType"));
		buyAmountEdit.setText((CharSequence) stockInfo.get("apply_qty"));
		subscribeMoneyEdit.setText((CharSequence) stockInfo.get("apply_amount"));
		// deposit_rate is a fraction: "0.2" writes 20.0 into the proportion field and turns
		// financing on, while "0" hides the proportion row. Both branches make the checkbox
		// unclickable, so the order's financing mode comes only from the data.
		if (Double.parseDouble((String) stockInfo.get("deposit_rate")) > 0) { // 可以融资认购
			financingProportionEdit.setText(Double.parseDouble((String) stockInfo.get("deposit_rate")) * 100 + "");
			financingCheckBox.setClickable(false);
			financingEnabled = true;
			updateFinancingVisibility();
		} else {
			financingCheckBox.setClickable(false);
			financingEnabled = false;
			updateFinancingVisibility();
		}
		subscribeHandFeeEdit.setText((CharSequence) stockInfo.get("handling_fee"));
		userNeedCashEdit.setText((CharSequence) stockInfo.get("deposit_amount"));
		// Total is apply_amount plus handling_fee, for example 5000 + 50 gives "5050.0". Either
		// field being non-numeric makes parseDouble throw.
		double totalFee = Double.parseDouble(subscribeMoneyEdit.getText().toString()) + Double.parseDouble(subscribeHandFeeEdit.getText().toString());
		subscribeTotalFeeEdit.setText(totalFee + "");
		// Interest is always reset to "0" here.
		interestEdit.setText("0");
	}

	// 填充普通认购信息
	final void fillNormalSubscribe() {
		// Without financing, the user needs the full money, so needed cash equals subscription
		// money. The total is not rounded, for example 10000 + 100 gives "10100.0".
		userNeedCashEdit.setText(subscribeMoneyEdit.getText().toString());
		subscribeHandFeeEdit.setText((CharSequence) stockInfo.get("handling_fee"));
		double totalFee = Double.parseDouble(subscribeMoneyEdit.getText().toString()) + Double.parseDouble(subscribeHandFeeEdit.getText().toString());
		subscribeTotalFeeEdit.setText(totalFee + "");
	}

	// 填充融资认购信息
	final void fillFinancingSubscribe() {
		// 融资比例
		financingProportionEdit.setText(Double.parseDouble((String) stockInfo.get("financingproportion")) * 100 + "");
		// The proportion field was just rewritten from financingproportion, so the calculation
		// below uses the map's value scaled by 100, not any user edit.
		subscribeHandFeeEdit.setText((CharSequence) stockInfo.get("financingfee"));
		// （认购金额-认购金额*融资比例*0.01）
		double userNeedCash = Double.parseDouble(subscribeMoneyEdit.getText().toString()) - Double.parseDouble(subscribeMoneyEdit.getText().toString())
				* Double.parseDouble(financingProportionEdit.getText().toString()) * 0.01;
		// With money 10000 and proportion 90.0: 10000 - 10000 * 90.0 * 0.01 = 1000.0, which is
		// then passed to TradeFormatter.formatNumber with 3.
		userNeedCashEdit.setText(TradeFormatter.formatNumber(userNeedCash + "", 3));
		// （认购总费用=认购金额+融资费用/手续费）
		double totalFee = Double.parseDouble(subscribeMoneyEdit.getText().toString())
				+ Double.parseDouble(subscribeHandFeeEdit.getText().toString());
		subscribeTotalFeeEdit.setText(TradeFormatter.formatNumber(totalFee + "", 3));
		subscribeHandFeeEdit.setText((CharSequence) stockInfo.get("financingfee"));
	}

	// 读取申购数量和出资额信息供popwindow选择
	final void loadSubscribeItems() {
		// Needs subscribeList to be set; a null list makes this call throw.
		ArrayList subInfos = (ArrayList) subscribeList.getItems();
		for (int i = 0; i < subInfos.size(); i++) {
			SubscribeItem item = (SubscribeItem) subInfos.get(i);
			Map map = new HashMap();
			map.put("subscribeAmount", item.amount);
			map.put("subscribeMoney", item.money);
			popupItems.add(map);
		}
	}

	// 读取传递过来的数据
	private void readStockInfo() {
		// getSerializableExtra returns null when the extra is absent, and fillStockDetails would
		// then fail on the first stockInfo lookup.
		stockInfo = (Map) getIntent().getSerializableExtra("stockinfo");
	}

	// 启动任务访问后台
	private void startQueryThread() {
		// Needs progressDialog to exist, which initViews ensures by creating it just before the
		// call.
		progressDialog.show();
		ChangeSubQueryThread thread = new ChangeSubQueryThread(this);
		thread.start();
	}

	// 启动另外的任务访问后台【提交数据】
	final void startSubmitThread() {
		// Runs the order call off the main thread; the result comes back on resultHandler as
		// message 1 or 2.
		ChangeSubmitThread thread = new ChangeSubmitThread(this);
		thread.start();
	}

	// 初始化
	private void initViews() {
		returnView = (TextView) findViewById(R.id.eipo_changesub_tv_return);
		accountNameView = (TextView) findViewById(R.id.eipo_changesub_tv_accountname);
		availableCashView = (TextView) findViewById(R.id.eipo_changesub_tv_availablecash);
		stockCodeView = (TextView) findViewById(R.id.eipo_changesub_tv_stockcode);
		stockNameView = (TextView) findViewById(R.id.eipo_changesub_tv_stockname);
		buyAmountEdit = (EditText) findViewById(R.id.eipo_changesub_et_buyamount);
		subscribeSelectView = (TextView) findViewById(R.id.eipo_changesub_tv_subscribeselect);
		subscribeMoneyEdit = (EditText) findViewById(R.id.eipo_changesub_et_submoney);
		financingCheckBox = (CheckBox) findViewById(R.id.eipo_changesub_cb_financingsubscribe);
		financingProportionEdit = (EditText) findViewById(R.id.eipo_changesub_et_financingproportion);
		userNeedCashEdit = (EditText) findViewById(R.id.eipo_changesub_et_userneedcash);
		handCurrencyView = (TextView) findViewById(R.id.eipo_changesub_tv_handchargecurrency);
		subscribeHandFeeEdit = (EditText) findViewById(R.id.eipo_changesub_et_subscribehandcharge);
		subscribeTotalFeeEdit = (EditText) findViewById(R.id.eipo_changesub_et_subscribetotalfee);
		interestCurrencyView = (TextView) findViewById(R.id.eipo_changesub_tv_interestcurrency);
		interestEdit = (EditText) findViewById(R.id.eipo_changesub_et_interest);
		// 确定
		okButton = (Button) findViewById(R.id.eipo_changesub_ok);
		// 取消
		cancelButton = (Button) findViewById(R.id.eipo_changesub_cancel);

		// 选择认购数量和认购金额
		subscribeSelectView.setOnClickListener(clickListener);
		// 确定
		okButton.setOnClickListener(clickListener);
		// 取消
		cancelButton.setOnClickListener(clickListener);
		// 返回
		returnView.setOnClickListener(clickListener);

		progressDialog = new ProgressDialog(this);
		// 获得交易服务 (before startQueryThread, whose thread calls it)
		tradeService = TradeClient.getInstance(0);
		startQueryThread();

		windowParams = getWindow().getAttributes();

		// Runs after the query thread has started, so the form is filled from the intent map while
		// that query may still be running.
		fillStockDetails();
	}

	// 更新融资部分界面
	public void updateFinancingVisibility() {
		// Sets the proportion row and its divider from financingEnabled. It then installs a new
		// FinancingCheckListener; since the checked state is not changed here, that listener
		// reacts only to later toggles.
		View proportionView = findViewById(R.id.eipo_ipo_fill_info_financingproportion);
		View proportionUplineView = findViewById(R.id.eipo_ipo_fill_info_financingproportion_upline);
		// 打开融资认购，在融资认购文本框下增加融资比例文本框
		if (financingEnabled) {
			proportionView.setVisibility(View.VISIBLE);
			proportionUplineView.setVisibility(View.VISIBLE);
		} else {
			proportionView.setVisibility(View.GONE);
			proportionUplineView.setVisibility(View.GONE);
		}
		financingCheckBox.setOnCheckedChangeListener(new FinancingCheckListener(this, proportionView, proportionUplineView));
	}

	/**
	 * onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gld_trade_eipo_mysub_changesub);
		// Order matters: the layout must be set before views are looked up, and stockInfo must be
		// read before initViews ends with fillStockDetails.
		readStockInfo();
		initViews();
		// Adds this screen to its own instance's activities list, the one finishAll walks.
		addActivity(this);
	}

}
