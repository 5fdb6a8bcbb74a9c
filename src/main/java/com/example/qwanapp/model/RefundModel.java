/*
 * Submits a refund request for an order and shows the server's answer. refund puts its arguments,
 * the user id stored in the "oauth_token" preferences, and the timeStamp and token from
 * responsePublic into one parameter map. It sends the map through the inherited aq behind a
 * progress dialog. The anonymous callback records code and msg into responsePublic, shows msg as a
 * toast and then calls OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundModel extends BaseModel {
	/**
	 * Holds code and msg of the latest response; both are set before OnMessageResponse is called.
	 */
	public PUBLIC responsePublic = new PUBLIC();

	private SharedPreferences shared;
	private Editor editor;

	public RefundModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",
				Activity.MODE_PRIVATE);
		editor = shared.edit();
	}

	public void refund(String orderId, String refundFee, String reason,
			String description, ArrayList<File> certificats,
			String deleteUrls) {
		String url = ProtocolConst.REFUND;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The inherited callback runs before the null check, so it also sees requests that
				// returned no JSON.
				RefundModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Both branches show the same centered toast with msg, so the user sees the
					// server's text whether or not code equals ResponseSucceed.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg
								+ "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg
								+ "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		// Falls back to an empty string if no user id was ever stored under this key.
		String userId = shared.getString("userId", "");
		// Object values let the list of certificate files sit in the same map as the string
		// fields.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("refundFee", refundFee);
		params.put("reason", reason);
		params.put("description", description);
		params.put("certificats", certificats);
		params.put("orderId", orderId);
		params.put("deleteUrls", deleteUrls);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		// Neither a touch outside nor the back key can dismiss the dialog while the request runs.
		pd.setCancelable(false);

		aq.progress(pd).ajax(cb);
	}

}
