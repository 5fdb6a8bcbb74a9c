/*
 * Parses a page of local services: totalCount as text and every localList element into a
 * CHOOSELOCALDETAIL, keeping array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CHOOSELOCALLIST
{
	public ArrayList<CHOOSELOCALDETAIL> localList = new ArrayList<CHOOSELOCALDETAIL>();
	public String totalCount = "";

	public static CHOOSELOCALLIST fromJson(JSONObject jo) throws JSONException
	{
		CHOOSELOCALLIST localItem = new CHOOSELOCALLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		JSONArray localListArray = jo.optJSONArray("localList");
		if (null != localListArray)
		{
			for (int i = 0; i < localListArray.length(); i++)
			{
				// getJSONObject throws JSONException for a non-object element, stopping the whole
				// parse.
				localItem.localList.add(CHOOSELOCALDETAIL.fromJson(localListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
