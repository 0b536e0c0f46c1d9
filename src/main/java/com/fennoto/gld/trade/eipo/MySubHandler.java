/*
 * Shows the outcome of a request on the stock-info screen. Both messages close the progress dialog
 * and show a toast, and message 1 also finishes the screen.
 */
package com.fennoto.gld.trade.eipo;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class MySubHandler extends Handler {
	
    final EIPOMySubStockInfo activity;
	MySubHandler(EIPOMySubStockInfo activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
            switch (msg.what) {
                    case 0: // 删除失败
                    
                            activity.progressDialog.dismiss();
                            
                            // The toast text comes from submitResult, so it must be set before
                            // message 0 is posted, as MySubSubmitThread does.
                            Toast.makeText(activity, activity.submitResult.errorMessage, Toast.LENGTH_SHORT).show();
                            
                            break;
                    case 1: // 删除成功
                    	activity.progressDialog.dismiss();
                            
                        Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                        
                        // 删除成功后关闭当前界面
                        activity.finish();
                            break;
            }
    }
}
