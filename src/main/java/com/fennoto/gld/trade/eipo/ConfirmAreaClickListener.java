/*
 * Routes clicks on the area screen by id. OK opens EIPOConfirmClauseActivity and keeps this screen
 * underneath, cancel and return finish it, and other ids do nothing.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Intent;
import android.view.View;

import com.fennoto.gld.R;

class ConfirmAreaClickListener implements View.OnClickListener {
	private final EIPOConfirmAreaActivity activity;

	ConfirmAreaClickListener(EIPOConfirmAreaActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.eipo_confirmarea_bt_ok) { // 确定
			Intent intent = new Intent(this.activity,
					EIPOConfirmClauseActivity.class);
			this.activity.startActivity(intent);
		} else if (v.getId() == R.id.eipo_confirmarea_bt_cancel) { // 取消
			this.activity.finish();
		} else if (v.getId() == R.id.eipo_confirmarea_tv_return) { // 返回
			this.activity.finish();
		}
	}
}
