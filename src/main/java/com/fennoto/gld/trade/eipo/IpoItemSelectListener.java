/*
 * Opens EIPOInfoActivity for one row of IpoListAdapter and passes that row's map as the
 * "stockinfo" extra.
 */
package com.fennoto.gld.trade.eipo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.Serializable;

class IpoItemSelectListener implements View.OnClickListener {
	private int position;
	final IpoListAdapter adapter;
	
	public IpoItemSelectListener(IpoListAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = -1;// 被选择的的条目  
        this.position = position;  
	}
	
	@Override
	public void onClick(View v) {
		
	        // adapter.context must be an Activity or this cast throws. A position of -1 opens the
	        // screen without the extra.
	        Intent i = new Intent((Activity)adapter.context, EIPOInfoActivity.class);
	        if(this.position != -1){  
	            i.putExtra("stockinfo", (Serializable)adapter.items.get(position));  
	        }
             
	        adapter.context.startActivity(i);  
			
	}
}
