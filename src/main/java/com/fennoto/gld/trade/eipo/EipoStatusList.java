/*
 * ListResult backed by a public ArrayList that starts empty; getItems hands back that same list.
 */
package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.model.ListResult;

import java.util.ArrayList;
import java.util.List;

public class EipoStatusList extends ListResult {

	public ArrayList items;

	public EipoStatusList() {
		super();
		items = new ArrayList();
	}

	@Override
	public List getItems() {
		return this.items;
	}
}
