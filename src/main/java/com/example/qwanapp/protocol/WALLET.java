/*
 * Maps one wallet transaction from JSON onto eight string fields, amount and createTime included,
 * with no numeric or date parsing. WALLETLIST.fromJson calls fromJson once for each element of its
 * feeList array.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WALLET
{
	public String tradeType = "";
	public String tradeTypeDesc = "";
	public String paymentPlatformDesc = "";
	public String resultCode = "";
	public String resultCodeDesc = "";
	public String sign = "";
	public String amount = "";
	public String createTime = "";

	public static WALLET fromJson(JSONObject jo) throws JSONException
	{
		WALLET localItem = new WALLET();
		// Null input returns the all-empty instance, and optString turns each missing key into an
		// empty string.
		if (null == jo)
		{
			return localItem;
		}
		localItem.tradeType = jo.optString("tradeType");
		localItem.tradeTypeDesc = jo.optString("tradeTypeDesc");
		localItem.paymentPlatformDesc = jo.optString("paymentPlatformDesc");
		localItem.resultCode = jo.optString("resultCode");
		localItem.resultCodeDesc = jo.optString("resultCodeDesc");
		localItem.sign = jo.optString("sign");
		localItem.amount = jo.optString("amount");
		localItem.createTime = jo.optString("createTime");
		return localItem;
	}
}
