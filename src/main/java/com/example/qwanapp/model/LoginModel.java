/*
 * Sends the login request. On success it copies the fields listed in KEYS from the reply's data
 * object into the "oauth_token" preferences, which the other models read userId from. A progress
 * dialog that cannot be cancelled covers the request. The server's message is toasted whether
 * login succeeds or not, and listeners are then notified with the raw reply.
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
 * 登录：手机号加密码，或手机号加登录验证码。成功后把会话存入 "oauth_token"。
 */
public class LoginModel extends BaseModel
{
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * "nickname" and "nickName" are copied as separate keys, each stored under the server's exact
	 * spelling.
	 */
	private static final String[] KEYS = {"userId", "oauth_token", "account", "userType", "realName",
			"icon", "nickname", "nickName", "serviceCity", "serviceCityDesc"};
	private SharedPreferences shared;

	public LoginModel(Context context)
	{
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}

	public void login(String account, String password, String securityCode)
	{
		String url = ProtocolConst.LOGIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				LoginModel.this.callback(url, jo, status);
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
						JSONObject data = jo.optJSONObject("data");
						SharedPreferences.Editor editor = shared.edit();
						for (String key : KEYS)
						{
							// optString returns "" for a missing key, so an absent field
							// overwrites any old stored value with an empty string.
							editor.putString(key, data.optString(key));
						}
						// commit writes synchronously, so the session is stored before listeners
						// hear of the reply.
						editor.commit();
					}
					// The toast runs outside the success branch, so a failed login also shows the
					// server's message.
					ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					LoginModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		params.put("securityCode", securityCode);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在登录...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
