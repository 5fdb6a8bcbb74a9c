/*
 * Copies nickname and content as text out of one JSON object; a null object or an absent key
 * leaves "" in place.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HOTESTIMATE
{
	public String nickname = "";
	public String content = "";

	public static HOTESTIMATE fromJson(JSONObject jo) throws JSONException
	{
		HOTESTIMATE localItem = new HOTESTIMATE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.nickname = jo.optString("nickname");
		localItem.content = jo.optString("content");
		return localItem;
	}
}
