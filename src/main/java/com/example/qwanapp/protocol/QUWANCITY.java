/*
 * Wraps the cityList array as a list of CITYLIST entries in array order, each built by
 * CITYLIST.fromJson. Unlike the other list wrappers, it reads no totalCount.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QUWANCITY
{
	public ArrayList<CITYLIST> cityList = new ArrayList<CITYLIST>();

	public static QUWANCITY fromJson(JSONObject jo) throws JSONException
	{
		QUWANCITY localItem = new QUWANCITY();
		if (null == jo)
		{
			return localItem;
		}
		JSONArray cityListArray = jo.optJSONArray("cityList");
		if (null != cityListArray)
		{
			for (int i = 0; i < cityListArray.length(); i++)
			{
				// A non-object element makes getJSONObject throw JSONException.
				localItem.cityList.add(CITYLIST.fromJson(cityListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
