/*
 * Shows today's orders one at a time, with the shown order's log beneath. onCreate fetches the
 * order list on a worker thread, then stores it and shows the first order on the UI thread. The
 * prev, next and back buttons go to OrderDetailMenuListener as the ids of menu_prev, menu_next and
 * bottom_menu_back. show fills the order text at once and loads that order's log on another worker
 * thread.
 */
package com.fennoto.gld.trade;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennoto.common.common.component.BottomMenuListener;
import com.fennoto.common.market.util.MarketConfig;
import com.fennoto.gld.R;
import com.fennoto.gld.trade.display.TradeFormatter;
import com.fennoto.gld.trade.display.TradeLabels;
import com.fennoto.gld.trade.model.OrderDetailResult;
import com.fennoto.gld.trade.model.OrderLogRow;
import com.fennoto.gld.trade.model.OrderRow;
import com.fennoto.gld.trade.service.TradeService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One of today's orders with its log; the bottom menu pages through them.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

	Resources resources;
	private BottomMenuListener menuListener = new OrderDetailMenuListener(this);
	/**
	 * The list is empty until the fetch lands, so early taps on next do nothing: index 0 is not
	 * less than size minus 1, which is -1.
	 */
	private ArrayList orders = new ArrayList();
	/**
	 * This stays 0 while the list is empty, because show returns before setting it.
	 */
	private int index;
	private TextView orderView;
	private TextView logView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gld_trade_order_detail);
		resources = getResources();
		orderView = (TextView) findViewById(R.id.order_detail_info);
		logView = (TextView) findViewById(R.id.order_detail_log);
		findViewById(R.id.order_detail_prev).setOnClickListener(this);
		findViewById(R.id.order_detail_next).setOnClickListener(this);
		findViewById(R.id.order_detail_back).setOnClickListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking fetch runs off the UI thread, and the list is swapped in only on
				// the UI thread.
				final ArrayList today = TradeService.getInstance(0).getTodayOrders().items;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						orders = today;
						show(0);
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_detail_prev:
			// getResId resolves the id, so a broker-prefixed string gives the id that the listener
			// receives.
			menuListener.onMenuItemClick(MarketConfig.getResId(resources, "menu_prev", "string"));
			break;
		case R.id.order_detail_next:
			menuListener.onMenuItemClick(MarketConfig.getResId(resources, "menu_next", "string"));
			break;
		case R.id.order_detail_back:
			menuListener.onMenuItemClick(MarketConfig.getResId(resources, "bottom_menu_back", "string"));
			break;
		}
	}

	final void showPrevious() {
		if (index > 0) {
			show(index - 1);
		}
	}

	final void showNext() {
		if (index < orders.size() - 1) {
			show(index + 1);
		}
	}

	/**
	 * Closes the screen, without the closing animation when animate is false.
	 */
	final void goBack(boolean animate) {
		finish();
		if (!animate) {
			overridePendingTransition(0, 0);
		}
	}

	private void show(int position) {
		// Clearing first keeps the previous order's log from showing while the new one loads.
		logView.setText("");
		if (orders.isEmpty()) {
			orderView.setText(R.string.order_empty);
			return;
		}
		index = position;
		final OrderRow order = (OrderRow) orders.get(position);
		// An unknown market code gives -1 and is shown raw; otherwise the name at the same index
		// is used, so the two arrays must line up.
		int market = Arrays.asList(TradeLabels.getMarketCodes(resources)).indexOf(order.marketCode);
		// Each label falls back to the raw value. Prices show 3 decimals and quantities none, and
		// the date and time strings are joined before formatting.
		orderView.setText("代码: " + order.stockCode
				+ "\n市场: " + (market < 0 ? order.marketCode : TradeLabels.getMarketNames(resources)[market])
				+ "\n买卖: " + TradeLabels.getSideLabel(resources, order.orderSide, order.orderSide)
				+ "\n类型: " + TradeLabels.getTradeTypeLabel(resources, order.tradeType, order.tradeType)
				+ "\n状态: " + TradeLabels.getOrderStatusLabel(resources, order.orderStatus, order.orderStatus)
				+ "\n价格: " + TradeFormatter.formatNumber(order.orderPrice, 3)
				+ "\n数量: " + TradeFormatter.formatNumber(order.orderQty, 0)
				+ "\n时间: " + TradeFormatter.formatDateTime(order.orderDate + order.orderTime));
		// Log requests are not cancelled, so when the user pages quickly, whichever request
		// finishes last fills logView.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final OrderDetailResult detail = TradeService.getInstance(0).getOrderDetail(order.orderId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						StringBuilder text = new StringBuilder();
						for (int i = 0; i < detail.items.size(); i++) {
							OrderLogRow log = (OrderLogRow) detail.items.get(i);
							// Each log line reads as time, status, then filled quantity @ filled
							// price.
							text.append(TradeFormatter.formatDateTime(log.currTime)).append("  ")
									.append(TradeLabels.getLogStatusLabel(resources, log.logStatus, log.logStatus))
									.append("  ").append(log.filledQty).append(" @ ").append(log.filledPrice).append('\n');
						}
						logView.setText(text);
					}
				});
			}
		}).start();
	}
}
