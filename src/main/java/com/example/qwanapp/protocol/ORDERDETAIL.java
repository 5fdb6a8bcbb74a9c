/*
 * Builds a full order record from one JSON object. Thirty-two text values are copied by optString
 * under keys named like the fields, then two nested objects are handed to EASEUSER.fromJson and
 * ORDERUSER.fromJson. ORDERLIST builds its list from this type. Since every opt lookup falls back
 * instead of throwing, a JSONException can only come from the nested calls.
 */
package com.example.qwanapp.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ORDERDETAIL implements Serializable
{
	public String orderId = "";
	public String orderNo = "";
	public String serviceId = "";
	public String serviceType = "";
	public String serviceContent = "";
	public String cover = "";
	/**
	 * Price values stay text. totalPrice is read as sent and is never recomputed here from
	 * currentUnitPrice, unit or otherPrice.
	 */
	public String totalPrice = "";
	public String currentUnitPrice = "";
	public String unit = "";
	public String otherPrice = "";
	public String otherPriceDesc = "";
	public String chargeLogo = "";
	public String duration = "";
	public String bookingDate = "";
	public String startTime = "";
	public String serviceTarget = "";
	public String linkMan = "";
	public String mobile = "";
	public String address = "";
	public String districtId = "";
	public String districtName = "";
	public String serviceCity = "";
	public String serviceCityDesc = "";
	public String sayContent = "";
	public String carModel = "";
	public String carLevel = "";
	public String carLoad = "";
	public String luggageSpace = "";
	/**
	 * localOrderStatus and countDownTime are copied raw; turning them into a state or a timer is
	 * left to callers.
	 */
	public String localOrderStatus = "";
	public String countDownTime = "";
	public String refundFee = "";
	public String refundReason = "";
	/**
	 * Both nested objects start as fresh instances, so a record made with new, without fromJson,
	 * still has non-null localInfo and userInfo.
	 */
	public EASEUSER localInfo = new EASEUSER();
	public ORDERUSER userInfo = new ORDERUSER();

	public static ORDERDETAIL fromJson(JSONObject jo) throws JSONException
	{
		ORDERDETAIL localItem = new ORDERDETAIL();
		if (null == jo)
		{
			return localItem;
		}
		localItem.orderId = jo.optString("orderId");
		localItem.orderNo = jo.optString("orderNo");
		localItem.serviceId = jo.optString("serviceId");
		localItem.serviceType = jo.optString("serviceType");
		localItem.serviceContent = jo.optString("serviceContent");
		localItem.cover = jo.optString("cover");
		localItem.totalPrice = jo.optString("totalPrice");
		localItem.currentUnitPrice = jo.optString("currentUnitPrice");
		localItem.unit = jo.optString("unit");
		localItem.otherPrice = jo.optString("otherPrice");
		localItem.otherPriceDesc = jo.optString("otherPriceDesc");
		localItem.chargeLogo = jo.optString("chargeLogo");
		localItem.duration = jo.optString("duration");
		localItem.bookingDate = jo.optString("bookingDate");
		localItem.startTime = jo.optString("startTime");
		localItem.serviceTarget = jo.optString("serviceTarget");
		localItem.linkMan = jo.optString("linkMan");
		localItem.mobile = jo.optString("mobile");
		localItem.address = jo.optString("address");
		localItem.districtId = jo.optString("districtId");
		localItem.districtName = jo.optString("districtName");
		localItem.serviceCity = jo.optString("serviceCity");
		localItem.serviceCityDesc = jo.optString("serviceCityDesc");
		localItem.sayContent = jo.optString("sayContent");
		localItem.carModel = jo.optString("carModel");
		localItem.carLevel = jo.optString("carLevel");
		localItem.carLoad = jo.optString("carLoad");
		localItem.luggageSpace = jo.optString("luggageSpace");
		localItem.localOrderStatus = jo.optString("localOrderStatus");
		localItem.countDownTime = jo.optString("countDownTime");
		localItem.refundFee = jo.optString("refundFee");
		localItem.refundReason = jo.optString("refundReason");
		// optJSONObject returns null when localInfo is missing or is not an object. What
		// EASEUSER.fromJson returns for null decides whether this field can end up null.
		localItem.localInfo = EASEUSER.fromJson(jo.optJSONObject("localInfo"));
		// A missing or non-object userInfo reaches ORDERUSER.fromJson as null, which returns an
		// empty ORDERUSER, so userInfo is never null after this line.
		localItem.userInfo = ORDERUSER.fromJson(jo.optJSONObject("userInfo"));
		return localItem;
	}
}
