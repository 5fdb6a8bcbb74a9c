/*
 * Reads six text fields from one JSON object and a serviceContentList array whose elements become
 * SYSTEMSERVICE entries through SYSTEMSERVICE.fromJson. Each element supplies only a contentName.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SERVICE
{
	public ArrayList<SYSTEMSERVICE> serviceContentList = new ArrayList<SYSTEMSERVICE>();
	public String startTime = "";
	public String endTime = "";
	public String price = "";
	/**
	 * checkStatus is stored as raw text; no meaning is attached to its value here.
	 */
	public String checkStatus = "";
	public String serviceId = "";
	/**
	 * Read under the same key name that RULE uses for its id.
	 */
	public String unsubscribeRuleId = "";

	public static SERVICE fromJson(JSONObject jo) throws JSONException
	{
		SERVICE localItem = new SERVICE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.startTime = jo.optString("startTime");
		localItem.endTime = jo.optString("endTime");
		localItem.price = jo.optString("price");
		localItem.checkStatus = jo.optString("checkStatus");
		localItem.serviceId = jo.optString("serviceId");
		localItem.unsubscribeRuleId = jo.optString("unsubscribeRuleId");

		// Elements are read with getJSONObject, so a plain string element throws JSONException
		// instead of becoming a contentName.
		JSONArray serviceContentListArray = jo.optJSONArray("serviceContentList");
		if (null != serviceContentListArray)
		{
			for (int i = 0; i < serviceContentListArray.length(); i++)
			{
				localItem.serviceContentList.add(SYSTEMSERVICE.fromJson(serviceContentListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
