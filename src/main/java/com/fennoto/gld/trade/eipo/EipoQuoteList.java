/*
 * ListResult whose getItems returns the public items list itself, created empty.
 */
package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.model.ListResult;

import java.util.ArrayList;
import java.util.List;

public class EipoQuoteList extends ListResult {

	public ArrayList items;
	
	public EipoQuoteList(){
		items = new ArrayList();
	}
	
	@Override
	public List getItems() {
		return items;
	}
	
}
