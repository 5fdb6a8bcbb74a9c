/*
 * Parses a page of collected items: totalCount as text, and the array under lineServiceList, each
 * element through COLLECTSELECTION.fromJson.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class COLLECTSELECTIONLIST
{
	public ArrayList<COLLECTSELECTION> lineServiceList = new ArrayList<COLLECTSELECTION>();
	public String totalCount = "";

	public static COLLECTSELECTIONLIST fromJson(JSONObject jo) throws JSONException
	{
		COLLECTSELECTIONLIST localItem = new COLLECTSELECTIONLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		// The key is lineServiceList rather than one matching the class name; when absent the list
		// stays empty.
		JSONArray lineServiceListArray = jo.optJSONArray("lineServiceList");
		if (null != lineServiceListArray)
		{
			for (int i = 0; i < lineServiceListArray.length(); i++)
			{
				localItem.lineServiceList.add(COLLECTSELECTION.fromJson(lineServiceListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
