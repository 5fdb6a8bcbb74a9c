/*
 * Turns one travel-post JSON object into text fields about the post and its author plus two string
 * lists, travelTags and imageList. Scalar keys are read with optString first, then each array is
 * copied element by element in order. A null object returns an instance with every string empty
 * and both lists empty.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FINDDATA
{
	public String travelDynamicId = "";
	public String icon = "";
	public String nickname = "";
	public String sex = "";
	public String birthday = "";
	public String releaseTime = "";
	public String content = "";
	public String location = "";
	/**
	 * Filled from JSON arrays of plain values rather than objects, unlike the list classes that
	 * parse nested objects.
	 */
	public ArrayList<String> travelTags = new ArrayList<String>();
	public ArrayList<String> imageList = new ArrayList<String>();
	public String pageView = "";
	public String commentCount = "";
	public String targetUserId = "";
	public String targetUserType = "";
	public String travelTime = "";
	public String areaName = "";
	public String areaId = "";

	public static FINDDATA fromJson(JSONObject jo) throws JSONException
	{
		FINDDATA localItem = new FINDDATA();
		if (null == jo)
		{
			return localItem;
		}
		localItem.travelDynamicId = jo.optString("travelDynamicId");
		localItem.icon = jo.optString("icon");
		localItem.nickname = jo.optString("nickname");
		localItem.sex = jo.optString("sex");
		localItem.birthday = jo.optString("birthday");
		localItem.releaseTime = jo.optString("releaseTime");
		localItem.content = jo.optString("content");
		localItem.location = jo.optString("location");
		localItem.pageView = jo.optString("pageView");
		localItem.commentCount = jo.optString("commentCount");
		localItem.targetUserId = jo.optString("targetUserId");
		localItem.targetUserType = jo.optString("targetUserType");
		localItem.travelTime = jo.optString("travelTime");
		localItem.areaName = jo.optString("areaName");
		localItem.areaId = jo.optString("areaId");

		JSONArray travelTagsArray = jo.optJSONArray("travelTags");
		if (null != travelTagsArray)
		{
			for (int i = 0; i < travelTagsArray.length(); i++)
			{
				// optString turns each element into text, so a non-string element becomes its
				// string form.
				localItem.travelTags.add(travelTagsArray.optString(i));
			}
		}

		JSONArray imageListArray = jo.optJSONArray("imageList");
		// A missing imageList leaves the list empty rather than failing.
		if (null != imageListArray)
		{
			for (int i = 0; i < imageListArray.length(); i++)
			{
				localItem.imageList.add(imageListArray.optString(i));
			}
		}
		return localItem;
	}
}
