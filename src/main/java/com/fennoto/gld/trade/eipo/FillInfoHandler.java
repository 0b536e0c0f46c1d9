/*
 * Applies the options fetched by FillInfoQueryThread. On message 0 it closes the progress dialog,
 * builds subscribeItems, shows them in the list and pre-fills the form from the first row.
 */
package com.fennoto.gld.trade.eipo;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

class FillInfoHandler extends Handler {
	
    final EIPOFillInfoActivity activity;
	FillInfoHandler(EIPOFillInfoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
            switch (msg.what) {
                    case 0:
                            activity.progressDialog.dismiss();
                            
                            // buildSubscribeItems must run before both uses of subscribeItems
                            // below.
                            activity.buildSubscribeItems();
                            
                            activity.showSubscribeList(activity.subscribeItems);
                            // 填充数据
                            try {
                                    // When subscribeItems is empty, get(0) throws; the exception
                                    // is printed and the form stays unfilled.
                                    Map popItem = (Map) activity.subscribeItems.get(0);
                                    activity.fillFromMap(popItem);

                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                            
                            
                            break;
            }
    }
}
