/*
 * Handles the subscription detail screen's buttons. Return closes it. Change and delete act only
 * when apply_type is "0"; a "1" shows a toast, and any other or missing value does nothing.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.fennoto.gld.R;

import java.io.Serializable;

class MySubClickListener implements View.OnClickListener {
	final EIPOMySubStockInfo activity;
	MySubClickListener(EIPOMySubStockInfo activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.eipo_mysub_stockinfo_tv_return: // 返回

			activity.finish();
			
			break;
		case R.id.eipo_mysub_stockinfo_bt_changesub:
			// 仅 apply_type 为 0 时可修改
			
			if("0".equals( activity.stockInfo.get("apply_type")) ){
				
				
				// The whole stockInfo map is passed to the change screen as the "stockinfo" extra.
				Intent i = new Intent(activity, EIPOMysubChangeSubActivity.class);	
				i.putExtra("stockinfo",(Serializable) activity.stockInfo);  
				activity.startActivity(i);
				
			}else if("1".equals( activity.stockInfo.get("apply_type")) ){
				
				// 指令不能改变,请联系交易部 
				String note ="指令不能更改,请联系交易部";
				Toast.makeText(activity,note, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.eipo_mysub_stockinfo_bt_delsub:
			// 仅 apply_type 为 0 时可删除
			if("0".equals( activity.stockInfo.get("apply_type")) ){
				// No request is made from this click; it only calls showDeleteConfirm.
				activity.showDeleteConfirm();
			}else if("1".equals( activity.stockInfo.get("apply_type")) ){
				// 指令不能改变,请联系交易部 
				String note ="指令不能更改,请联系交易部";
				Toast.makeText(activity,note, Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
		
	}

}
