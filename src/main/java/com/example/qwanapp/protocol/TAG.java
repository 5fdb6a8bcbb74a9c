/*
 * Reads tagId and tagName from one JSON object as text, the same way FINDTAG does; absent keys
 * leave "".
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TAG
{
	public String tagId = "";
	public String tagName = "";

	public static TAG fromJson(JSONObject jo) throws JSONException
	{
		TAG localItem = new TAG();
		if (null == jo)
		{
			return localItem;
		}
		localItem.tagId = jo.optString("tagId");
		localItem.tagName = jo.optString("tagName");
		return localItem;
	}
}
