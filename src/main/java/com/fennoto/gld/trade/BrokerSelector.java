/*
 * Wraps the login screen's broker spinner; select changes the spinner only when the index differs
 * from its current selection, so same-index calls have no effect.
 */
package com.fennoto.gld.trade;

import android.widget.Spinner;

/**
 * The broker spinner of the login screen.
 */
class BrokerSelector {
	private final Spinner spinner;

	BrokerSelector(Spinner spinner) {
		this.spinner = spinner;
	}

	/**
	 * Shows the broker at index as the chosen one.
	 */
	void select(int index) {
		if (spinner.getSelectedItemPosition() != index) {
			spinner.setSelection(index);
		}
	}
}
