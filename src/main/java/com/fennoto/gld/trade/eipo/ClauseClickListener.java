/*
 * Routes clicks on the clause screen by view id. OK opens EIPOFillInfoActivity and leaves this
 * screen on the stack, cancel and the return text both finish it, and any other id is ignored.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Intent;
import android.view.View;

import com.fennoto.gld.R;

class ClauseClickListener implements View.OnClickListener {
	private final EIPOConfirmClauseActivity activity;

	ClauseClickListener(EIPOConfirmClauseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.eipo_confirmclause_ok) { // 确定
			Intent intent = new Intent(this.activity, EIPOFillInfoActivity.class);
			this.activity.startActivity(intent);
		} else if (v.getId() == R.id.eipo_confirmclause_cancel) { // 取消
			this.activity.finish();
		} else if (v.getId() == R.id.eipo_confirmclause_tv_return) { // 返回
			this.activity.finish();
		}
	}

}
