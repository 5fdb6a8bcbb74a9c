/*
 * Parses a lineList array into LOCALSELECTION entries in array order, next to a totalCount text
 * value; absent keys give "" and an empty list.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LOCALSELECTIONLIST
{
	public ArrayList<LOCALSELECTION> lineList = new ArrayList<LOCALSELECTION>();
	public String totalCount = "";

	public static LOCALSELECTIONLIST fromJson(JSONObject jo) throws JSONException
	{
		LOCALSELECTIONLIST localItem = new LOCALSELECTIONLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		JSONArray lineListArray = jo.optJSONArray("lineList");
		if (null != lineListArray)
		{
			for (int i = 0; i < lineListArray.length(); i++)
			{
				// A non-object element makes getJSONObject throw JSONException, which leaves this
				// method with no result.
				localItem.lineList.add(LOCALSELECTION.fromJson(lineListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
