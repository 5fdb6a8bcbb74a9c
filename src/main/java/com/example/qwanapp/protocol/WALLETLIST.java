/*
 * Reads a page of wallet transactions: totalCount is kept as a string, and each element of the
 * feeList array is parsed by WALLET.fromJson and appended in array order.
 */
package com.example.qwanapp.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WALLETLIST
{
	public ArrayList<WALLET> feeList = new ArrayList<WALLET>();
	public String totalCount = "";

	public static WALLETLIST fromJson(JSONObject jo) throws JSONException
	{
		WALLETLIST localItem = new WALLETLIST();
		if (null == jo)
		{
			return localItem;
		}
		localItem.totalCount = jo.optString("totalCount");

		JSONArray feeListArray = jo.optJSONArray("feeList");
		// If feeList is missing or not an array, the list stays empty. An element that is not a
		// JSON object makes getJSONObject throw JSONException, and fromJson passes that on.
		if (null != feeListArray)
		{
			for (int i = 0; i < feeListArray.length(); i++)
			{
				localItem.feeList.add(WALLET.fromJson(feeListArray.getJSONObject(i)));
			}
		}
		return localItem;
	}
}
