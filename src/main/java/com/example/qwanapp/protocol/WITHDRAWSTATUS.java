/*
 * Reads a withdrawal status reply into a result code and its description, both strings read with
 * optString, so null input or absent keys leave them empty.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WITHDRAWSTATUS
{
	public String resultCode = "";
	public String resultCodeDesc = "";

	public static WITHDRAWSTATUS fromJson(JSONObject jo) throws JSONException
	{
		WITHDRAWSTATUS localItem = new WITHDRAWSTATUS();
		if (null == jo)
		{
			return localItem;
		}
		localItem.resultCode = jo.optString("resultCode");
		localItem.resultCodeDesc = jo.optString("resultCodeDesc");
		return localItem;
	}
}
