/*
 * Parses an orderList array into ORDERDETAIL entries in array order through ORDERDETAIL.fromJson,
 * and reads totalCount as text; absent keys give "" and an empty list.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ORDERLIST
{
	public ArrayList<ORDERDETAIL> orderList = new ArrayList<ORDERDETAIL>();
	public String totalCount = "";

	public static ORDERLIST fromJson(JSONObject jo) throws JSONException
	{
		ORDERLIST localItem = new ORDERLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		JSONArray orderListArray = jo.optJSONArray("orderList");
		if (null != orderListArray)
		{
			for (int i = 0; i < orderListArray.length(); i++)
			{
				// A non-object element, or a failure inside a nested order parse, throws
				// JSONException and ends the whole list.
				localItem.orderList.add(ORDERDETAIL.fromJson(orderListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
