/*
 * Reads userId, icon, nickName and balance from one JSON object as text. ORDERDETAIL passes the
 * result of optJSONObject straight in, so the null check here is what keeps its userInfo filled.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// The buyer in an order (ORDERDETAIL.userInfo).
public class ORDERUSER implements Serializable
{
	public String userId = "";
	public String icon = "";
	public String nickName = "";
	public String balance = "";

	public static ORDERUSER fromJson(JSONObject jo) throws JSONException
	{
		ORDERUSER localItem = new ORDERUSER();
		// A null object yields an instance with every field "", never null.
		if (null == jo)
		{
			return localItem;
		}
		localItem.userId = jo.optString("userId");
		localItem.icon = jo.optString("icon");
		localItem.nickName = jo.optString("nickName");
		localItem.balance = jo.optString("balance");
		return localItem;
	}
}
