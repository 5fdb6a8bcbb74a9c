/*
 * Parses a lineTemplateList array into SELECTION entries in array order and reads totalCount as
 * text; absent keys give "" and an empty list.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SELECTIONLIST
{
	public ArrayList<SELECTION> lineTemplateList = new ArrayList<SELECTION>();
	public String totalCount = "";

	public static SELECTIONLIST fromJson(JSONObject jo) throws JSONException
	{
		SELECTIONLIST localItem = new SELECTIONLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		JSONArray lineTemplateListArray = jo.optJSONArray("lineTemplateList");
		if (null != lineTemplateListArray)
		{
			for (int i = 0; i < lineTemplateListArray.length(); i++)
			{
				// Each element goes through SELECTION.fromJson, which also parses its own
				// localList, so a non-object element at either level aborts the whole list.
				localItem.lineTemplateList.add(SELECTION.fromJson(lineTemplateListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
