/*
 * Flattens one local-service JSON object into twenty string fields covering the service, its
 * provider, the car and prices; CHOOSELOCALLIST builds its localList from it. Every value is kept
 * as text, so values such as price and duration must be parsed by callers. The class is
 * Serializable, and a null object returns an instance with all fields empty.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CHOOSELOCALDETAIL implements Serializable
{
	public String name = "";
	public String userId = "";
	public String serviceCity = "";
	public String serviceCityDesc = "";
	public String serviceId = "";
	public String duration = "";
	public String nickName = "";
	public String icon = "";
	public String covers = "";
	public String carModel = "";
	public String carLevel = "";
	public String carLoad = "";
	public String luggageSpace = "";
	public String userName = "";
	public String userMobile = "";
	public String startTime = "";
	public String chargeLogo = "";
	public String price = "";
	public String otherPrice = "";
	public String otherPriceDesc = "";

	public static CHOOSELOCALDETAIL fromJson(JSONObject jo) throws JSONException
	{
		CHOOSELOCALDETAIL localItem = new CHOOSELOCALDETAIL();
		if (null == jo)
		{
			return localItem;
		}
		localItem.name = jo.optString("name");
		localItem.userId = jo.optString("userId");
		localItem.serviceCity = jo.optString("serviceCity");
		localItem.serviceCityDesc = jo.optString("serviceCityDesc");
		localItem.serviceId = jo.optString("serviceId");
		localItem.duration = jo.optString("duration");
		localItem.nickName = jo.optString("nickName");
		localItem.icon = jo.optString("icon");
		localItem.covers = jo.optString("covers");
		localItem.carModel = jo.optString("carModel");
		localItem.carLevel = jo.optString("carLevel");
		localItem.carLoad = jo.optString("carLoad");
		// The JSON key is luggageSpace here, whereas CARDETAIL reads luggageSpaceName.
		localItem.luggageSpace = jo.optString("luggageSpace");
		localItem.userName = jo.optString("userName");
		localItem.userMobile = jo.optString("userMobile");
		localItem.startTime = jo.optString("startTime");
		localItem.chargeLogo = jo.optString("chargeLogo");
		localItem.price = jo.optString("price");
		localItem.otherPrice = jo.optString("otherPrice");
		localItem.otherPriceDesc = jo.optString("otherPriceDesc");
		return localItem;
	}
}
