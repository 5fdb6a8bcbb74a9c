/*
 * Copies six text values from one JSON object and collects the imgList array as a list of strings
 * in array order; absent keys give "" and an empty list.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRAVELDYNAMIC
{
	public String travelDynamicId = "";
	public String releaseTime = "";
	public String content = "";
	public ArrayList<String> imgList = new ArrayList<String>();
	public String location = "";
	/**
	 * pageView and commentCount stay text; a JSON number 42 becomes "42".
	 */
	public String pageView = "";
	public String commentCount = "";

	public static TRAVELDYNAMIC fromJson(JSONObject jo) throws JSONException
	{
		TRAVELDYNAMIC localItem = new TRAVELDYNAMIC();
		if (null == jo)
		{
			return localItem;
		}
		localItem.travelDynamicId = jo.optString("travelDynamicId");
		localItem.releaseTime = jo.optString("releaseTime");
		localItem.content = jo.optString("content");
		localItem.location = jo.optString("location");
		localItem.pageView = jo.optString("pageView");
		localItem.commentCount = jo.optString("commentCount");

		// imgList elements are read with optString rather than getJSONObject, so no element type
		// throws here; a number 5 becomes "5".
		JSONArray imgListArray = jo.optJSONArray("imgList");
		if (null != imgListArray)
		{
			for (int i = 0; i < imgListArray.length(); i++)
			{
				localItem.imgList.add(imgListArray.optString(i));
			}
		}
		return localItem;
	}
}
