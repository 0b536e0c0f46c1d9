package com.fennoto.gld.trade.eipo;

/**
 * Fetches data for the current tab off the UI thread. The fields are set before the message is
 * sent, so the handler reads the new values.
 */
class MainLoadThread extends Thread {
	final EIPOMainActivity activity;
	MainLoadThread(EIPOMainActivity context) {
        this.activity = context;
    }
	@Override
    public void run() {
            // 获取会话资料
            EIPOMainActivity.sharedSession = activity.tradeService.getSession();
            if (activity.tabIndex == 1) {
                    activity.ipoData = activity.tradeService.queryIpoList();
                    activity.accountRecord = activity.tradeService.queryAccount(activity.moneyCode);
                    activity.handler.sendEmptyMessage(0);
            } else if (activity.tabIndex == 2) {
            	activity.mySubscribeAdapterData = activity.tradeService.queryMySubscriptions("");
                    activity.handler.sendEmptyMessage(1);
            }
    }
}
