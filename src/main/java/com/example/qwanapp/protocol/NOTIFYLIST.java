/*
 * Parses a notifyList array into NOTIFY entries in array order through NOTIFY.fromJson, and reads
 * totalCount as text; absent keys give "" and an empty list.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NOTIFYLIST
{
	public ArrayList<NOTIFY> notifyList = new ArrayList<NOTIFY>();
	public String totalCount = "";

	public static NOTIFYLIST fromJson(JSONObject jo) throws JSONException
	{
		NOTIFYLIST localItem = new NOTIFYLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		JSONArray notifyListArray = jo.optJSONArray("notifyList");
		if (null != notifyListArray)
		{
			for (int i = 0; i < notifyListArray.length(); i++)
			{
				// A non-object element makes getJSONObject throw JSONException, ending the parse.
				localItem.notifyList.add(NOTIFY.fromJson(notifyListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
