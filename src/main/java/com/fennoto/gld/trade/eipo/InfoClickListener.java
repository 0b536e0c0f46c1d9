/*
 * Handles the two buttons of the IPO info screen. Return finishes it, and continue opens
 * EIPOConfirmAreaActivity with no extras, leaving this screen on the back stack.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Intent;
import android.view.View;

import com.fennoto.gld.R;

class InfoClickListener implements View.OnClickListener {
	final EIPOInfoActivity activity;
	InfoClickListener(EIPOInfoActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		// 返回按钮
		if(v.getId()==R.id.eipo_info_tv_return){
			activity.finish();
		}else if(v.getId()==R.id.eipo_info_bt_continue){
			Intent i = new Intent(activity, EIPOConfirmAreaActivity.class);
			 
			activity.startActivity(i); 
		}
		
		
	}

}
