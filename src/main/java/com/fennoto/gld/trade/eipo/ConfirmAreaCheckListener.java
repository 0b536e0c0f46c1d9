/*
 * Copies the agree checkbox state onto the area screen's OK button, reading the box from the
 * activity rather than from the isChecked argument.
 */
package com.fennoto.gld.trade.eipo;

import android.widget.CompoundButton;

/**
 * 监听同意，是否确定按钮可以点
 */
class ConfirmAreaCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final EIPOConfirmAreaActivity activity;

	ConfirmAreaCheckListener(EIPOConfirmAreaActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (this.activity.agreeCheckBox.isChecked()) {
			this.activity.okButton.setEnabled(true);
		} else {
			this.activity.okButton.setEnabled(false);
		}
	}
}
