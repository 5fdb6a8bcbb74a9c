/*
 * Parses a code and its description from JSON into strings, empty when the object is null or a key
 * absent.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CARLEVEL
{
	public String code = "";
	public String desc = "";

	public static CARLEVEL fromJson(JSONObject jo) throws JSONException
	{
		CARLEVEL localItem = new CARLEVEL();
		if (null == jo)
		{
			return localItem;
		}
		localItem.code = jo.optString("code");
		localItem.desc = jo.optString("desc");
		return localItem;
	}
}
