/*
 * The login answer: a SimpleResult plus the client's accounts, name, rights, branch and last
 * login, all as strings.
 */
package com.fennoto.gld.trade.model;

public class LoginResult extends SimpleResult {

	public String marketAccount;
	public String defaultAccount;
	public String clientName;
	public String clientRights;
	public String lastLogin;
	public String stationId;
	public String branchNo;
	public String accountType;
}
