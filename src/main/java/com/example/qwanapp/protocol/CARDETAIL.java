/*
 * Holds one car's details as strings parsed from a JSON object; APPLYLINE fills its carList
 * through fromJson. A null object yields an instance with every field empty.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CARDETAIL implements Serializable
{
	public String id = "";
	public String carPhotos = "";
	public String plateNumber = "";
	public String carOwner = "";
	public String carModel = "";
	public String carCheckPhoto = "";
	public String carLevel = "";
	public String carLoad = "";
	public String luggageSpaceName = "";

	public static CARDETAIL fromJson(JSONObject jo) throws JSONException
	{
		CARDETAIL localItem = new CARDETAIL();
		if (null == jo)
		{
			return localItem;
		}
		localItem.id = jo.optString("id");
		// carPhotos stays a single string; nothing inside it is split here.
		localItem.carPhotos = jo.optString("carPhotos");
		localItem.plateNumber = jo.optString("plateNumber");
		localItem.carOwner = jo.optString("carOwner");
		localItem.carModel = jo.optString("carModel");
		localItem.carCheckPhoto = jo.optString("carCheckPhoto");
		localItem.carLevel = jo.optString("carLevel");
		localItem.carLoad = jo.optString("carLoad");
		localItem.luggageSpaceName = jo.optString("luggageSpaceName");
		return localItem;
	}
}
