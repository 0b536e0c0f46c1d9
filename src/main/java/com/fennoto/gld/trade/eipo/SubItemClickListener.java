/*
 * Records the tapped popup row position in the activity's selectedIndex, which starts at -1; the
 * tap itself fills no fields.
 */
package com.fennoto.gld.trade.eipo;

import android.view.View;
import android.widget.AdapterView;

class SubItemClickListener implements AdapterView.OnItemClickListener {
	private final EIPOMysubChangeSubActivity activity;

	SubItemClickListener(EIPOMysubChangeSubActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		activity.selectedIndex = position;
	}
}
