/*
 * Holds the rows of the account-funds answer and picks out the row of one currency.
 */
package com.fennoto.gld.trade.model;

import java.util.ArrayList;
import java.util.List;

public class AccountInfo extends ListResult {

	public ArrayList items = new ArrayList();

	@Override
	public List getItems() {
		return items;
	}

	/**
	 * The row of the given currency, or an empty row when the answer has none.
	 */
	public CashRow findFunds(String ccy) {
		for (int i = 0; i < items.size(); i++) {
			CashRow row = (CashRow) items.get(i);
			if (row.ccyCode != null && row.ccyCode.equals(ccy)) {
				return row;
			}
		}
		// Callers get a row whose fields are all null rather than null itself, so they can read
		// fields without a null check.
		return new CashRow();
	}
}
