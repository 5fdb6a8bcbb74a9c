/*
 * Reads a collected item's serviceId and name from JSON into strings, empty when the object is
 * null or a key is missing.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class COLLECTSELECTION
{
	public String serviceId = "";
	public String name = "";

	public static COLLECTSELECTION fromJson(JSONObject jo) throws JSONException
	{
		COLLECTSELECTION localItem = new COLLECTSELECTION();
		if (null == jo)
		{
			return localItem;
		}
		localItem.serviceId = jo.optString("serviceId");
		localItem.name = jo.optString("name");
		return localItem;
	}
}
