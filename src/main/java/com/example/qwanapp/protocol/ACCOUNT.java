/*
 * Holds balance and bank card text parsed from a JSON object; a null object or missing key leaves
 * empty strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ACCOUNT
{
	public String balance = "";
	public String bankCard = "";

	public static ACCOUNT fromJson(JSONObject jo) throws JSONException
	{
		ACCOUNT localItem = new ACCOUNT();
		if (null == jo)
		{
			return localItem;
		}
		localItem.balance = jo.optString("balance");
		localItem.bankCard = jo.optString("bankCard");
		return localItem;
	}
}
