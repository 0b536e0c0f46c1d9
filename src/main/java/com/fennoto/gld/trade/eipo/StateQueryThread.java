/*
 * Fetches the order book for the dialog's displayed stock code, with leading zeros stripped. It
 * stores the book in orderList and then posts message 2 to the dialog's handler.
 */
package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.display.TradeFormatter;

class StateQueryThread extends Thread {
	final SubmitClickListener owner;

	StateQueryThread(SubmitClickListener listener) {
		super();
		owner = listener;
	}

	@Override
	public void run() {
		// 股票代码去除前面的0
		owner.dialog.orderList = owner.dialog.tradeService.getEipoOrderBook(
				TradeFormatter.stripLeadingZeros(owner.dialog.newStockNumberView.getText().toString()));
		owner.dialog.resultHandler.sendEmptyMessage(2);
	}
}
