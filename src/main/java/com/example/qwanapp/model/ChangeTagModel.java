/*
 * Adds and deletes the current user's tags of a given type on the server. Both requests send
 * userId from the oauth_token shared preferences, together with the timestamp and token from
 * responsePublic. Both show a non-cancelable progress dialog and run asynchronously. Their
 * callbacks record the response code and message in responsePublic, show that message as a
 * centered toast whatever the outcome, and then notify listeners through OnMessageResponse; addTag
 * also stores the new tag's id in contentId.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public class ChangeTagModel extends BaseModel {

	/**
	 * Latest response code and message; also the source of each request's timestamp and token.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	/**
	 * Id returned by the last successful addTag. It keeps its previous value after a failure, and
	 * becomes an empty string if a successful response lacks contentId, since optString returns an
	 * empty string for a missing key.
	 */
	public String contentId="";
	private SharedPreferences.Editor editor;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            android上下文
	 */
	@SuppressWarnings("static-access")
	public ChangeTagModel(Context context) {
		super(context);
		// userId is read from this preferences file at each request rather than held in a field.
		shared = context.getSharedPreferences("oauth_token", context.MODE_PRIVATE);
		editor = shared.edit();
	}

	/**
	 * 添加标签
	 */
	public void addTag(String type,String userContentName) {
		String url = ProtocolConst.ADDTAG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, even when no body arrived.
				ChangeTagModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						contentId=jo.optString("contentId");
						// Both branches show the same server message; the code only decides
						// whether contentId is updated.
						ToastView toast = new ToastView(mContext,  responsePublic.res_msg);  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show();  
					}else{
						ToastView toast = new ToastView(mContext,  responsePublic.res_msg);  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show();  
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("type",type);
		// The tag's text; the server returns its id, which the callback stores.
		params.put("userContentName",userContentName);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在添加...");
		progressDialog.setCanceledOnTouchOutside(false);  
		progressDialog.setCancelable(false);
		aq.progress(progressDialog).ajax(cb);
	}
	
	/**
	 * 删除标签
	 */
	public void deleteTag(String type,String userContentIds) {
		String url = ProtocolConst.DELETETAG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChangeTagModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Deletion stores nothing locally; listeners learn the outcome from
					// responsePublic.res_code.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

						ToastView toast = new ToastView(mContext,  responsePublic.res_msg);  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show();  
					}else{
						ToastView toast = new ToastView(mContext,  responsePublic.res_msg);  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show();  
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("type",type);
		// Passed through unchanged as a single string parameter.
		params.put("userContentIds",userContentIds);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在删除...");
		progressDialog.setCanceledOnTouchOutside(false);  
		progressDialog.setCancelable(false);
		aq.progress(progressDialog).ajax(cb);
	}

}
