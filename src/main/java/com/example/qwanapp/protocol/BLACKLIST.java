/*
 * Parses a page of blocked users: totalCount as text and each blackList element through
 * BLACK.fromJson, in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLACKLIST
{
	public ArrayList<BLACK> blackList = new ArrayList<BLACK>();
	public String totalCount = "";

	public static BLACKLIST fromJson(JSONObject jo) throws JSONException
	{
		BLACKLIST localItem = new BLACKLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		// Without a blackList array the list stays empty while totalCount is still read.
		JSONArray blackListArray = jo.optJSONArray("blackList");
		if (null != blackListArray)
		{
			for (int i = 0; i < blackListArray.length(); i++)
			{
				localItem.blackList.add(BLACK.fromJson(blackListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
