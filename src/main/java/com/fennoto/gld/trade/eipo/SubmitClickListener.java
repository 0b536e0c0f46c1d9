/*
 * Dispatches the submit dialog's two buttons. Subscribe starts SubmitThread and the state button
 * starts StateQueryThread; each first shows the progress dialog, which SubmitResultHandler
 * dismisses for every message it handles.
 */
package com.fennoto.gld.trade.eipo;

import android.view.View;

import com.fennoto.gld.R;

class SubmitClickListener implements View.OnClickListener {
	final EipoSubmitDialog dialog;

	SubmitClickListener(EipoSubmitDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.eipo_submit_subscribe:
			// 启动任务访问后台，发起提交申请
			this.dialog.progressDialog.show();
			this.dialog.startSubmit();
			break;
		case R.id.eipo_submit_subscribestate:
			// 查询认购状态
			this.dialog.progressDialog.show();
			StateQueryThread thread = new StateQueryThread(this);
			thread.start();
			break;
		}
	}
}
