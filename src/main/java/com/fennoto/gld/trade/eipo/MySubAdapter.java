/*
 * Binds the user's subscription list. Each row is a map whose stockcode, deposit_amount and
 * apply_qty values fill three text views, and whose status_check code picks a state label. Rows
 * are inflated once and reused when a recycled view is passed back.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.gld.R;

import java.util.ArrayList;
import java.util.Map;

public class MySubAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Starts empty, so getCount is 0 until setItems supplies the caller's list.
	 */
	private ArrayList items = new ArrayList();
	
	public MySubAdapter(Context context) {
		this.context = context;
	}
	
	public void setItems(ArrayList items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int index) {
		return items.get(index);
	}
	
	@Override
	public long getItemId(int idx) {
		return idx;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup vg) {
		LinearLayout listItemView;
		if (view != null)
			listItemView = (LinearLayout) view;
		else
			listItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gld_trade_eipo_mysubscribe_listitem, null);
		
		TextView stockNameView = (TextView) listItemView.findViewById(R.id.mysubscribe_listitem_stockname);
		TextView needCashView = (TextView) listItemView.findViewById(R.id.mysubscribe_listitem_needcash);
		TextView amountsView = (TextView) listItemView.findViewById(R.id.mysubscribe_listitem_amounts);
		TextView stateView = (TextView) listItemView.findViewById(R.id.mysubscribe_listitem_state);
		
		Map item = (Map) getItem(position);
		// stockNameView shows the stockcode value. Each value must be a CharSequence or null, or
		// the cast throws.
		stockNameView.setText((CharSequence)item.get("stockcode"));
		needCashView.setText((CharSequence)item.get("deposit_amount"));
		amountsView.setText((CharSequence)item.get("apply_qty") );
		
		
		// Only O, A and R have labels. Any other status_check leaves the state empty.
		if("O".equals( item.get("status_check") )){
			stateView.setText("原始");
		}else if("A".equals( item.get("status_check") )){
			stateView.setText("接受");
		}else if("R".equals( item.get("status_check") )){
			stateView.setText("拒绝");
		}else{
			// Clearing the label matters because a recycled row would otherwise keep the previous
			// row's state text.
			stateView.setText("");
		}
		
		
		
		
		return listItemView;
	}
}
