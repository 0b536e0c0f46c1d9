/*
 * Routes taps on the subscription-change screen and its popup to the activity. Return and cancel
 * close the screen, the select field opens the popup, ok submits once the input check passes, and
 * the popup's buttons close it, with popup ok also filling the fields from the chosen row.
 */
package com.fennoto.gld.trade.eipo;

import android.view.Gravity;
import android.view.View;

import com.fennoto.gld.R;

import java.util.Map;

class ChangeSubClickListener implements View.OnClickListener {
	final EIPOMysubChangeSubActivity activity;
	ChangeSubClickListener(EIPOMysubChangeSubActivity activity) {
        this.activity = activity;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.eipo_changesub_tv_return:
			activity.finish();
			break;
		case R.id.eipo_changesub_tv_subscribeselect:
			// 显示认购列表窗口
			activity.popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// The window goes fully transparent while the popup shows, and both popup buttons
			// below set alpha back to 1.
			activity.windowParams.alpha = 0.0f;
			activity.getWindow().setAttributes(activity.windowParams);
			break;
		case R.id.eipo_changesub_ok:
			// 校验
			if (activity.isInputComplete()) {
				activity.startSubmitThread();
			}
			
			break;
		case R.id.eipo_changesub_cancel:
			activity.finish();
			break;

		case R.id.eipo_popupwindow_ok:
			// 撤销认股窗口
			activity.popupWindow.dismiss();
			activity.windowParams.alpha = 1.0f;
			activity.getWindow().setAttributes(activity.windowParams);
			// 填充数据
			try {
				// If this lookup throws, for a bad selectedIndex or a non-Map entry, the exception
				// is printed and fillSubscribeInfo is not called.
				Map popItem = (Map) activity.popupItems.get(activity.selectedIndex);
				
				// 填充
				activity.fillSubscribeInfo(popItem);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.eipo_popupwindow_cancel:
			activity.popupWindow.dismiss();
			activity.windowParams.alpha = 1.0f;
			activity.getWindow().setAttributes(activity.windowParams);
			break;	
		}

	}
}
