/*
 * Parses a list of ESTIMATE entries from the esdetails array together with totalCount as text.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESTIMATELIST
{
	public ArrayList<ESTIMATE> esdetails = new ArrayList<ESTIMATE>();
	public String totalCount = "";

	public static ESTIMATELIST fromJson(JSONObject jo) throws JSONException
	{
		ESTIMATELIST localItem = new ESTIMATELIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		// A missing esdetails array leaves the list empty; totalCount is read either way and is
		// not checked against the list size.
		JSONArray esdetailsArray = jo.optJSONArray("esdetails");
		if (null != esdetailsArray)
		{
			for (int i = 0; i < esdetailsArray.length(); i++)
			{
				localItem.esdetails.add(ESTIMATE.fromJson(esdetailsArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
