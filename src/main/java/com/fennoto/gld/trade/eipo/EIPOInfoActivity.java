/*
 * Shows the terms of one IPO, read from the "stockinfo" intent extra, which is a map of strings
 * such as one row from EIPOMainActivity.buildIpoList. The map is kept in a public static field,
 * and that is how EIPOFillInfoActivity gets it. onCreate loads the map, binds the views, then
 * writes each field, turning the stored rate fractions into percent text. The return and continue
 * controls share InfoClickListener.
 */
package com.fennoto.gld.trade.eipo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennoto.gld.R;

import java.util.Map;

public class EIPOInfoActivity extends EipoBaseActivity {

	// 返回
	/**
	 *页面返回
	 */
	private TextView returnView;
	
	// 继续
	/**
	 * 继续填写信息
	 */
	private Button continueButton;
	// 账号
	/**
	 * 交易账户
	 */
	private TextView accountNumberView;
	
	// 可用资金
	/**
	 * 账户可用资金
	 */
	private TextView availableCashView;

	// 股票代码
	/**
	 * 股票代码
	 */
	private TextView stockCodeView;
	// 股票名称
	/**
	 * 股票名称
	 */
	private TextView stockNameView;
	// 扣款日期
	/**
	 * 扣款日期
	 */
	private TextView deductDateView;
	// 退款日期
	/**
	 * 退款日期
	 */
	private TextView returnDateView;
	// 中签年利率
	/**
	 * 中签年利率
	 */
	private TextView epoInterestRateView;
	// 现金认购费率
	/**
	 * 现金认购费率
	 */
	private TextView cashFeeView;
	// 融资认购手续费
	/**
	 * 融资手续费
	 */
	private TextView financingFeeView;
	// 融资认购比例
	/**
	 * 融资认购比例
	 */
	private TextView financingProportionView;
	// 认购开始日期
	/**
	 * 认购开始日期
	 */
	private TextView startDateView;
	// 交易日
	/**
	 * 交易日期
	 */
	private TextView tradeDateView;
	// 认购截止日期
	/**
	 * 认购截止日期
	 */
	private TextView subscribeEndDateView;
	
	/**
	 * Shared with EIPOFillInfoActivity, which copies this reference when it is constructed; each
	 * onCreate here overwrites it with the newest extra.
	 */
	public static Map stockInfo;
	
	/**
	 * One listener handles both the return view and the continue button.
	 */
	View.OnClickListener clickListener = new InfoClickListener(this);
	
	/**
	 * The map values must be Strings: text fields are cast to CharSequence, and the rate fields
	 * are parsed with Double.parseDouble, which throws on missing or non-numeric text. A null map
	 * leaves the layout's defaults in place.
	 */
	private void fillInfo(Map map) {
		if (map != null) {
			accountNumberView.setText((CharSequence) map.get("accountnumber"));
			availableCashView.setText((CharSequence) map.get("availablecash"));
			stockCodeView.setText(((CharSequence) map.get("stockcode")));
			stockNameView.setText(((CharSequence) map.get("stockname")));
			deductDateView.setText(((CharSequence) map.get("deductmoneydate")));
			returnDateView.setText(((CharSequence) map.get("returnmoneydate")));
			// A fraction becomes a percent by string concatenation, e.g. "0.5" becomes "50.0%".
			epoInterestRateView.setText(((Double.parseDouble(((String) map.get("epointerestrate"))) * 100.0) + "%"));
			cashFeeView.setText(((CharSequence) map.get("cashsubscriptionfee")));
			financingFeeView.setText(((CharSequence) map.get("financingfee")));
			// Upstream this value was formatted to three decimals, so "0.900" shows as "90.0%".
			financingProportionView.setText(Double.parseDouble(((String) map.get("financingproportion"))) * 100.0 + "%");
			startDateView.setText(((CharSequence) map.get("startsubscribedate")));
			tradeDateView.setText(((CharSequence) map.get("tradedate")));
			subscribeEndDateView.setText(((CharSequence) map.get("eiposubscribeenddate")));
		}
	}
	
	private void loadStockInfo() {
		// The extra must be a Serializable Map; any other type makes this cast throw.
		stockInfo = (Map) getIntent().getSerializableExtra("stockinfo");
	}
	
	public void initViews() {
		returnView = (TextView) findViewById(R.id.eipo_info_tv_return);
		accountNumberView = (TextView) findViewById(R.id.eipo_info_tv_accountnumber);
		availableCashView = (TextView) findViewById(R.id.eipo_info_tv_availablecash);
		stockCodeView = (TextView) findViewById(R.id.eipo_info_tv_stockcode);
		stockNameView = (TextView) findViewById(R.id.eipo_info_tv_stockname);
		deductDateView = (TextView) findViewById(R.id.eipo_info_tv_deductmoneydate);
		returnDateView = (TextView) findViewById(R.id.eipo_info_tv_returnmoneydate);
		epoInterestRateView = (TextView) findViewById(R.id.eipo_info_tv_epointerestrate);
		cashFeeView = (TextView) findViewById(R.id.eipo_info_tv_cashsubscriptionfee);
		financingFeeView = (TextView) findViewById(R.id.eipo_info_tv_financingfee);
		financingProportionView = (TextView) findViewById(R.id.eipo_info_tv_financingproportion);
		startDateView = (TextView) findViewById(R.id.eipo_info_tv_startsubscribedate);
		tradeDateView = (TextView) findViewById(R.id.eipo_info_tv_tradedate);
		subscribeEndDateView = (TextView) findViewById(R.id.eipo_info_tv_eiposubscribeenddate);
		continueButton = (Button) findViewById(R.id.eipo_info_bt_continue);
		
		returnView.setOnClickListener(clickListener);
		continueButton.setOnClickListener(clickListener);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gld_trade_eipo_info);
		// The map has to be loaded and the views bound before fillInfo reads both.
		loadStockInfo();
		initViews();
		fillInfo(stockInfo);
		addActivity(this);
	}

}
