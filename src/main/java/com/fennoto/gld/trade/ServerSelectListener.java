/*
 * Switches the trade service when a server is picked. The position is stored as serverIndex, the
 * cached TradeService is dropped, and a service for that index is fetched into
 * activity.tradeService.
 */
package com.fennoto.gld.trade;

import android.view.View;
import android.widget.AdapterView;

import com.fennoto.gld.trade.service.TradeService;

class ServerSelectListener implements AdapterView.OnItemSelectedListener {
	final LoginActivity activity;

	ServerSelectListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onItemSelected(AdapterView adapterView, View view,
			int position, long id) {
		activity.serverIndex = position;
		TradeService.cachedInstance = null;
		activity.tradeService = TradeService.getInstance(activity.serverIndex);
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}
}
