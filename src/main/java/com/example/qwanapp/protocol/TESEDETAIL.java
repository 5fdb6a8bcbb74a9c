package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TESEDETAIL
{
	public String serviceId = "";
	public String serviceContent = "";
	public String price = "";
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
		localItem.price = jo.optString("price");
		localItem.checkStatus = jo.optString("checkStatus");
		localItem.showStatus = jo.optString("showStatus");
		return localItem;
	}
}
