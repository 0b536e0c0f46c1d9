package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.display.TradeFormatter;

class FillInfoQueryThread extends Thread{
    final EIPOFillInfoActivity activity;
	FillInfoQueryThread(EIPOFillInfoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
            try {
                // The stock code is sent without leading zeros. On any exception no message is
                // sent, so the handler never runs, and only the progress dialog is closed.
                activity.subscribeSource = activity.tradeService.getEipoDetails(TradeFormatter.stripLeadingZeros((String) activity.stockInfo.get("stockcode")), ""); 
                
                activity.updateHandler.sendEmptyMessage(0);
            }catch (Exception e) {
                e.printStackTrace();
                activity.progressDialog.dismiss();
            }
    }
}
