/*
 * Holds eight string fields read from JSON: the app, partner and prepay ids, nonce, timestamp,
 * package value, signature and outTradeNo. Each is copied with optString, so absent keys and null
 * input leave empty strings.
 */
package com.example.qwanapp.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class WECHATDATA
{
	public String appid = "";
	public String partnerid = "";
	public String prepayid = "";
	public String nonceStr = "";
	public String timestamp = "";
	public String packageValue = "";
	public String sign = "";
	public String outTradeNo = "";

	public static WECHATDATA fromJson(JSONObject jo) throws JSONException
	{
		WECHATDATA localItem = new WECHATDATA();
		if (null == jo)
		{
			return localItem;
		}
		localItem.appid = jo.optString("appid");
		localItem.partnerid = jo.optString("partnerid");
		localItem.prepayid = jo.optString("prepayid");
		localItem.nonceStr = jo.optString("nonceStr");
		localItem.timestamp = jo.optString("timestamp");
		// Java reserves package as a keyword, so the field is named packageValue and reads the
		// JSON key of the same name.
		localItem.packageValue = jo.optString("packageValue");
		localItem.sign = jo.optString("sign");
		localItem.outTradeNo = jo.optString("outTradeNo");
		return localItem;
	}
}
