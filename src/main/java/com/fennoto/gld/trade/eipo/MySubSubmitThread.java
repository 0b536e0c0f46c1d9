/*
 * Sends the stored subscription's fields to placeEipoOrder off the UI thread. It then posts
 * message 1 to the activity's handler when the result code is "1", and message 0 otherwise.
 */
package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.display.TradeFormatter;

class MySubSubmitThread extends Thread {
	final EIPOMySubStockInfo activity;
	MySubSubmitThread(EIPOMySubStockInfo activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
            // deposit_rate 大于 0 时以 "1" 提交，否则以 "0" 提交
	    if (Double.parseDouble((String)activity.stockInfo.get("deposit_rate")) <= 0) {
	        activity.submitResult = activity.tradeService.placeEipoOrder(
	            TradeFormatter.stripLeadingZeros((String)activity.stockInfo.get("stockcode")),
	            (String)activity.stockInfo.get("apply_qty"), 
	            (String)activity.stockInfo.get("apply_amount"), 
	            (String)activity.stockInfo.get("deposit_rate"), 
	            (String)activity.stockInfo.get("deposit_amount"), 
	            "0",
	            "2"
	            );
	    } else {
	        activity.submitResult = activity.tradeService.placeEipoOrder(
	            TradeFormatter.stripLeadingZeros((String)activity.stockInfo.get("stockcode")),
	            (String)activity.stockInfo.get("apply_qty"), 
	            (String)activity.stockInfo.get("apply_amount"), 
	            (String)activity.stockInfo.get("deposit_rate"), 
	            (String)activity.stockInfo.get("deposit_amount"), 
	            "1",
	            "2"
	            );
	    }
            
            // submitResult is assigned before the message is posted, so the handler can read its
            // errorMessage.
            if ("1".equals(activity.submitResult.resultCode)) {
                    activity.handler.sendEmptyMessage(1);
            } else {
                    activity.handler.sendEmptyMessage(0);
            }
    }
}
