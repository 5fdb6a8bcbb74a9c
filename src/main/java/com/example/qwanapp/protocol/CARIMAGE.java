/*
 * Reads an image's type and url strings from JSON; a null object gives empty strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CARIMAGE
{
	public String type = "";
	public String url = "";

	public static CARIMAGE fromJson(JSONObject jo) throws JSONException
	{
		CARIMAGE localItem = new CARIMAGE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.type = jo.optString("type");
		localItem.url = jo.optString("url");
		return localItem;
	}
}
