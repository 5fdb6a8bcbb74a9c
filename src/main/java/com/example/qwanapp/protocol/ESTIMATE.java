/*
 * Reads a nickname and content pair from JSON, leaving empty strings for a null object or a
 * missing key.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ESTIMATE
{
	public String nickname = "";
	public String content = "";

	public static ESTIMATE fromJson(JSONObject jo) throws JSONException
	{
		ESTIMATE localItem = new ESTIMATE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.nickname = jo.optString("nickname");
		localItem.content = jo.optString("content");
		return localItem;
	}
}
