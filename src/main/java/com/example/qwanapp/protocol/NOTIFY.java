/*
 * Copies title, content and createTime from one JSON object as text. createTime is not parsed into
 * a date, so it keeps whatever format was sent.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class NOTIFY
{
	public String title = "";
	public String content = "";
	public String createTime = "";

	public static NOTIFY fromJson(JSONObject jo) throws JSONException
	{
		NOTIFY localItem = new NOTIFY();
		if (null == jo)
		{
			return localItem;
		}
		localItem.title = jo.optString("title");
		localItem.content = jo.optString("content");
		localItem.createTime = jo.optString("createTime");
		return localItem;
	}
}
