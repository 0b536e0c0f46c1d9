/*
 * Routes taps on the subscription-entry screen. Return and cancel close it, the select field opens
 * the subscription popup, and ok shows the confirm dialog only after validateFunds passes. The
 * popup buttons close the popup, and popup ok also fills the form from the chosen row.
 */
package com.fennoto.gld.trade.eipo;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.fennoto.gld.R;

import java.util.Map;

class FillInfoClickListener implements View.OnClickListener {

	final EIPOFillInfoActivity activity;
	FillInfoClickListener(EIPOFillInfoActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.eipo_fillinfo_tv_return:
			activity.finish();
			break;
		case  R.id.eipo_fillinfo_tv_subscribeselect:
			// 显示认购列表窗口
			activity.popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// The window goes fully transparent while the popup shows, and both popup buttons
			// restore alpha to 1.
			activity.windowParams.alpha = 0.0f;
			activity.getWindow().setAttributes(activity.windowParams);
			break;
		case  R.id.eipo_fillinfo_ok:
			if (activity.validateFunds()) {
				activity.showConfirmDialog();
			}
			
			break;
		case  R.id.eipo_fillinfo_cancel:
			activity.finish();
			break;

		case R.id.eipo_popupwindow_ok:
			// 撤销认股窗口
			activity.popupWindow.dismiss();
			activity.windowParams.alpha = 1.0f;
			activity.getWindow().setAttributes(activity.windowParams);
			// 填充数据
			try {
				// selectedIndex is set by FillInfoItemClickListener when a row is tapped. If this
				// lookup throws, the exception is printed and fillFromMap is not called.
				Map popItem = (Map) activity.subscribeItems.get(activity.selectedIndex);
				activity.fillFromMap(popItem);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.eipo_popupwindow_cancel:
			activity.popupWindow.dismiss();
			activity.windowParams.alpha = 1.0f;
			activity.getWindow().setAttributes(activity.windowParams);
			break;
			
		case R.id.eipo_submit_subscribe:
			Toast.makeText(activity, "点击了认购", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.eipo_submit_subscribestate:
			Toast.makeText(activity, "点击了认购状况", Toast.LENGTH_SHORT).show();
			
			break;
		}
		
	}

}
