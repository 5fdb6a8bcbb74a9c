/*
 * Reads a version record from JSON into four strings, versionCode included, with no numeric
 * parsing. fromJson uses optString for each key, so missing keys stay empty and a null object
 * gives an all-empty VERSION.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class VERSION
{
	public String versionCode = "";
	public String versionName = "";
	public String downloadUrl = "";
	public String description = "";

	public static VERSION fromJson(JSONObject jo) throws JSONException
	{
		VERSION localItem = new VERSION();
		if (null == jo)
		{
			return localItem;
		}
		localItem.versionCode = jo.optString("versionCode");
		localItem.versionName = jo.optString("versionName");
		localItem.downloadUrl = jo.optString("downloadUrl");
		localItem.description = jo.optString("description");
		return localItem;
	}
}
