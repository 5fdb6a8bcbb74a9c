/*
 * Holds a user's id, icon and nickName parsed from JSON, and is Serializable so an instance can be
 * stored or passed whole; null input gives empty fields.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EASEUSER implements Serializable
{
	public String userId = "";
	public String icon = "";
	public String nickName = "";

	public static EASEUSER fromJson(JSONObject jo) throws JSONException
	{
		EASEUSER localItem = new EASEUSER();
		if (null == jo)
		{
			return localItem;
		}
		localItem.userId = jo.optString("userId");
		localItem.icon = jo.optString("icon");
		localItem.nickName = jo.optString("nickName");
		return localItem;
	}
}
