/*
 * Reads nickname and content from one JSON object as text, with the same steps as HOTESTIMATE and
 * "" for any absent key.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LOCALESTIMATE
{
	public String nickname = "";
	public String content = "";

	public static LOCALESTIMATE fromJson(JSONObject jo) throws JSONException
	{
		LOCALESTIMATE localItem = new LOCALESTIMATE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.nickname = jo.optString("nickname");
		localItem.content = jo.optString("content");
		return localItem;
	}
}
