/*
 * Base for the new-stock screens. It holds a static FundsResult shared by every screen, and each
 * instance keeps its own activities list, which finishAll finishes in order and then empties.
 */
package com.fennoto.gld.trade.eipo;

import android.app.Activity;

import com.fennoto.gld.trade.model.FundsResult;

import java.util.ArrayList;

public abstract class EipoBaseActivity extends Activity {

	// 共享信息
	public static FundsResult sharedSession = new FundsResult();
	// 用于界面跳转关闭
	public ArrayList activities = new ArrayList();

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 遍历所有Activity并finish
	public void finishAll() {
		for (int i = 0; i < activities.size(); i++) {
			Activity activity = (Activity) activities.get(i);
			activity.finish();
		}
		activities.clear();
	}
}
