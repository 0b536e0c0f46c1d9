package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.display.TradeFormatter;

class ChangeSubQueryThread extends Thread {
	final EIPOMysubChangeSubActivity activity;
	ChangeSubQueryThread(EIPOMysubChangeSubActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
            try {
                // The stock code is sent without leading zeros. On any exception no message is
                // sent, and only the progress dialog is closed.
                activity.subscribeList = activity.tradeService.getEipoDetails(TradeFormatter.stripLeadingZeros((String) activity.stockInfo.get("stockcode")), ""); 
                activity.resultHandler.sendEmptyMessage(0);
            }catch (Exception e) {
                e.printStackTrace();
                activity.progressDialog.dismiss();
            }
    }
}
