/*
 * Copies fifteen text fields from one JSON object under keys named like the fields. There are no
 * nested objects or arrays, so only optString is used and a missing key just leaves "". TESELIST
 * builds one of these for each element.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TESEDETAIL
{
	public String serviceId = "";
	public String serviceContent = "";
	public String cover = "";
	public String localId = "";
	public String nickName = "";
	public String icon = "";
	public String price = "";
	public String chargeLogo = "";
	public String startTime = "";
	/**
	 * The duration here is read from the key serviceDuration, not from duration as in
	 * LOCALSELECTION and ORDERDETAIL.
	 */
	public String serviceDuration = "";
	public String ruleContent = "";
	public String serviceCity = "";
	public String serviceCityDesc = "";
	/**
	 * checkStatus and showStatus are both kept as raw text; nothing here maps them to states.
	 */
	public String checkStatus = "";
	public String showStatus = "";

	public static TESEDETAIL fromJson(JSONObject jo) throws JSONException
	{
		TESEDETAIL localItem = new TESEDETAIL();
		if (null == jo)
		{
			return localItem;
		}
		localItem.serviceId = jo.optString("serviceId");
		localItem.serviceContent = jo.optString("serviceContent");
		localItem.cover = jo.optString("cover");
		localItem.localId = jo.optString("localId");
		localItem.nickName = jo.optString("nickName");
		localItem.icon = jo.optString("icon");
		localItem.price = jo.optString("price");
		localItem.chargeLogo = jo.optString("chargeLogo");
		localItem.startTime = jo.optString("startTime");
		localItem.serviceDuration = jo.optString("serviceDuration");
		localItem.ruleContent = jo.optString("ruleContent");
		localItem.serviceCity = jo.optString("serviceCity");
		localItem.serviceCityDesc = jo.optString("serviceCityDesc");
		localItem.checkStatus = jo.optString("checkStatus");
		localItem.showStatus = jo.optString("showStatus");
		return localItem;
	}
}
