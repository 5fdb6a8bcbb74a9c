/*
 * Requests a phone security code for registration or login and keeps the code the server returns.
 * The two methods differ only in their URL and in the extra "switch" parameter the login request
 * sends. Both identify the user by the phone number passed as "account" along with the timestamp
 * and token from responsePublic, not by a stored userId. Both callbacks write the same phone_code
 * and responsePublic, so the latest reply wins, then call OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeModel extends BaseModel{
	
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Holds securityCode from the last successful reply of either method. It becomes an empty
	 * string when the reply lacks that key, since optString never returns null.
	 */
	public String phone_code= "";
	
	/**
	 * Unlike the other models, no preferences are opened, because neither request sends a userId.
	 */
	public CodeModel(Context context)
	{
		super(context);
	}
	public void getRegisterCode(String phone)
	{
		String url = ProtocolConst.GETREGCODE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// Passes every reply to the base model first, including one with no JSON body,
				// before the null check returns early.
				CodeModel.this.callback(url, jo, status);
				if (null == jo)
				{
					return;
				}
				try 
				{
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// On a failure code phone_code keeps its previous value, and only the server
					// message is shown as a centered toast.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) 
					{
						phone_code = jo.optString("securityCode");
					}
					else
					{			
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Listeners are told on success and on a failure code, and can tell the two
					// apart through responsePublic.res_code.
					CodeModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("account",phone);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在获取...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	/**
	 * Same flow as getRegisterCode against the login URL; sw is sent unchanged as "switch", and
	 * its meaning is left to the server.
	 */
	public void getLoginCode(String phone,String sw)
	{
		String url = ProtocolConst.GETLOGCODE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CodeModel.this.callback(url, jo, status);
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
						// A successful login reply overwrites any code stored earlier by
						// getRegisterCode.
						phone_code = jo.optString("securityCode");
					}
					else
					{			
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					CodeModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("account",phone);
		params.put("switch", sw);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		// The dialog cannot be cancelled by touch or back, so the screen stays blocked until the
		// request completes.
		pd.setMessage("正在获取...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
