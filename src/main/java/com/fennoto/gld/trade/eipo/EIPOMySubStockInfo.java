/*
 * Shows one existing IPO subscription from the "stockinfo" intent extra, a string map like one row
 * of EIPOMainActivity.buildMySubscribeList. fillViews turns the type and status codes into Chinese
 * labels and the rate fractions into percentages, and derives the user's own cash. The change,
 * delete and return controls share MySubClickListener. Deletion goes through a confirm dialog, and
 * deleteSubscribe runs MySubSubmitThread in the background.
 */
package com.fennoto.gld.trade.eipo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennoto.gld.R;
import com.fennoto.gld.trade.display.TradeFormatter;
import com.fennoto.gld.trade.net.TradeClient;
import com.fennoto.gld.trade.service.TradeService;

import java.util.Map;

public class EIPOMySubStockInfo extends EipoBaseActivity {
	// 股票代码
	/**
	 * 股票代码
	 */
	private TextView stockCodeView;
	
	// 申购类型
	/**
	 * 申购类型
	 */
	private TextView subTypeView;
	
	// 申购数量
	/**
	 * 申购数量
	 */
	private TextView subAmountView;
	
	// 申购金额
	/**
	 * 申购金额
	 */
	private TextView subTotalView;
	
	// 融资比例
	/**
	 * 融资比例
	 */
	private TextView financingProportionView;
	
	// 自付资金
	/**
	 * 自付资金
	 */
	private TextView needCashView;
	
	// 融资利息
	/**
	 * 融资利息
	 */
	private TextView financingInterestView;
	
	// 配发股数
	/**
	 * 配发股数
	 */
	private TextView quantityView;
	
	// 手续费
	/**
	 * 手续费
	 */
	private TextView handFeeView;
	
	// 申购状态
	/**
	 * 申购状态
	 */
	private TextView subStateView;
	
	// 申购日期
	/**
	 * 申购日期
	 */
	private TextView subDateView;
	
	// 修改申购
	/**
	 * 修改申购按钮
	 */
	private Button changeButton;
	
	// 删除申购
	/**
	 * 删除申购按钮
	 */
	private Button deleteButton;
	
	// 返回
	/**
	 * 返回文本框
	 */
	private TextView returnView;
	
	Map stockInfo;
	
	TradeService tradeService;
	
	TradeResult submitResult;
	
	ProgressDialog progressDialog;
	
	View.OnClickListener clickListener = new MySubClickListener(this);
	
	Handler handler = new MySubHandler(this);
	
	private void initViews() {
		stockCodeView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_stockcode);
		subTypeView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_subtype);
		subAmountView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_subamount);
		subTotalView  = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_subtotalmoney);
		financingProportionView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_financingproportion);
		needCashView  = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_needcash);
		financingInterestView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_financinginterest);
		quantityView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_quantity_allotted);
		handFeeView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_handfee);
		subStateView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_substate);
		subDateView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_subdata);
		changeButton = (Button) findViewById(R.id.eipo_mysub_stockinfo_bt_changesub);
		deleteButton = (Button) findViewById(R.id.eipo_mysub_stockinfo_bt_delsub);
		returnView = (TextView) findViewById(R.id.eipo_mysub_stockinfo_tv_return);
		
		changeButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		returnView.setOnClickListener(clickListener);
		
		// Created here but not shown by this class.
		progressDialog = new ProgressDialog(this);
		
		tradeService = TradeClient.getInstance(0);
	}
	
	private void fillViews() {
		stockCodeView.setText((CharSequence)stockInfo.get("stockcode"));
		// "0" is a cash subscription and "1" a financed one; any other code leaves the layout's
		// default text.
		if ("0".equals(stockInfo.get("apply_type"))) {
			subTypeView.setText("现金申购");
		} else if ("1".equals(stockInfo.get("apply_type"))) {
			subTypeView.setText("融资申购");
		}
		subAmountView.setText((CharSequence)stockInfo.get("apply_qty"));
		subTotalView.setText((CharSequence)stockInfo.get("apply_amount"));
		// Fraction to percent text, e.g. "0.9" becomes "90.0%".
		financingProportionView.setText((Double.parseDouble((String)stockInfo.get("deposit_rate"))*100.0) + "%");
		// Own cash = amount - amount * deposit_rate, e.g. amount "10000" and rate "0.9" give
		// "1000.0". It throws if either value is missing or not numeric.
		needCashView.setText((Double.parseDouble((String)stockInfo.get("apply_amount")) - Double.parseDouble((String)stockInfo.get("apply_amount"))*Double.parseDouble((String)stockInfo.get("deposit_rate")))+"");
		financingInterestView.setText((Double.parseDouble((String)stockInfo.get("ipo_interest_rate"))*100.0) + "%");
		quantityView.setText((CharSequence)stockInfo.get("quantity_allotted"));
		handFeeView.setText((CharSequence)stockInfo.get("handling_fee"));
		// Status codes O, A and R map to original, accepted and rejected; any other code leaves
		// the layout's default text.
		if("O".equals(stockInfo.get("status_check"))){
			subStateView.setText("原始");
		} else if ("A".equals(stockInfo.get("status_check"))) {
			subStateView.setText("接受");
		} else if ("R".equals(stockInfo.get("status_check"))) {
			subStateView.setText("拒绝");
		}
		
		subDateView.setText(TradeFormatter.formatDateTime((String)stockInfo.get("business_date")));
	}
	
	/**
	 * The positive button goes to DeleteConfirmListener and the negative one to
	 * DeleteCancelListener, each given this activity.
	 */
	final void showDeleteConfirm() { 
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle("确定删除此股票？"); 
        builder.setPositiveButton("确认", new DeleteConfirmListener(this));
        builder.setNegativeButton("取消", new DeleteCancelListener(this)); 
        builder.create().show();  		
	}
	
	/**
	 * Starts the submit thread without showing progressDialog here.
	 */
	final void deleteSubscribe() { 
		new MySubSubmitThread(this).start();
	}
	
	private void loadStockInfo() {
		stockInfo = (Map) getIntent().getSerializableExtra("stockinfo");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gld_trade_eipo_mysubscribe_stockinfo);
		// The map has to be loaded and the views bound before fillViews uses them.
		loadStockInfo();
		initViews();
		fillViews();
		addActivity(this);
	}
	

}
