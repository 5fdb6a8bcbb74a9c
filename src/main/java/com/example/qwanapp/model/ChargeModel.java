/*
 * Sends two kinds of charge request: one that starts a charge for an amount and one that asks for
 * the status of a trade number. Each method builds an anonymous callback, a parameter map and a
 * progress dialog that cannot be cancelled, then hands them to aq. The parsed reply lands in
 * public fields for the caller to read. Both callbacks write into the same responsePublic, so the
 * latest reply's code and message replace any earlier ones.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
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

public class ChargeModel extends BaseModel{
	/**
	 * Holds the code and message of the most recent reply, and also supplies the timeStamp and
	 * token sent with every request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	/**
	 * Replaced only by a successful reply that carries a data object; otherwise it keeps its
	 * previous value, which starts as an empty WECHATDATA.
	 */
	public WECHATDATA wechatDetail = new WECHATDATA();
	public PAYSTATUS payStatus = new PAYSTATUS();
	
	public ChargeModel(Context context)
	{
		super(context);
		// userId is read from these preferences at request time, not here, so a later login is
		// picked up by the next request.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}
	public void wechatCharge(String chargeAmount)
	{
		String url = ProtocolConst.CHARGE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// The base callback runs before the null check, so it sees every reply, including
				// one with no JSON body.
				ChargeModel.this.callback(url, jo, status);
				if (null == jo)
				{
					return;
				}
				try 
				{
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) 
					{
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject != null) 
						{
							wechatDetail = WECHATDATA.fromJson(dataJSONObject);
						}
					}
					else
					{			
						// A failure code shows the server's message as a centered toast, but the
						// fields below are still passed on.
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Reached for both success and failure codes, after the fields are updated,
					// but skipped when jo is null or parsing throws.
					ChargeModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
		// A missing userId is sent as an empty string rather than being left out.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());
		params.put("userId",userId);
		params.put("chargeAmount",chargeAmount);
		params.put("payType","APP");
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	/**
	 * Queries the state of trade outTradeNo on paymentPlatform; the result ends up in the
	 * payStatus field, which shares its name with this method.
	 */
	public void payStatus(String paymentPlatform,String outTradeNo)
	{
		String url = ProtocolConst.PAYSTATUS;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				ChargeModel.this.callback(url, jo, status);
				if (null == jo)
				{
					return;
				}
				try 
				{
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) 
					{
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject != null) 
						{
							// As with wechatDetail, a reply without a data object leaves the
							// previous status in place.
							payStatus = PAYSTATUS.fromJson(dataJSONObject);
						}
					}
					else
					{			
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					ChargeModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());
		params.put("userId",userId);
		params.put("paymentPlatform",paymentPlatform);
		params.put("outTradeNo",outTradeNo);
		
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在查询充值状态...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
