/*
 * Result of the account-list query; getItems hands back the raw items list itself.
 */
package com.fennoto.gld.trade.model;

import java.util.ArrayList;
import java.util.List;

public class AccountListResult extends ListResult {

	public ArrayList items = new ArrayList();

	@Override
	public List getItems() {
		return items;
	}
}
