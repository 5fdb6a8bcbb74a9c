/*
 * Holds one area's id and name parsed from JSON, both empty strings when the object is null.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CITYLIST
{
	public String areaId = "";
	public String name = "";

	public static CITYLIST fromJson(JSONObject jo) throws JSONException
	{
		CITYLIST localItem = new CITYLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.areaId = jo.optString("areaId");
		localItem.name = jo.optString("name");
		return localItem;
	}
}
