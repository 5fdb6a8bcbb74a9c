/*
 * Builds a record from one JSON object. Thirteen text fields are copied with optString under keys
 * named like the fields, then the photoList array is turned into IMGLIST entries through
 * IMGLIST.fromJson. Missing keys give "", and a missing photoList gives an empty list.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INDIGENEDETAIL
{
	public String userType = "";
	public String nickname = "";
	public String icon = "";
	public String background = "";
	public String sex = "";
	public String birthday = "";
	public String number = "";
	public String occupation = "";
	public String hometown = "";
	public String language = "";
	public String focusCount = "";
	public String serviceCity = "";
	public String serviceCityDesc = "";
	public ArrayList<IMGLIST> photoList = new ArrayList<IMGLIST>();

	public static INDIGENEDETAIL fromJson(JSONObject jo) throws JSONException
	{
		INDIGENEDETAIL localItem = new INDIGENEDETAIL();
		if (null == jo)
		{
			return localItem;
		}
		localItem.userType = jo.optString("userType");
		localItem.nickname = jo.optString("nickname");
		localItem.icon = jo.optString("icon");
		localItem.background = jo.optString("background");
		localItem.sex = jo.optString("sex");
		localItem.birthday = jo.optString("birthday");
		localItem.number = jo.optString("number");
		localItem.occupation = jo.optString("occupation");
		localItem.hometown = jo.optString("hometown");
		localItem.language = jo.optString("language");
		// focusCount stays text; a JSON number such as 12 is stored as "12".
		localItem.focusCount = jo.optString("focusCount");
		localItem.serviceCity = jo.optString("serviceCity");
		localItem.serviceCityDesc = jo.optString("serviceCityDesc");

		// Photos are parsed only after all text fields. getJSONObject throws JSONException on any
		// element that is not an object, so one bad entry ends the parse and the caller gets no
		// record at all.
		JSONArray photoListArray = jo.optJSONArray("photoList");
		if (null != photoListArray)
		{
			for (int i = 0; i < photoListArray.length(); i++)
			{
				localItem.photoList.add(IMGLIST.fromJson(photoListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
