/*
 * Re-submits a changed new-stock subscription on a background thread. It reads
 * EIPOMysubChangeSubActivity's stockInfo map and its buy amount and money fields, and stores the
 * TradeResult on the activity. It then posts message 1 to the activity's resultHandler when
 * resultCode is "1", and message 2 for any other code.
 */
package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.display.TradeFormatter;

class ChangeSubmitThread extends Thread {
	private final EIPOMysubChangeSubActivity activity;

	ChangeSubmitThread(EIPOMysubChangeSubActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		// 依据deposit_rate（融资比例）决定是否融资
		if (Double.parseDouble((String) activity.stockInfo.get("deposit_rate")) <= 0.0D) {
			// The sixth argument follows deposit_rate: a rate of zero or below sends "0", and a
			// rate such as "0.1" sends "1". A missing or non-numeric rate makes parseDouble throw,
			// which ends the thread without posting anything.
			activity.tradeResult = activity.tradeService.placeEipoOrder(
					TradeFormatter.stripLeadingZeros((String) activity.stockInfo.get("stockcode")),
					activity.buyAmountEdit.getText().toString(),
					activity.subscribeMoneyEdit.getText().toString(),
					(String) activity.stockInfo.get("deposit_rate"),
					(String) activity.stockInfo.get("deposit_amount"), "0", "1");
		} else {
			activity.tradeResult = activity.tradeService.placeEipoOrder(
					TradeFormatter.stripLeadingZeros((String) activity.stockInfo.get("stockcode")),
					activity.buyAmountEdit.getText().toString(),
					activity.subscribeMoneyEdit.getText().toString(),
					(String) activity.stockInfo.get("deposit_rate"),
					(String) activity.stockInfo.get("deposit_amount"), "1", "1");
		}
		if ("1".equals(activity.tradeResult.resultCode)) {
			activity.resultHandler.sendEmptyMessage(1);
		} else {
			activity.resultHandler.sendEmptyMessage(2);
		}
	}
}
