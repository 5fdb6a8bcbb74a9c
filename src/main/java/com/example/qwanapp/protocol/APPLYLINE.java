/*
 * Parses an apply-line JSON object into string fields plus a list of CARDETAIL entries, returning
 * an instance with empty fields and list for a null object.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPLYLINE
{
	public String name = "";
	public String price = "";
	public String carId = "";
	public String serviceDateType = "";
	public String customDate = "";
	public String localNotice = "";
	public String chargeLogo = "";
	public ArrayList<CARDETAIL> carList = new ArrayList<CARDETAIL>();

	public static APPLYLINE fromJson(JSONObject jo) throws JSONException
	{
		APPLYLINE localItem = new APPLYLINE();
		if (null == jo)
		{
			return localItem;
		}
		localItem.name = jo.optString("name");
		localItem.price = jo.optString("price");
		localItem.carId = jo.optString("carId");
		localItem.serviceDateType = jo.optString("serviceDateType");
		localItem.customDate = jo.optString("customDate");
		localItem.localNotice = jo.optString("localNotice");
		localItem.chargeLogo = jo.optString("chargeLogo");
		// A missing carList keeps the list empty; a non-object element makes getJSONObject throw
		// JSONException, which reaches the caller.
		JSONArray carListArray = jo.optJSONArray("carList");
		if (null != carListArray)
		{
			for (int i = 0; i < carListArray.length(); i++)
			{
				// Each call builds a new instance, so entries never pile onto a previous result.
				localItem.carList.add(CARDETAIL.fromJson(carListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
