/*
 * Reads only trade_state from one JSON object as text, so callers must compare it as a string; an
 * absent key gives "".
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PAYSTATUS
{
	public String trade_state = "";

	public static PAYSTATUS fromJson(JSONObject jo) throws JSONException
	{
		PAYSTATUS localItem = new PAYSTATUS();
		if (null == jo)
		{
			return localItem;
		}
		localItem.trade_state = jo.optString("trade_state");
		return localItem;
	}
}
