/*
 * Copies five text values and a list of tag strings out of one JSON object. Every lookup is
 * optional, so an absent key leaves "" and an absent tags value leaves the list empty.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HOMEMEILI
{
	public String localId = "";
	public String icon = "";
	public String nickname = "";
	public String specialTag = "";
	public ArrayList<String> tags = new ArrayList<String>();
	public String grade = "";

	public static HOMEMEILI fromJson(JSONObject jo) throws JSONException
	{
		HOMEMEILI localItem = new HOMEMEILI();
		if (null == jo)
		{
			return localItem;
		}
		localItem.localId = jo.optString("localId");
		localItem.icon = jo.optString("icon");
		localItem.nickname = jo.optString("nickname");
		localItem.specialTag = jo.optString("specialTag");
		localItem.grade = jo.optString("grade");

		// optJSONArray returns null when tags is missing or is not an array, and that case skips
		// the loop.
		JSONArray tagsArray = jo.optJSONArray("tags");
		if (null != tagsArray)
		{
			for (int i = 0; i < tagsArray.length(); i++)
			{
				// Each element becomes text in array order, with duplicates kept; ["a", 3] yields
				// "a" and "3".
				localItem.tags.add(tagsArray.optString(i));
			}
		}
		return localItem;
	}
}
