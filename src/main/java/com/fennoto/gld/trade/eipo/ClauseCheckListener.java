/*
 * Enables the clause screen's OK button only while all three checkboxes are ticked. It rereads all
 * three boxes on every change, so one listener can serve each box.
 */
package com.fennoto.gld.trade.eipo;

import android.widget.CompoundButton;

/**
 * 监听checkbox，控制ok按钮的可用性 
 */
class ClauseCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final EIPOConfirmClauseActivity activity;

	ClauseCheckListener(EIPOConfirmClauseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (this.activity.checkBox1.isChecked()
				&& this.activity.checkBox2.isChecked()
				&& this.activity.checkBox3.isChecked()) {
			this.activity.okButton.setEnabled(true);
		} else {
			this.activity.okButton.setEnabled(false);
		}
	}
}
