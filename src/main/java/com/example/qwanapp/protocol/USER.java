/*
 * Builds a user record from one JSON object. Thirteen text fields come first, then three arrays,
 * userTags, systemTags and tags, each turned into USERTAGS entries by USERTAGS.fromJson. Each
 * array fills its own list in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USER
{
	public String userType = "";
	public String icon = "";
	public String nickname = "";
	public String serviceCity = "";
	public String serviceCityDesc = "";
	public String photoCount = "";
	public String birthday = "";
	public String sex = "";
	public String occupation = "";
	public String hometown = "";
	public String areaId = "";
	public String language = "";
	public String description = "";
	/**
	 * The three lists share one element type but are filled independently. Nothing merges or
	 * deduplicates them, so an entry sent in two arrays appears in both lists.
	 */
	public ArrayList<USERTAGS> userTags = new ArrayList<USERTAGS>();
	public ArrayList<USERTAGS> systemTags = new ArrayList<USERTAGS>();
	public ArrayList<USERTAGS> tags = new ArrayList<USERTAGS>();

	public static USER fromJson(JSONObject jo) throws JSONException
	{
		USER localItem = new USER();
		if (null == jo)
		{
			return localItem;
		}
		localItem.userType = jo.optString("userType");
		localItem.icon = jo.optString("icon");
		localItem.nickname = jo.optString("nickname");
		localItem.serviceCity = jo.optString("serviceCity");
		localItem.serviceCityDesc = jo.optString("serviceCityDesc");
		// photoCount is kept as text. It is not checked against any photo list, because this class
		// holds none.
		localItem.photoCount = jo.optString("photoCount");
		localItem.birthday = jo.optString("birthday");
		localItem.sex = jo.optString("sex");
		localItem.occupation = jo.optString("occupation");
		localItem.hometown = jo.optString("hometown");
		localItem.areaId = jo.optString("areaId");
		localItem.language = jo.optString("language");
		localItem.description = jo.optString("description");

		// Each array is optional on its own. A missing userTags leaves that list empty, and the
		// later arrays are still read.
		JSONArray userTagsArray = jo.optJSONArray("userTags");
		if (null != userTagsArray)
		{
			for (int i = 0; i < userTagsArray.length(); i++)
			{
				localItem.userTags.add(USERTAGS.fromJson(userTagsArray.getJSONObject(i)));
			}
		}

		// If any element in these arrays is not an object, getJSONObject throws JSONException. The
		// lists already filled are lost, because the record is never returned.
		JSONArray systemTagsArray = jo.optJSONArray("systemTags");
		if (null != systemTagsArray)
		{
			for (int i = 0; i < systemTagsArray.length(); i++)
			{
				localItem.systemTags.add(USERTAGS.fromJson(systemTagsArray.getJSONObject(i)));
			}
		}

		JSONArray tagsArray = jo.optJSONArray("tags");
		if (null != tagsArray)
		{
			for (int i = 0; i < tagsArray.length(); i++)
			{
				localItem.tags.add(USERTAGS.fromJson(tagsArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
