/*
 * ListResult holding subscription entries in a public list, which getItems returns directly.
 */
package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.model.ListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 新股认购类
 */
public class SubscribeAmountList extends ListResult {

	public ArrayList items = new ArrayList();
	
	public SubscribeAmountList(){
	}
	
	@Override
	public List getItems() {
		return items;
	}
}
