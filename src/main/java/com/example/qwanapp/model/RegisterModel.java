/*
 * Drives sign-up against three server endpoints. register sends phone, password and verification
 * code and keeps the returned userId in a public field. registerEase sends a given user id to a
 * second endpoint. registerFinish uploads icon, nickname, sex and birthday for the user id stored
 * in the "oauth_token" preferences. Every call adds timeStamp and token from responsePublic, shows
 * a progress dialog the user cannot dismiss, and hands its callback to aq. Every callback records
 * code and msg in responsePublic and ends with OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterModel extends BaseModel {
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Filled from the register response even when registration fails; optString yields "" when the
	 * key is absent.
	 */
	public String userId = "";

	private SharedPreferences shared;
	private Editor editor;

	public RegisterModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",
				Activity.MODE_PRIVATE);
		editor = shared.edit();
	}

	public void register(String phone, String password, String code) {
		String url = ProtocolConst.REGISTER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Runs before the null check, so the inherited callback also sees requests that
				// returned no JSON.
				RegisterModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					userId = jo.optString("userId");

					// Shown regardless of code, so both success and error messages reach the user.
					ToastView toast = new ToastView(mContext, responsePublic.res_msg
							+ "");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("account", phone);
		params.put("password", password);
		params.put("securityCode", code);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);

		aq.progress(pd).ajax(cb);
	}

	// 注册到环信
	public void registerEase(String userId) {
		// The userId parameter hides the field, so the caller picks which id to send, for example
		// the one register stored. This callback shows no toast; the result reaches the caller
		// only through responsePublic and OnMessageResponse.
		String url = ProtocolConst.REGISTEREASE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RegisterModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);

		aq.progress(pd).ajax(cb);
	}

	public void registerFinish(File icon, String nickname, String sex,
			String birthday) {
		String url = ProtocolConst.FINISHREG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RegisterModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					ToastView toast = new ToastView(mContext, responsePublic.res_msg
							+ "");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
				}
			}
		};

		// Uses the id kept in preferences, not the userId field set by register; if nothing is
		// stored there, an empty id is sent.
		String userId = shared.getString("userId", "");
		// Object values let the icon File share the map with the string fields.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("userId", userId);
		params.put("icon", icon);
		params.put("nickname", nickname);
		// Maps the displayed male and female labels to "M" and "F": sex "男" sends sex=M. Any other
		// value, including null, leaves the sex key out of the request entirely.
		if ("男".equals(sex)) {
			params.put("sex", "M");
		} else if ("女".equals(sex)) {
			params.put("sex", "F");
		}
		params.put("birthday", birthday);

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		// A separate upload wait message, since this request carries the icon file.
		pd.setMessage("正在上传...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);

		aq.progress(pd).ajax(cb);
	}

}
