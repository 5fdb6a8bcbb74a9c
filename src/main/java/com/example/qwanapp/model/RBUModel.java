/*
 * Sends three one-shot user actions to the server: marking a dynamic as not interesting, reporting
 * a target, and blocking another user. Each method sends the stored userId with its own arguments
 * plus responsePublic's timeStamp and token under a non-cancelable progress dialog. The shared
 * callback shape hands the response to the base class, stores code and msg in responsePublic,
 * toasts msg, then calls OnMessageResponse. Nothing else is kept, so callers read the outcome from
 * responsePublic.res_code after notification.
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

public class RBUModel extends BaseModel {

	/**
	 * Supplies timeStamp and token to each request and holds the code and msg of whichever
	 * response arrived last.
	 */
	public PUBLIC responsePublic = new PUBLIC();

	/**
	 * Opened on the "oauth_token" preferences file; only userId is read from it, defaulting to "".
	 */
	private SharedPreferences shared;

	public RBUModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",context.MODE_PRIVATE);
	}

	// 不感兴趣
	public void uninterested(String dynamicId) {

		// Marks one dynamic, given by dynamicId, as not interesting for the current user.
		String url = ProtocolConst.UNINTEREST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Runs before the null check, so the base class sees every response; a null body
				// ends here without a toast or a listener call.
				RBUModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");

					// Both branches show msg the same way, so the user sees the server text
					// whether the code is success or not; res_code is what tells the outcome
					// apart.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Skipped only if a JSONException escapes the try; the optString calls above
					// do not throw it.
					RBUModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};


		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();

		params.put("userId", userId);
		params.put("dynamicId", dynamicId);
		// Reads the timeStamp and token fields directly instead of going through getters.
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token",responsePublic.token);

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);

		pd.setMessage("请稍后..");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);

	}

	// 举报
	public void accusation(String targetId, String accusationReason,String accusationType,String accusationDesc) {
		// Reports targetId with a reason, type and free-text description; the values are sent
		// unchanged.
		String url = ProtocolConst.ACCUSATION;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RBUModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					RBUModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};


		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();

		params.put("userId", userId);
		params.put("targetId", targetId);
		params.put("accusationReason", accusationReason);
		params.put("accusationType", accusationType);
		params.put("accusationDesc", accusationDesc);
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token",responsePublic.token);

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);

		pd.setMessage("请稍后..");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);

	}

	// 拉黑
	public void black(String blockUserId, String flag) {
		// Sends a block request for blockUserId; flag is passed through as given, and its meaning
		// is decided by the server.
		String url = ProtocolConst.BLACK;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RBUModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					RBUModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};


		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();

		params.put("userId", userId);
		params.put("blockUserId", blockUserId);
		params.put("flag", flag);
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token",responsePublic.token);

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);

		pd.setMessage("请稍后..");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);

	}

}
