/*
 * Rebuilds the trade_servers table from string-array resources; LoginActivity.reloadServers calls
 * it when a broker has no rows.
 */
package com.fennoto.gld.trade;

import android.content.Context;
import android.content.res.Resources;

import com.fennoto.common.market.util.DatabaseHelper;
import com.fennoto.common.market.util.MarketConfig;

/**
 * Rewrites the server table from the shipped lists: trade_servers_CODE ("name:host:port") for
 * each broker CODE of trade_broker_list.
 */
class ServerUpdater {

	void update(DatabaseHelper database, Resources resources, Context context) {
		// The delete clears the rows of every broker, so all brokers are reloaded together.
		database.execute("delete from trade_servers", null);
		String[] brokers = resources.getStringArray(MarketConfig.getResId(resources, "trade_broker_list", "array"));
		for (int i = 0; i < brokers.length; i++) {
			String code = brokers[i].split(":")[0];
			// A missing trade_servers_CODE array gives id 0, and getStringArray then throws, after
			// the delete has already run.
			String[] servers = resources.getStringArray(MarketConfig.getResId(resources, "trade_servers_" + code, "array"));
			for (int j = 0; j < servers.length; j++) {
				// For example, "Main:host1:8000" gives name Main, host host1 and port 8000; a
				// non-numeric port throws NumberFormatException.
				String[] parts = servers[j].split(":");
				database.execute("insert into trade_servers(brokercode, name, host, port) values(?, ?, ?, ?)",
						new Object[] { code, parts[0], parts[1], Integer.valueOf(parts[2]) });
			}
		}
	}
}
