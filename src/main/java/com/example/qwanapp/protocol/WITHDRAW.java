/*
 * Reads a withdrawal reply into its trade number and balance, both kept as strings. Null input or
 * missing keys leave them empty.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WITHDRAW
{
	public String outTradeNo = "";
	public String balance = "";

	public static WITHDRAW fromJson(JSONObject jo) throws JSONException
	{
		WITHDRAW localItem = new WITHDRAW();
		if (null == jo)
		{
			return localItem;
		}
		localItem.outTradeNo = jo.optString("outTradeNo");
		localItem.balance = jo.optString("balance");
		return localItem;
	}
}
