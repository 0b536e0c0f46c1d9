/*
 * Switches financing mode on the change screen. It shows or hides the proportion row and its
 * divider, stores the state in financingEnabled, and recomputes the fee fields with
 * fillFinancingSubscribe or fillNormalSubscribe. It acts on the isChecked argument, and
 * updateFinancingVisibility installs a new instance each time it runs.
 */
package com.fennoto.gld.trade.eipo;

import android.view.View;
import android.widget.CompoundButton;

class FinancingCheckListener implements CompoundButton.OnCheckedChangeListener {
	final EIPOMysubChangeSubActivity activity;
	private final View proportionUplineView;
	private final View proportionView;

	FinancingCheckListener(EIPOMysubChangeSubActivity activity, View proportionView,
			View proportionUplineView) {
		this.activity = activity;
		this.proportionView = proportionView;
		this.proportionUplineView = proportionUplineView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 依据融资认购显示或隐藏相关界面信息
		if (isChecked) {
			proportionView.setVisibility(View.VISIBLE);
			proportionUplineView.setVisibility(View.VISIBLE);
			activity.financingEnabled = true;
			activity.fillFinancingSubscribe();
		} else {
			proportionView.setVisibility(View.GONE);
			proportionUplineView.setVisibility(View.GONE);
			activity.financingEnabled = false;
			activity.fillNormalSubscribe();
		}
	}
}
