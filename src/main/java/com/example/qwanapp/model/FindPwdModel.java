/*
 * Sends three account requests: recovering a password by account and security code, changing the
 * password of the stored user, and sending feedback. Each one builds a parameter map, shows a
 * progress dialog the user cannot cancel, and posts through aq. The callback forwards to the base
 * callback, stops on null JSON, copies code and msg into the shared responsePublic, may toast the
 * message, then calls OnMessageResponse. Only findPwd toasts on success alone; the other two
 * always show the server message.
 */
package com.example.qwanapp.model;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdModel extends BaseModel{
	public PUBLIC responsePublic = new PUBLIC();//服务器返回值
	private Editor editor;
	private SharedPreferences shared;
	
	public FindPwdModel(Context context) {
		super(context);
		// The same oauth_token preferences the other models use; userId for ChangePwd and
		// userOpinion comes from here.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
	}
	//找回密码
	public void findPwd(String account,String securityCode,String nPassword ) {
		String url = ProtocolConst.FUNDPWD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// 数据返回立即调用此方法，保留接口数据
				FindPwdModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					// On a failure code no toast is shown; the caller has to read
					// responsePublic.res_code and res_msg.
					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// 回调到调用层
					FindPwdModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("securityCode", securityCode);
		params.put("nPassword", nPassword);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	//修改密码
	public void ChangePwd(String oPassword,String nPassword,String confirmPassword) {
		String url = ProtocolConst.MODIFYPWD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// 数据返回立即调用此方法，保留接口数据
				FindPwdModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// The message is shown whatever the code, so the user sees both success and
					// failure text.
					ToastView toast = new ToastView(mContext, responsePublic.res_msg);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// 回调到调用层
					FindPwdModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Falls back to "" when no userId is stored, and the request is still sent.
		String userId = shared.getString("userId",""); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("oPassword", oPassword);
		params.put("nPassword", nPassword);
		params.put("confirmPassword", confirmPassword);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在提交...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	//意见反馈
	public void userOpinion(String content,String contact) {
		String url = ProtocolConst.USEROPINION;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// 数据返回立即调用此方法，保留接口数据
				FindPwdModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					// Prints the whole feedback response to standard output before parsing.
					System.out.println("--意见反馈-"+jo.toString());
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					ToastView toast = new ToastView(mContext, responsePublic.res_msg);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// 回调到调用层
					FindPwdModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId",""); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("content", content);
		params.put("contact", contact);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在提交...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
