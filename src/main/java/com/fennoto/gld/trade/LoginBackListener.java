/*
 * Handles the login screen's bottom menu. Only the item whose id equals the prev_back string
 * resource id acts, leaving through goBack(false); other ids are ignored.
 */
package com.fennoto.gld.trade;

import com.fennoto.common.common.component.BottomMenuListener;
import com.fennoto.common.market.util.MarketConfig;

class LoginBackListener implements BottomMenuListener {
	final LoginActivity activity;

	LoginBackListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onMenuItemClick(int id) {
		if (id == MarketConfig.getResId(activity.resources, "prev_back", "string")) {
			activity.goBack(false);
		}
	}
}
