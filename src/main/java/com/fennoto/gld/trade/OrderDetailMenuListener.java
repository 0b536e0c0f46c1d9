/*
 * Maps bottom menu clicks on the order detail screen to its actions. Items are matched by the ids
 * of the menu_prev, menu_next and bottom_menu_back string resources and call showPrevious,
 * showNext or goBack(false); any other id does nothing.
 */
package com.fennoto.gld.trade;

import com.fennoto.common.common.component.BottomMenuListener;
import com.fennoto.common.market.util.MarketConfig;

class OrderDetailMenuListener implements BottomMenuListener {
	final OrderDetailActivity activity;

	OrderDetailMenuListener(OrderDetailActivity orderDetailActivity) {
		activity = orderDetailActivity;
	}

	@Override
	public void onMenuItemClick(int id) {
		if (id == MarketConfig.getResId(activity.resources,
				"menu_prev", "string"))
			activity.showPrevious();
		else if (id == MarketConfig.getResId(activity.resources,
				"menu_next", "string"))
			activity.showNext();
		else if (id == MarketConfig.getResId(activity.resources,
				"bottom_menu_back", "string"))
			activity.goBack(false);
	}
}
