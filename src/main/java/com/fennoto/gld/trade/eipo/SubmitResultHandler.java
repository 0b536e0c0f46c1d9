/*
 * Turns the submit dialog's thread results into UI on the handler's looper. Message 0 shows the
 * error text. Message 1 confirms success, opens EIPOMainActivity and finishes the host's tracked
 * screens. Message 2 opens the next screen with submitInfo when the first order matches, and
 * otherwise asks the user to subscribe first.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.Serializable;

class SubmitResultHandler extends Handler {
	private final EipoSubmitDialog dialog;

	SubmitResultHandler(EipoSubmitDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			Toast.makeText(this.dialog.context, this.dialog.tradeResult.errorMessage, Toast.LENGTH_SHORT).show();
			this.dialog.progressDialog.dismiss();
			break;
		case 1:
			Toast.makeText(this.dialog.context, "申购成功！", Toast.LENGTH_SHORT).show();
			this.dialog.dismiss();
			this.dialog.progressDialog.dismiss();
			// Casts the context to EIPOFillInfoActivity, so success handling needs the dialog to
			// be hosted by that screen.
			Intent i = new Intent((EIPOFillInfoActivity) this.dialog.context, EIPOMainActivity.class);
			this.dialog.context.startActivity(i);
			((EipoBaseActivity) this.dialog.context).finishAll();
			break;
		case 2:
			this.dialog.progressDialog.dismiss();
			if (this.dialog.prepareSubmitInfo()) {
				this.dialog.dismiss();
				// 跳转至我的新股界面
				Intent intent = new Intent(
						(EipoBaseActivity) this.dialog.context,
						EIPOMySubStockInfo.class);
				// Sent under the same "stockinfo" key that EIPOMysubChangeSubActivity reads.
				intent.putExtra("stockinfo",
						(Serializable) this.dialog.submitInfo);
				this.dialog.context.startActivity(intent);
			} else {
				Toast.makeText(this.dialog.context, "请先点击认购",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
