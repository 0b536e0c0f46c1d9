/*
 * Binds the IPO list. Each row is a map whose stockname, stockcode, startsubscribedate and
 * eiposubscribeenddate values fill four text views. Each row's select button gets an
 * IpoItemSelectListener for that position. Rows are inflated once and reused when a recycled view
 * is passed back.
 */
package com.fennoto.gld.trade.eipo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.gld.R;

import java.util.ArrayList;
import java.util.Map;

public class IpoListAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Starts empty, so getCount returns 0 before setItems. setItems replaces this reference with
	 * the caller's list.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Holds the map of the row most recently bound by getView and is replaced on each call.
	 */
	Map currentItem;
	
	public IpoListAdapter(Context context) {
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
	public long getItemId(int index) {
		// Row ids are just positions, so they shift whenever the list changes.
		return index;
	}

	private int selectedPosition = -1;// 选中的位置  
	
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		LinearLayout listItemView;
		if (view != null)
			listItemView = (LinearLayout) view;
		else
			listItemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gld_trade_eipo_ipo_listitem, null);
		
		TextView stockNameView = (TextView) listItemView.findViewById(R.id.ipo_listitem_stockname);
		TextView startsubscripedatetv = (TextView) listItemView.findViewById(R.id.ipo_listitem_startsubscripedate);
		TextView eiposubscripeenddate= (TextView) listItemView.findViewById(R.id.ipo_listitem_eiposubscripeenddate);
		TextView stockcode= (TextView) listItemView.findViewById(R.id.ipo_listitem_stockcode);
		
		currentItem = (Map) getItem(position);
		// Each value is cast to CharSequence, so the map must hold strings or null under these
		// keys.
		stockNameView.setText((CharSequence)currentItem.get("stockname"));
		stockNameView.setSelected(true);//获取焦点
		stockcode.setText((CharSequence)currentItem.get("stockcode"));
		startsubscripedatetv.setText((CharSequence)currentItem.get("startsubscribedate"));
		eiposubscripeenddate.setText( (CharSequence)currentItem.get("eiposubscribeenddate") );
		
		
		 this.selectedPosition = position;
		 //监听button的事件  
		 Button selectButton=(Button)listItemView.findViewById(R.id.ipo_listitem_selectButton);
		 // A new listener is set on every bind, so a recycled row's button opens the position the
		 // row now shows.
		 selectButton.setOnClickListener(new IpoItemSelectListener(this,position));
		
		return listItemView;
	}
}
