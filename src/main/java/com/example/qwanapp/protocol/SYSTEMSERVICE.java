/*
 * Reads only contentName from one JSON object; SERVICE.fromJson builds one of these for each
 * serviceContentList element.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SYSTEMSERVICE
{
	public String contentName = "";

	public static SYSTEMSERVICE fromJson(JSONObject jo) throws JSONException
	{
		SYSTEMSERVICE localItem = new SYSTEMSERVICE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.contentName = jo.optString("contentName");
		return localItem;
	}
}
