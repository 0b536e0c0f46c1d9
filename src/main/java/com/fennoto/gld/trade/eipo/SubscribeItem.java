/*
 * Plain data row; amount and money fill the subscription popup.
 */
package com.fennoto.gld.trade.eipo;

public class SubscribeItem {

	public String code;
	public String amount; // 申购手数
	public String money; // 申购金额
	public String allottedAmount;
	public String remark;
}
