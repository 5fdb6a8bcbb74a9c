/*
 * Copies eight text fields from one JSON object. type is kept as raw text and nothing here
 * branches on it, so any handling by kind must read it after parsing.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class USERMESSAGE
{
	public String nickname = "";
	public String icon = "";
	public String commentContent = "";
	public String createTime = "";
	public String type = "";
	/**
	 * Read under the same key name as TRAVELDYNAMIC's travelDynamicId, so the two values can be
	 * compared directly as strings.
	 */
	public String travelDynamicId = "";
	public String content = "";
	public String image = "";

	public static USERMESSAGE fromJson(JSONObject jo) throws JSONException
	{
		USERMESSAGE localItem = new USERMESSAGE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.nickname = jo.optString("nickname");
		localItem.icon = jo.optString("icon");
		localItem.commentContent = jo.optString("commentContent");
		localItem.createTime = jo.optString("createTime");
		localItem.type = jo.optString("type");
		localItem.travelDynamicId = jo.optString("travelDynamicId");
		localItem.content = jo.optString("content");
		localItem.image = jo.optString("image");
		return localItem;
	}
}
