/*
 * Opens EIPOMySubStockInfo for a tapped subscription row, passing the map at that position of
 * mySubscribeList as the "stockinfo" extra. The entry must be Serializable and the position within
 * that list.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class MainItemClickListener implements AdapterView.OnItemClickListener {
	final EIPOMainActivity activity;
	MainItemClickListener(EIPOMainActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent i = new Intent(activity, EIPOMySubStockInfo.class);
		i.putExtra("stockinfo", (Serializable) activity.mySubscribeList.get(position));
		activity.startActivity(i);
	}
}
