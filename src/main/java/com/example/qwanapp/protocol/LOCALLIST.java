/*
 * Parses a localList array into LOCALDETAIL entries in array order, handing each element to
 * LOCALDETAIL.fromJson, and reads a totalCount value beside it.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOCALLIST
{
	public ArrayList<LOCALDETAIL> localList = new ArrayList<LOCALDETAIL>();
	public String totalCount = "";

	public static LOCALLIST fromJson(JSONObject jo) throws JSONException
	{
		LOCALLIST localItem = new LOCALLIST();
		if (null == jo)
		{
			return localItem;
		}
		// totalCount stays text and is "" when absent, so code that needs a number must parse it
		// and handle that case.
		localItem.totalCount = jo.optString("totalCount");

		JSONArray localListArray = jo.optJSONArray("localList");
		if (null != localListArray)
		{
			for (int i = 0; i < localListArray.length(); i++)
			{
				// A non-object element makes getJSONObject throw JSONException, which ends the
				// parse.
				localItem.localList.add(LOCALDETAIL.fromJson(localListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
