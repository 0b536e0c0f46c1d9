/*
 * Dialog that shows a subscription summary and offers two actions through SubmitClickListener. One
 * places the order on SubmitThread; the other queries the order book for the shown stock code on
 * StateQueryThread. Each thread stores its result in this dialog (tradeResult or orderList) and
 * then posts to resultHandler, which decides what to show or open next. setSubscribeInfo must have
 * received a map before a submit, because SubmitThread reads subscribeInfo. prepareSubmitInfo
 * turns the first order row into the map handed to the next screen.
 */
package com.fennoto.gld.trade.eipo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.fennoto.gld.R;
import com.fennoto.gld.trade.net.TradeClient;
import com.fennoto.gld.trade.service.TradeService;
import com.fennoto.gld.trade.service.TradeSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 新股申购提交
 */
public class EipoSubmitDialog extends Dialog {

	TextView subscribeButton; // 认购
	TextView subscribeStateView; // 认购状态
	TextView accountNameView; // 账户名称
	TextView accountCashView; // 账户余额
	TextView newStockNumberView; // 新股代码
	TextView stockNameView; // 新股名称
	TextView subscribeAmountView; // 认购数量
	TextView subscribeMoneyView; // 认购金额
	TextView financingProportionView; // 融资比例
	TextView needCashView; // 需动用资金
	TextView handFeeView; // 融资费用／手续费
	TextView totalFeeView; // 认购总费用
	TextView interestView; // 利息

	/**
	 * The hosting activity. SubmitResultHandler casts it to EIPOFillInfoActivity and
	 * EipoBaseActivity, so the dialog must be created with such a screen.
	 */
	Context context;
	/**
	 * Assigned only by StateQueryThread, and null until a state query has run.
	 */
	IpoOrderList orderList;
	TradeService tradeService;
	/**
	 * Read by SubmitThread; stockcode, buyamount, subscribemoney, financingproportion and
	 * userneedcash must be strings.
	 */
	Map subscribeInfo;
	/**
	 * Built by prepareSubmitInfo and sent as the "stockinfo" extra.
	 */
	Map submitInfo;

	TradeResult tradeResult;
	ProgressDialog progressDialog;
	View.OnClickListener clickListener = new SubmitClickListener(this);
	/**
	 * Created during construction, so its messages run on the looper of the thread that built the
	 * dialog.
	 */
	Handler resultHandler = new SubmitResultHandler(this);

	private boolean submitting = false;

	public EipoSubmitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// The content view must be set before initViews, which looks up every view by id.
		setContentView(R.layout.gld_trade_eipo_submit);
		initViews();
	}

	// 初始化组件
	public void initViews() {
		subscribeButton = (TextView) findViewById(R.id.eipo_submit_subscribe);
		subscribeStateView = (TextView) findViewById(R.id.eipo_submit_subscribestate);
		accountNameView = (TextView) findViewById(R.id.eipo_submit_accountname);
		accountCashView = (TextView) findViewById(R.id.eipo_submit_accountcash);
		newStockNumberView = (TextView) findViewById(R.id.eipo_submit_newstocknumber);
		stockNameView = (TextView) findViewById(R.id.eipo_submit_stockname);
		subscribeAmountView = (TextView) findViewById(R.id.eipo_submit_subscribeamount);
		subscribeMoneyView = (TextView) findViewById(R.id.eipo_submit_subscribemoney);
		financingProportionView = (TextView) findViewById(R.id.eipo_submit_financingproportion);
		needCashView = (TextView) findViewById(R.id.eipo_submit_needcash);
		handFeeView = (TextView) findViewById(R.id.eipo_submit_subscribehandfee);
		totalFeeView = (TextView) findViewById(R.id.eipo_submit_subscribetotalfee);
		interestView = (TextView) findViewById(R.id.eipo_submit_interest);
		// 监听
		subscribeButton.setOnClickListener(clickListener);
		subscribeStateView.setOnClickListener(clickListener);
		// 获得交易服务
		tradeService = TradeClient.getInstance(0);
		progressDialog = new ProgressDialog(context);
	}

	// 设置认购信息
	public void setSubscribeInfo(Map subInfo) {
		// A null map is ignored and the previous subscribeInfo stays.
		if (subInfo != null) {
			subscribeInfo = subInfo;
			// （userneedcash用户实需资金，subscribehandcharge融资费用/手续费，
			// subscribetotalfee认购总费用，stockcode股票代码，stockname股票名称，buyamount认购数量，subscribemoney认购金额)
			accountNameView.setText((CharSequence) subInfo.get("accountnumber"));
			accountCashView.setText((CharSequence) subInfo.get("availablecash"));
			newStockNumberView.setText((CharSequence) subInfo.get("stockcode"));
			stockNameView.setText((CharSequence) subInfo.get("stockname"));
			subscribeAmountView.setText((CharSequence) subInfo.get("buyamount"));
			subscribeMoneyView.setText((CharSequence) subInfo.get("subscribemoney"));
			// 依据数据格式对融资比例进行处理
			if (Double.parseDouble((String) subInfo.get("financingproportion")) < 1) {
				financingProportionView.setText(Double.parseDouble((String) subInfo.get("financingproportion")) * 100 + "%");
			} else {
				financingProportionView.setText(Double.parseDouble((String) subInfo.get("financingproportion")) + "%");
			}
			needCashView.setText((CharSequence) subInfo.get("userneedcash"));
			handFeeView.setText((CharSequence) subInfo.get("subscribehandcharge"));
			totalFeeView.setText((CharSequence) subInfo.get("subscribetotalfee"));
			interestView.setText((CharSequence) subInfo.get("interest"));
		}
	}

	// 提交
	public void startSubmit() {
		// Each call starts a new thread; the outcome arrives on resultHandler as message 1 or 0.
		new SubmitThread(this).start();
	}

	// 组织提交的参数
	public boolean prepareSubmitInfo() {
		// Called from handler message 2, which StateQueryThread posts only after assigning
		// orderList.
		if (orderList.getItems().size() > 0) {
			// Only the first row is compared, so the result depends on the order in which the
			// order book lists rows.
			String stockCode = newStockNumberView.getText().toString();
			EipoOrderBookRow row = (EipoOrderBookRow) orderList.items.get(0);
			// Matches only when the first order's stockCode equals the stock code shown.
			// Otherwise it returns false and submitInfo keeps its earlier value.
			if (stockCode.equals(row.stockCode)) {
				submitInfo = new HashMap();
				// The account comes from TradeSession, not from the row; the other keys copy row
				// fields one for one.
				submitInfo.put("accountnumber", TradeSession.accountId);
				submitInfo.put("stockcode", row.stockCode);
				submitInfo.put("business_date", row.businessDate);
				submitInfo.put("apply_qty", row.applyQty);
				submitInfo.put("apply_amount", row.applyAmount);
				submitInfo.put("deposit_rate", row.depositRate);
				submitInfo.put("deposit_amount", row.depositAmount);
				submitInfo.put("ipo_interest_rate", row.ipoInterestRate);
				submitInfo.put("quantity_allotted", row.quantityAllotted);
				submitInfo.put("handling_fee", row.handlingFee);
				submitInfo.put("final_amount", row.finalAmount);
				submitInfo.put("apply_type", row.applyType);
				submitInfo.put("frozen_flag", row.frozenFlag);
				submitInfo.put("entrust_way", row.entrustWay);
				submitInfo.put("status_check", row.statusCheck);
				submitInfo.put("status_detail", row.statusDetail);
				submitInfo.put("process", row.process);
				submitInfo.put("remark", row.remark);
				submitInfo.put("financing_by", row.financingBy);
				return true;
			}
		}
		return false;
	}
}
