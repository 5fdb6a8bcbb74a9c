/*
 * Reads photoId and url from one JSON object as text; absent keys keep the "" default.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class IMGLIST
{
	public String photoId = "";
	public String url = "";

	public static IMGLIST fromJson(JSONObject jo) throws JSONException
	{
		IMGLIST localItem = new IMGLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.photoId = jo.optString("photoId");
		localItem.url = jo.optString("url");
		return localItem;
	}
}
