/*
 * Only records the tapped row in selectedIndex. The form is filled later, when the popup's ok
 * button reads that index.
 */
package com.fennoto.gld.trade.eipo;

import android.view.View;
import android.widget.AdapterView;

class FillInfoItemClickListener implements AdapterView.OnItemClickListener {
	final EIPOFillInfoActivity activity;
	FillInfoItemClickListener(EIPOFillInfoActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.selectedIndex = position;

	}

}
