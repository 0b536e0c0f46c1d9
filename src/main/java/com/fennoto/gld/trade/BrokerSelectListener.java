/*
 * Saves the broker picked in a spinner and switches the login screen to it. The chosen position
 * goes to the activity and its selector, is written as the single remembered choice in
 * trade_brokers_selection, and is then passed on as a broker code to selectBroker.
 */
package com.fennoto.gld.trade;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.fennoto.common.market.util.DatabaseHelper;

class BrokerSelectListener implements AdapterView.OnItemSelectedListener {
	final LoginActivity activity;
	private final DatabaseHelper database;
	private final Context context;
	private final Resources resources;

	BrokerSelectListener(LoginActivity loginActivity, DatabaseHelper database, Context context,
			Resources resources) {
		activity = loginActivity;
		this.database = database;
		this.context = context;
		this.resources = resources;
	}

	@Override
	public void onItemSelected(AdapterView adapterView, View view,
			int position, long id) {
		activity.brokerIndex = position;
		activity.brokerSelector.select(activity.brokerIndex);
		// A row here means a choice was saved before. The update has no where clause, so it
		// rewrites every row and the table keeps one saved selection.
		Cursor cursor = database
				.execute(
						"select brokercode from trade_brokers_selection limit 1",
						null);
		if (cursor != null && cursor.getCount() > 0) {
			// position indexes brokerCodes, so the spinner and that array must list brokers in the
			// same order.
			Object args[] = { activity.brokerCodes[position], Integer.valueOf(position) };
			database.execute("update trade_brokers_selection set brokercode=?, borkerindex=?",
					args);
		} else {
			Object args[] = { activity.brokerCodes[position], Integer.valueOf(position) };
			database.execute(
					"insert into trade_brokers_selection(brokercode, borkerindex) values(?, ?)",
					args);
		}
		if (cursor != null) {
			cursor.close();
		}
		activity.selectBroker(activity.brokerCodes[position],
				context, resources);
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}
}
