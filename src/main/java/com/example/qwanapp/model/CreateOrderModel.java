/*
 * Sends order creation, balance payment, WeChat payment and payment-status requests as form
 * parameters, and stores each parsed reply in a public field for the caller to read once
 * OnMessageResponse is reached. Every request method builds the same kind of callback: it hands
 * the raw reply to the base class, records code and msg in the shared responsePublic, parses the
 * data object only on the success code, and otherwise shows the server message in a centred toast.
 * Each request carries timeStamp, token and the userId read from the "oauth_token" preferences at
 * call time. Because responsePublic is shared, overlapping requests overwrite each other's code
 * and msg.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.protocol.PAYSTATUS;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.WECHATDATA;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderModel extends BaseModel {
	/**
	 * Holds the code and msg of whichever response arrived last, and supplies the timeStamp and
	 * token parameters for every request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Result of either createOrder overload. It is replaced only when a success reply has a data
	 * object, so a failed request leaves the previous order in place.
	 */
	public ORDERDETAIL orderdetail = new ORDERDETAIL();
	/**
	 * Result of balancePay, filled the same way as orderdetail but kept apart so a balance payment
	 * does not replace the created order.
	 */
	public ORDERDETAIL balanceDetail = new ORDERDETAIL();
	/**
	 * Result of wechatPay, replaced only on a success reply that carries data.
	 */
	public WECHATDATA wechatDetail = new WECHATDATA();
	/**
	 * Result of payStatus, replaced under the same rule as the other result fields.
	 */
	public PAYSTATUS payStatus = new PAYSTATUS();
	/**
	 * Preferences file "oauth_token", read on every call for the logged-in userId; a missing entry
	 * sends an empty userId.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	public CreateOrderModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
	}
	
	/**
	 * Posts a new order with the caller's values passed through unchanged, none validated or
	 * converted here; the parsed reply lands in orderdetail.
	 */
	public void createOrder(String orderId,String localId,String serviceId,String mobile,String bookingDate,String startTime,String duration,String serviceTarget,String bookingAreaId,String sayContent,String totalPrice,String address) {
		String url = ProtocolConst.CREATEORDER;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			// Runs when the request finishes. The base callback gets the reply first, even when it
			// is null; a null reply then stops here, so OnMessageResponse is not called for it.
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					// Only the success code leads to parsing. Any other code, including an empty
					// string when "code" is absent, shows msg as a toast instead, and
					// OnMessageResponse follows either way.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject!=null){
							orderdetail = ORDERDETAIL.fromJson(dataJSONObject);
						}
					} else{
						
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					

					// Reached for success and failure codes alike, so whatever handles it must
					// check responsePublic.res_code. A JSONException thrown while parsing skips
					// this call.
					CreateOrderModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("orderId", orderId);
		params.put("userId", userId);
		params.put("localUserId", localId);
		params.put("serviceId", serviceId);
		params.put("mobile", mobile);
		params.put("bookingDate", bookingDate);
		params.put("startTime", startTime);
		params.put("duration", duration);
		params.put("serviceTarget", serviceTarget);
		params.put("bookingAreaId", bookingAreaId);
		params.put("sayContent", sayContent);
		params.put("totalPrice", totalPrice);
		params.put("address", address);

		cb.url(url).type(JSONObject.class).params(params);
		// The dialog can be dismissed neither by the back key nor by an outside touch, and is tied
		// to the request through aq.progress, so the user cannot act on the screen while the order
		// is being sent.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	/**
	 * Same request as the overload above plus a linkMan parameter; the reply handling is identical
	 * and also writes orderdetail.
	 */
	public void createOrder(String orderId,String localId,String serviceId,String mobile,String bookingDate,String startTime,String duration,String serviceTarget,String bookingAreaId,String sayContent,String totalPrice,String address,String linkMan) {
		String url = ProtocolConst.CREATEORDER;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject!=null){
							orderdetail = ORDERDETAIL.fromJson(dataJSONObject);
						}
					} else{
						
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					

					CreateOrderModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("orderId", orderId);
		params.put("userId", userId);
		params.put("localUserId", localId);
		params.put("serviceId", serviceId);
		params.put("mobile", mobile);
		params.put("bookingDate", bookingDate);
		params.put("startTime", startTime);
		params.put("duration", duration);
		params.put("serviceTarget", serviceTarget);
		params.put("bookingAreaId", bookingAreaId);
		params.put("sayContent", sayContent);
		params.put("totalPrice", totalPrice);
		params.put("address", address);
		params.put("linkMan", linkMan);

		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Pays an existing order from the account balance. Only orderId and the stored userId identify
	 * it, and the parsed reply goes to balanceDetail rather than orderdetail.
	 */
	public void balancePay(String orderId) {
		String url = ProtocolConst.DOACCOUNTPAY;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject!=null){
							// A success reply without a data object keeps the previous
							// balanceDetail while still reaching OnMessageResponse.
							balanceDetail = ORDERDETAIL.fromJson(dataJSONObject);
						}
					} else{
						
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					

					CreateOrderModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("orderId", orderId);
		params.put("userId", userId);
		
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Requests WeChat payment data for an order; a success reply's data is parsed into
	 * wechatDetail, which the caller reads after OnMessageResponse.
	 */
	public void wechatPay(String orderId,String orderNo,String conponId) {
		String url = ProtocolConst.DOWECHATPAY;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject!=null){
							wechatDetail = WECHATDATA.fromJson(dataJSONObject);
						}
					} else{
						
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					

					CreateOrderModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("orderNo", orderNo);
		params.put("conponId", conponId);
		// The only constant parameter in this class; every other value comes from the caller, the
		// stored preferences or responsePublic.
		params.put("payType", "APP");

		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Queries the outcome of a payment by platform and outTradeNo and parses a success reply into
	 * payStatus. It uses its own dialog text but blocks the user the same way as the other
	 * requests.
	 */
	public void payStatus(String paymentPlatform,String outTradeNo) {
		String url = ProtocolConst.PAYSTATUS;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CreateOrderModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject!=null){
							// Replaces payStatus only on success, so after a failure code the
							// field still holds the result of an earlier query.
							payStatus = PAYSTATUS.fromJson(dataJSONObject);
						}
					} else{
						
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					

					CreateOrderModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("userId", userId);
		params.put("paymentPlatform", paymentPlatform);
		params.put("outTradeNo", outTradeNo);

		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在查询支付状态...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
