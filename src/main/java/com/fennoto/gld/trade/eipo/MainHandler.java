/*
 * Reacts to MainLoadThread on the main screen: message 0 follows a load of the IPO tab and message
 * 1 a load of the subscription tab. Both cases close the progress dialog first.
 */
package com.fennoto.gld.trade.eipo;

import android.os.Handler;
import android.os.Message;

import com.fennoto.gld.trade.AlertHelper;

class MainHandler extends Handler {
	
    final EIPOMainActivity activity;
	MainHandler(EIPOMainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
            switch (msg.what) {
                    case 0:
                            activity.progressDialog.dismiss();
                            // The list is refreshed only for result code "1" with at least one
                            // item. A "1" with no items, or a null code, matches no branch and
                            // shows nothing.
                            if (activity.ipoData != null && "1".equals(activity.ipoData.resultCode) && activity.ipoData.getItems().size() > 0) {
                                    activity.refreshList();
                            } else if (activity.ipoData == null) {
                                    // With no ipoData there is no server result, so a fixed code
                                    // is passed to showMessage.
                                    AlertHelper.showMessage(activity, "-32");
                            } else if (activity.ipoData.resultCode != null && !"1".equals(activity.ipoData.resultCode)) {
                                    // the server's message, or the app's own text for the code when it has none
                                    AlertHelper.showError(activity, activity.ipoData);
                            }
                            
                            break;
                    case 1:
                            activity.progressDialog.dismiss();
                            activity.refreshList();
                            break;
            }
    }
}
