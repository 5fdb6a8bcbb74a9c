/*
 * Submits a real name and ID card number for verification and, when the server reports success,
 * records the result both in memory and in local preferences. The "success" string in the response
 * decides the outcome, not "code": on "true" the data object is parsed into realname, and userType
 * "C" and the submitted name are saved. Otherwise the server msg is toasted. OnMessageResponse
 * follows in both cases.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.REALNAME;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameModel extends BaseModel {

	public PUBLIC responsePublic = new PUBLIC();
	
	/**
	 * Parsed from the data object of the latest successful response; it keeps its previous value
	 * after a failure.
	 */
	public REALNAME realname = new REALNAME();
	
	/**
	 * Raw "success" string of the last response, "" when the key is absent; only the exact text
	 * "true" counts as success.
	 */
	public String success = "";

	private SharedPreferences shared;

	/**
	 * Created once in the constructor and reused by every callback that writes to the same
	 * preferences file.
	 */
	private SharedPreferences.Editor editor;

	public RealNameModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", context.MODE_PRIVATE);
		editor = shared.edit();
	}

	// 实名认证
	public void toRealName(final String realName, String idcard) {

		String url = ProtocolConst.REALNAME;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RealNameModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");
					success = jsonObject.optString("success");
					// The success branch shows no toast, so callers must report success themselves
					// after OnMessageResponse.
					if (success.equals("true")) {
						realname = REALNAME.fromJson(jsonObject.optJSONObject("data"));
						
						// commit writes synchronously, so the new userType and realName can be
						// read from preferences before listeners are notified.
						editor.putString("userType","C");
						editor.putString("realName", realName);
						editor.commit();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					RealNameModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};


		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();

		params.put("userId", userId);
		params.put("realName", realName);
		params.put("idcard", idcard);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());


		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);

		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);

	}	
}
