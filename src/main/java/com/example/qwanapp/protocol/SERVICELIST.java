/*
 * Copies serviceId, serviceContent, price, serviceSchedule and ruleContent from one JSON object as
 * text. The class holds a single entry with no array, and the schedule and rule are kept as plain
 * strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SERVICELIST
{
	public String serviceId = "";
	public String serviceContent = "";
	public String price = "";
	public String serviceSchedule = "";
	public String ruleContent = "";

	public static SERVICELIST fromJson(JSONObject jo) throws JSONException
	{
		SERVICELIST localItem = new SERVICELIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.serviceId = jo.optString("serviceId");
		localItem.serviceContent = jo.optString("serviceContent");
		localItem.price = jo.optString("price");
		localItem.serviceSchedule = jo.optString("serviceSchedule");
		localItem.ruleContent = jo.optString("ruleContent");
		return localItem;
	}
}
