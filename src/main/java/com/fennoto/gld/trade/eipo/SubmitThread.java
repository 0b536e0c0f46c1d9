/*
 * Places the new-stock order from the dialog's subscribeInfo map on a background thread. It stores
 * the TradeResult on the dialog and posts message 1 or 0 to the dialog's handler.
 */
package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.display.TradeFormatter;

class SubmitThread extends Thread {
	final EipoSubmitDialog dialog;

	SubmitThread(EipoSubmitDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// （userneedcash用户实需资金，stockcode股票代码，financingproportion融资比例，
		// buyamount认购数量，subscribemoney认购金额)
		if ("0.00".equals(this.dialog.subscribeInfo.get("financingproportion"))) {
			this.dialog.tradeResult = this.dialog.tradeService.placeEipoOrder(
					TradeFormatter.stripLeadingZeros((String) this.dialog.subscribeInfo.get("stockcode")),
					(String) this.dialog.subscribeInfo.get("buyamount"),
					(String) this.dialog.subscribeInfo.get("subscribemoney"),
					(String) this.dialog.subscribeInfo.get("financingproportion"),
					(String) this.dialog.subscribeInfo.get("userneedcash"), "0", "0");
		} else {
			this.dialog.tradeResult = this.dialog.tradeService.placeEipoOrder(
					TradeFormatter.stripLeadingZeros((String) this.dialog.subscribeInfo.get("stockcode")),
					(String) this.dialog.subscribeInfo.get("buyamount"),
					(String) this.dialog.subscribeInfo.get("subscribemoney"),
					(String) this.dialog.subscribeInfo.get("financingproportion"),
					(String) this.dialog.subscribeInfo.get("userneedcash"), "1", "0");
		}
		// Success is code "1". Everything else becomes message 0, which shows tradeResult.errorMessage.
		if ("1".equals(this.dialog.tradeResult.resultCode)) {
			this.dialog.resultHandler.sendEmptyMessage(1);
		} else {
			this.dialog.resultHandler.sendEmptyMessage(0);
		}
	}
}
