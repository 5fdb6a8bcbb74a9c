/*
 * Holds one entry read from JSON: twenty-one text fields, each copied by optString under a key
 * named like the field. LOCALSELECTIONLIST and SELECTIONGOSLIST both build their lists from this
 * type. Only opt lookups are used, so absent or mistyped keys fall back to "" instead of throwing.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, and String is Serializable. Adding a field of a type that is not
 * Serializable makes Java serialization of an instance fail at runtime with
 * NotSerializableException.
 */
public class LOCALSELECTION implements Serializable
{
	public String serviceId = "";
	public String lineId = "";
	public String name = "";
	public String localUserId = "";
	public String nickName = "";
	public String icon = "";
	public String covers = "";
	public String serviceCity = "";
	public String serviceCityDesc = "";
	public String duration = "";
	public String startTime = "";
	public String chargeLogo = "";
	/**
	 * Prices are kept as the text that was sent. A JSON number 120 is stored as "120", so any
	 * arithmetic needs explicit parsing and must handle "".
	 */
	public String price = "";
	public String otherPrice = "";
	public String otherPriceDesc = "";
	public String carModel = "";
	public String carLevel = "";
	public String carLoad = "";
	public String luggageSpace = "";
	public String userName = "";
	public String userMobile = "";

	/**
	 * Keys must match exactly, including the capital N in nickName. A value sent under the key
	 * nickname would not be read and would leave "".
	 */
	public static LOCALSELECTION fromJson(JSONObject jo) throws JSONException
	{
		LOCALSELECTION localItem = new LOCALSELECTION();
		if (null == jo)
		{
			return localItem;
		}
		localItem.serviceId = jo.optString("serviceId");
		localItem.lineId = jo.optString("lineId");
		localItem.name = jo.optString("name");
		localItem.localUserId = jo.optString("localUserId");
		localItem.nickName = jo.optString("nickName");
		localItem.icon = jo.optString("icon");
		localItem.covers = jo.optString("covers");
		localItem.serviceCity = jo.optString("serviceCity");
		localItem.serviceCityDesc = jo.optString("serviceCityDesc");
		localItem.duration = jo.optString("duration");
		localItem.startTime = jo.optString("startTime");
		localItem.chargeLogo = jo.optString("chargeLogo");
		localItem.price = jo.optString("price");
		localItem.otherPrice = jo.optString("otherPrice");
		localItem.otherPriceDesc = jo.optString("otherPriceDesc");
		localItem.carModel = jo.optString("carModel");
		localItem.carLevel = jo.optString("carLevel");
		localItem.carLoad = jo.optString("carLoad");
		localItem.luggageSpace = jo.optString("luggageSpace");
		localItem.userName = jo.optString("userName");
		localItem.userMobile = jo.optString("userMobile");
		return localItem;
	}
}
