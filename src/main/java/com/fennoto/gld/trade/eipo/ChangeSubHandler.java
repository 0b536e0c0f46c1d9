/*
 * Runs on the thread that created it and turns the query and submit outcomes into UI changes on
 * the change-subscription screen. Every case first dismisses the progress dialog.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Message 0 means the options were loaded, 1 means the change was accepted, and 2 means it was
 * rejected with tradeResult.errorMessage.
 */
class ChangeSubHandler extends Handler {
	final EIPOMysubChangeSubActivity activity;
	ChangeSubHandler(EIPOMysubChangeSubActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
            switch (msg.what) {
                    case 0:
                            activity.progressDialog.dismiss();
                            // popupItems is read only after loadSubscribeItems has run, so the
                            // popup shows whatever that call leaves in it.
                            activity.loadSubscribeItems();
                            
                            activity.showSubscribePopup(activity.popupItems);
                            
                            break;
                    case 1:
                            activity.progressDialog.dismiss();
                            
                            Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                            // On success the user goes to a new EIPOMainActivity and finishAll is
                            // called, instead of returning to the previous screen.
                            Intent i = new Intent(activity, EIPOMainActivity.class);
                            activity.startActivity(i);

                            activity.finishAll();
                            
                            break;
                    case 2:
                            activity.progressDialog.dismiss();
                            
                            // errorMessage is read from tradeResult, so tradeResult must be set
                            // before message 2 is posted.
                            Toast.makeText(activity, activity.tradeResult.errorMessage, Toast.LENGTH_SHORT).show();
                            
                            break;
            }
    }
}
