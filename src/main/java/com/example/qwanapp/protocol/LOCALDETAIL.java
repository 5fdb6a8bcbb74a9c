/*
 * Copies localId, nickname and sex from one JSON object as text; LOCALLIST.fromJson builds one of
 * these for each localList element.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LOCALDETAIL
{
	public String localId = "";
	public String nickname = "";
	public String sex = "";

	public static LOCALDETAIL fromJson(JSONObject jo) throws JSONException
	{
		LOCALDETAIL localItem = new LOCALDETAIL();
		if (null == jo)
		{
			return localItem;
		}
		localItem.localId = jo.optString("localId");
		localItem.nickname = jo.optString("nickname");
		localItem.sex = jo.optString("sex");
		return localItem;
	}
}
