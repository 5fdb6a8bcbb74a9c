/*
 * Requests the user's application status and keeps five status strings from the response in public
 * fields. getData sends userId from the "oauth_token" preferences, with timeStamp and token from
 * responsePublic, behind a progress dialog the user cannot dismiss. On a success code the callback
 * copies the fields, and otherwise it shows the server message. Either way it calls
 * OnMessageResponse so listeners can read the fields and responsePublic.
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

/**
 * 当地人申请状态model
 */
public class IntoIndigeneModel extends BaseModel {
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * These five strings start empty and are overwritten only on a success code, so after a
	 * failure they keep their previous values.
	 */
	public String completionStatus = "";
	public String localCheckStatus = "";
	public String opinion = "";
	public String submitTime = "";
	public String checkTime = "";

	public IntoIndigeneModel(Context context){
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
	}

	/**
     * 申请状态获取
     */
	public void getData(){
		String url = ProtocolConst.COMPLETEDATA;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				
				// Runs before the null check; a null body ends here with no fields changed and no
				// notification.
				IntoIndigeneModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
						System.out.println("----" + jo.toString());
						// The fields are read from the top level of the response, not from a
						// nested object, and a missing key becomes "".
						completionStatus = jo.optString("completionStatus");
						localCheckStatus = jo.optString("localCheckStatus");
						opinion = jo.optString("opinion");
						submitTime = jo.optString("submitTime");
						checkTime = jo.optString("checkTime");
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Called after the fields are set, so listeners see the new values on success.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			};
		};
		
		String userId = shared.getString("userId", "");
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后..");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
