package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ESTIMATE
{
	public String nickName = "";
	public String content = "";

	public static ESTIMATE fromJson(JSONObject jo) throws JSONException
	{
		ESTIMATE localItem = new ESTIMATE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.nickName = jo.optString("nickName");
		localItem.content = jo.optString("content");
		return localItem;
	}
}
