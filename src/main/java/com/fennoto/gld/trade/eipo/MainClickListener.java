package com.fennoto.gld.trade.eipo;

import android.view.View;

import com.fennoto.gld.R;

/**
 * Switches tabs. tabIndex 1 is the IPO list and 2 is my subscriptions.
 */
class MainClickListener implements View.OnClickListener {
	final EIPOMainActivity activity;
	MainClickListener(EIPOMainActivity activity) {
        this.activity = activity;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.eipo_ipo_tv: // IPO
			activity.ipoLayout.setVisibility(View.VISIBLE);
			activity.mySubscribeLayout.setVisibility(View.GONE);
			activity.tabIndex = 1;
			
			break;
		case R.id.eipo_mysubscribe_tv: // 我的认购
			activity.ipoLayout.setVisibility(View.GONE);
			activity.mySubscribeLayout.setVisibility(View.VISIBLE);
			activity.tabIndex = 2;
			
			break;
		case R.id.eipo_tv_return: // 返回
			activity.finish();
			// Return exits without reloading. Both tab cases, and any other view id, fall through
			// to loadData.
			return;
		}
		activity.loadData();
	}
}
