/*
 * A bare data row for one fund account, all fields kept as strings.
 */
package com.fennoto.gld.trade.model;

public class BankAccountRow {

	public String fundAccount;
	public String branchNo;
	public String clientRights;
	public String restriction;
	public String accountType;
}
