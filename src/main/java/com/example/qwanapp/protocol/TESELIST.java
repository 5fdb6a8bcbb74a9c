/*
 * Parses a tesedetails array into TESEDETAIL entries in array order and reads totalCount as text;
 * absent keys give "" and an empty list.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TESELIST
{
	public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();
	public String totalCount = "";

	public static TESELIST fromJson(JSONObject jo) throws JSONException
	{
		TESELIST localItem = new TESELIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		JSONArray tesedetailsArray = jo.optJSONArray("tesedetails");
		if (null != tesedetailsArray)
		{
			for (int i = 0; i < tesedetailsArray.length(); i++)
			{
				// A non-object element makes getJSONObject throw JSONException, ending the parse.
				localItem.tesedetails.add(TESEDETAIL.fromJson(tesedetailsArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
