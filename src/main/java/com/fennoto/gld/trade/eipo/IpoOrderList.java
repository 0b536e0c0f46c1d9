/*
 * ListResult of order rows; EipoSubmitDialog reads items.get(0) as an EipoOrderBookRow.
 */
package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.model.ListResult;

import java.util.ArrayList;
import java.util.List;

public class IpoOrderList extends ListResult {

	public ArrayList items;
	
	public IpoOrderList(){
		items = new ArrayList();
	}
	
	@Override
	public List getItems() {
		return items;
	}

}
