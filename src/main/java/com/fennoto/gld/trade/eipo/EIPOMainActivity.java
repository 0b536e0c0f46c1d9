/*
 * Shows IPOs open for subscription and the user's own subscriptions as two tabs. initViews sets
 * tradeService, reads moneyCode from the intent, attaches both adapters, wires the tab and return
 * clicks, then starts MainLoadThread behind a progress dialog. refreshList turns ipoData or
 * mySubscribeAdapterData, whichever matches tabIndex, into string-keyed maps and gives them to the
 * matching adapter. The keys in these maps are the ones EIPOInfoActivity, EIPOFillInfoActivity and
 * EIPOMySubStockInfo read.
 */
package com.fennoto.gld.trade.eipo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennoto.gld.R;
import com.fennoto.gld.trade.model.AccountInfo;
import com.fennoto.gld.trade.display.TradeFormatter;
import com.fennoto.gld.trade.net.TradeClient;
import com.fennoto.gld.trade.service.TradeService;
import com.fennoto.gld.trade.service.TradeSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EIPOMainActivity extends EipoBaseActivity {
	
	// 待申购
	LinearLayout ipoLayout;
	
	// 我的申购
	LinearLayout mySubscribeLayout; 
	
	TradeService tradeService;
	
	ProgressDialog progressDialog;
	
	private IpoListAdapter ipoAdapter;
	
	private MySubAdapter mySubscribeAdapter;
	
	String moneyCode;
	
	ArrayList mySubscribeList;
	
	EipoStatusList ipoData = null;
	
	IpoOrderList mySubscribeAdapterData;

	/**
	 * 1 selects the pending-IPO tab and 2 the my-subscriptions tab; refreshList updates nothing
	 * for any other value.
	 */
	int tabIndex = 1;
	
	/**
	 * Empty default; findFunds(moneyCode).fetchBalance gives the available cash copied into every
	 * row.
	 */
	AccountInfo accountRecord = new AccountInfo();
	
	View.OnClickListener tabClickListener = new MainClickListener(this);
	
	Handler handler = new MainHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gld_trade_eipo);
		initViews();
	}
	
	private void initViews() {
		
		// tradeService and the progress dialog must exist before loadData runs at the end of this
		// method.
		tradeService = TradeClient.getInstance(0);
		progressDialog = new ProgressDialog(this);
		
		// Picks which funds entry of accountRecord supplies "availablecash".
		moneyCode = getIntent().getStringExtra("moneyCode");
		initIpoList();
		initMySubscribeList();

		TextView returnTextView = (TextView) findViewById(R.id.eipo_tv_return);  //返回
		TextView ipoTextView = (TextView) findViewById(R.id.eipo_ipo_tv);    //待申购
		TextView mySubscribeTextView = (TextView) findViewById(R.id.eipo_mysubscribe_tv); //我的申购
		ipoLayout = (LinearLayout) findViewById(R.id.eipo_ipo_linearLayout);
		mySubscribeLayout = (LinearLayout) findViewById(R.id.eipo_mysubscribe_linearLayout);
		
		ipoTextView.setOnClickListener(tabClickListener);
		mySubscribeTextView.setOnClickListener(tabClickListener);
		returnTextView.setOnClickListener(tabClickListener);

		loadData();
	}
	
	final void loadData() {
		progressDialog.show();
		new MainLoadThread(this).start();
	}
	
	/**
	 * Returns null rather than an empty list when ipoData is null or has no rows, so the caller
	 * can keep the adapter's current items.
	 */
	public ArrayList buildIpoList() {
		ArrayList mapList = new ArrayList();
		if (ipoData != null && ipoData.getItems().size() > 0) {
			for (int i = 0; i<ipoData.items.size(); i++) {
				EipoListRow record = (EipoListRow) ipoData.items.get(i);
				Map map = new HashMap();
				map.put("accountnumber", TradeSession.accountId);
				// Every row carries the same account-wide balance, not a value from the IPO
				// record.
				map.put("availablecash", accountRecord.findFunds(moneyCode).fetchBalance);
				map.put("stockcode", record.stockCode);
				map.put("stockname", record.stockName);
				map.put("deductmoneydate", TradeFormatter.formatDateTime(record.depositDate));
				map.put("returnmoneydate", TradeFormatter.formatDateTime(record.returnDate));
				map.put("epointerestrate", record.interestRate);
				map.put("cashsubscriptionfee", record.handlingCharge);
				map.put("financingfee", record.applicationFeeSf);
				// Stored as a fraction text with three decimals; both the info and fill screens
				// multiply it by 100 to show a percent.
				map.put("financingproportion", TradeFormatter.formatNumber(record.depositRate, 3));
				map.put("startsubscribedate", TradeFormatter.formatDateTime(record.applicationBegins));
				map.put("tradedate", TradeFormatter.formatDateTime(record.tradingDate));
				map.put("eiposubscribeenddate", TradeFormatter.formatDateTime(record.closeDate));
				// These last three keys drive EIPOFillInfoActivity: the currency labels and the
				// overspend check in validateFunds.
				map.put("currencyType", record.ccyCode);						
				map.put("allow_overflow", record.allowOverflow);
				map.put("include_marginvalue", record.includeMarginValue);

				mapList.add(map);
			}
			return mapList;

		} else {
			return null;
		}

	}
	
	public void initIpoList() {
		ListView ipoListView = (ListView) findViewById(R.id.newstocksubscription_ipo_listview);
		ipoAdapter = new IpoListAdapter(this);
		ipoListView.setAdapter(ipoAdapter);
	}
	
	/**
	 * A null list keeps the adapter's previous items, but the adapter is still notified so the
	 * list redraws.
	 */
	public void refreshList() {
		ArrayList list;
		if (tabIndex == 1) {
			list = buildIpoList();
			if (list != null)
				ipoAdapter.setItems(list);
			ipoAdapter.notifyDataSetChanged();
		} else if(tabIndex == 2){
			mySubscribeList = buildMySubscribeList();
			if(mySubscribeList != null){
				mySubscribeAdapter.setItems(mySubscribeList);
			}
			mySubscribeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Like buildIpoList, returns null for missing or empty data. These keys, such as "apply_type",
	 * "status_check" and "deposit_rate", are what EIPOMySubStockInfo reads.
	 */
	public ArrayList buildMySubscribeList() {
		ArrayList mapList = new ArrayList();
		if (mySubscribeAdapterData != null && mySubscribeAdapterData.getItems().size() >0) {
			for (int i = 0; i < mySubscribeAdapterData.getItems().size(); i++) {
				EipoOrderBookRow record = (EipoOrderBookRow) mySubscribeAdapterData.items.get(i);
				Map map = new HashMap();
				map.put("accountnumber", TradeSession.accountId);
				map.put("availablecash", accountRecord.findFunds(moneyCode).fetchBalance);
				map.put("stockcode", record.stockCode);
				map.put("business_date", record.businessDate);
				map.put("apply_qty", record.applyQty);
				map.put("apply_amount", record.applyAmount);
				map.put("deposit_rate", record.depositRate);
				map.put("deposit_amount", record.depositAmount);
				map.put("ipo_interest_rate", record.ipoInterestRate);
				map.put("quantity_allotted", record.quantityAllotted);
				map.put("handling_fee", record.handlingFee);
				map.put("final_amount", record.finalAmount);
				map.put("apply_type", record.applyType);
				map.put("frozen_flag", record.frozenFlag);
				map.put("entrust_way", record.entrustWay);
				map.put("status_check", record.statusCheck);
				map.put("status_detail", record.statusDetail);
				map.put("process", record.process);
				map.put("remark", record.remark);
				map.put("financing_by", record.financingBy);
				
				mapList.add(map);
			}
			return mapList;
		} else {
			return null;
		}
	}
	
	public void initMySubscribeList() {
		ListView mySubscribeListView = (ListView) findViewById(R.id.newstocksubscription_mysubscribe_listview);
		mySubscribeAdapter = new MySubAdapter(this);
		mySubscribeListView.setAdapter(mySubscribeAdapter);
		
		// Only the my-subscriptions list reacts to row clicks here.
		mySubscribeListView.setOnItemClickListener(new MainItemClickListener(this));
	}

}
