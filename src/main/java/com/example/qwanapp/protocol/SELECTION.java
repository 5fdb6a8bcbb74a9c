/*
 * Builds one entry from five text fields and a localList array whose elements become HOMEMEILI
 * items through HOMEMEILI.fromJson, in array order. SELECTIONLIST builds its list from this type.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SELECTION
{
	public String id = "";
	public String name = "";
	public String indexCover = "";
	/**
	 * topicTags is kept as a single string; it is not split into a list the way HOMEMEILI.tags is.
	 */
	public String topicTags = "";
	public String description = "";
	public ArrayList<HOMEMEILI> localList = new ArrayList<HOMEMEILI>();

	public static SELECTION fromJson(JSONObject jo) throws JSONException
	{
		SELECTION localItem = new SELECTION();
		if (null == jo)
		{
			return localItem;
		}
		localItem.id = jo.optString("id");
		localItem.name = jo.optString("name");
		localItem.indexCover = jo.optString("indexCover");
		localItem.topicTags = jo.optString("topicTags");
		localItem.description = jo.optString("description");

		JSONArray localListArray = jo.optJSONArray("localList");
		if (null != localListArray)
		{
			for (int i = 0; i < localListArray.length(); i++)
			{
				// A non-object element makes getJSONObject throw JSONException, so no partial
				// entry is returned.
				localItem.localList.add(HOMEMEILI.fromJson(localListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
