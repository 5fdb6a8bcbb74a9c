/*
 * Reads totalCount as text and turns the lineServiceList array into LOCALSELECTION entries in
 * array order. Apart from its array key, it parses the same way as LOCALSELECTIONLIST.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SELECTIONGOSLIST
{
	public String totalCount = "";
	public ArrayList<LOCALSELECTION> lineServiceList = new ArrayList<LOCALSELECTION>();

	public static SELECTIONGOSLIST fromJson(JSONObject jo) throws JSONException
	{
		SELECTIONGOSLIST localItem = new SELECTIONGOSLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");
		JSONArray lineServiceListArray = jo.optJSONArray("lineServiceList");
		if (null != lineServiceListArray)
		{
			for (int i = 0; i < lineServiceListArray.length(); i++)
			{
				// A non-object element makes getJSONObject throw JSONException and ends the parse.
				localItem.lineServiceList.add(LOCALSELECTION.fromJson(lineServiceListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
