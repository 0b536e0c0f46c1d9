/*
 * Cancel-button listener for the delete confirmation. It does nothing, so the dialog just closes
 * and no deletion starts.
 */
package com.fennoto.gld.trade.eipo;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final EIPOMySubStockInfo activity;
	DeleteCancelListener(EIPOMySubStockInfo activity) {
        this.activity = activity;
    }
	
	@Override
    public void onClick(DialogInterface dialog, int which) {

		// 取消方法空就行
		
    }

}
