/*
 * Reads a banner's image and linkAddress strings from JSON, leaving empty strings when the object
 * is null or a key is missing.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BANNER
{
	public String image = "";
	public String linkAddress = "";

	public static BANNER fromJson(JSONObject jo) throws JSONException
	{
		BANNER localItem = new BANNER();
		if (null == jo)
		{
			return localItem;
		}
		localItem.image = jo.optString("image");
		localItem.linkAddress = jo.optString("linkAddress");
		return localItem;
	}
}
