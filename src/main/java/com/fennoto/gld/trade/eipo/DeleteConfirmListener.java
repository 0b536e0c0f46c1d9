/*
 * Confirm-button listener for the delete dialog. It shows the activity's progress dialog first, so
 * the dialog is visible while deleteSubscribe runs.
 */
package com.fennoto.gld.trade.eipo;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final EIPOMySubStockInfo activity;
	DeleteConfirmListener(EIPOMySubStockInfo activity) {
        this.activity = activity;
    }
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		//进行删除操作
		activity.progressDialog.show();
		activity.deleteSubscribe();
		
    }

}
