/*
 * Loads main-screen data off the UI thread. It fetches the shared session first, then the data for
 * the current tab, and posts a message for the activity's handler to apply.
 */
package com.fennoto.gld.trade.eipo;

class MainLoadThread extends Thread {
	final EIPOMainActivity activity;
	MainLoadThread(EIPOMainActivity activity) {
        this.activity = activity;
    }
	@Override
    public void run() {
            // 获取会话资料
            EIPOMainActivity.sharedSession = activity.tradeService.getCashInfo();
            // For a tabIndex other than 1 or 2, only the session is fetched and no message is
            // posted.
            if (activity.tabIndex == 1) {
                    activity.ipoData = activity.tradeService.getEipoList();
                    activity.accountRecord = activity.tradeService.getFundsInfo(activity.moneyCode);
                    activity.handler.sendEmptyMessage(0);
            } else if (activity.tabIndex == 2) {
            	activity.mySubscribeAdapterData = activity.tradeService.getEipoOrderBook("");
                    activity.handler.sendEmptyMessage(1);
            }
    }
}
