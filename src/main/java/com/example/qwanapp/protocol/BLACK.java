/*
 * Maps one blocked-user JSON object to its id, nickname, icon and block time strings. A null
 * object returns an instance whose four fields are all empty strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BLACK
{
	public String blockUserId = "";
	public String nickname = "";
	public String icon = "";
	public String blockTime = "";

	public static BLACK fromJson(JSONObject jo) throws JSONException
	{
		BLACK localItem = new BLACK();
		if (null == jo)
		{
			return localItem;
		}
		localItem.blockUserId = jo.optString("blockUserId");
		localItem.nickname = jo.optString("nickname");
		localItem.icon = jo.optString("icon");
		localItem.blockTime = jo.optString("blockTime");
		return localItem;
	}
}
