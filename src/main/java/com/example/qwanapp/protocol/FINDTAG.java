/*
 * Turns one JSON object into an entry holding tagId and tagName as text.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class FINDTAG
{
	public String tagId = "";
	public String tagName = "";

	public static FINDTAG fromJson(JSONObject jo) throws JSONException
	{
		FINDTAG localItem = new FINDTAG();
		// A null object gives an instance whose two fields keep their "" defaults.
		if (null == jo)
		{
			return localItem;
		}
		localItem.tagId = jo.optString("tagId");
		localItem.tagName = jo.optString("tagName");
		return localItem;
	}
}
