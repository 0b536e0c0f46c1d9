package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.display.TradeFormatter;

class ChangeSubQueryThread extends Thread {
	final EIPOMysubChangeSubActivity activity;
	ChangeSubQueryThread(EIPOMysubChangeSubActivity context) {
        this.activity = context;
    }
    @Override
    public void run() {
            try {
                // The stock code is sent without leading zeros. On any exception nothing is sent,
                // so resultHandler never receives message 0.
                activity.subscribeList = activity.tradeService.getEipoDetails(TradeFormatter.stripLeadingZeros((String) activity.stockInfo.get("stockcode")), ""); 
                activity.resultHandler.sendEmptyMessage(0);
            }catch (Exception e) {
                e.printStackTrace();
            }
    }
}
